/*
 * Renders one flat list of security records whose row kind is fixed by the category code given at
 * construction. Every row in a category uses the same view type, except that category 224 puts a
 * header row before the items and category 228 shows one placeholder row when empty. getItemCount,
 * getItemViewType and getItem share this offset logic, so a header or placeholder maps to no item
 * and data rows shift by one under 224. onBindViewHolder fills the shared GenericViewHolder
 * layouts from LogModel, PhoneNumberModel, NewsModel or VulnerabilityModel items. It routes taps
 * to ItemClickListener and delete actions to SecurityActionListener.
 */
package app.security;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.security.model.LogModel;
import com.jalrolix.mocha.module.security.model.NewsModel;
import com.jalrolix.mocha.module.security.model.PhoneNumberModel;
import com.jalrolix.mocha.module.security.model.VulnerabilityModel;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.Date;

import listener.SecurityActionListener;
import app.helper.TimeUtils;
import app.holder.GenericViewHolder;
import listener.ItemClickListener;
import app.security2.SecurityHelper;
import app.util3.LogHelper;

public class SecurityItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "SecurityItemAdapter";
    private final BaseSlidingFragmentActivity activity;
    /**
     * The category code never changes after construction, so the row layout of the whole list is
     * fixed for the adapter's life.
     */
    private final int category;
    /**
     * The caller's list is held by reference rather than copied. It may be null, which the count
     * and item lookups treat as zero items.
     */
    private final ArrayList<Object> items;
    private ItemClickListener clickListener;
    private SecurityActionListener actionListener;
    /**
     * When true, the delete button is hidden on phone-number rows. It is read only at bind time,
     * so it must be set before rows are bound or refreshed.
     */
    private boolean hideDelete;

    /**
     * Several of these view types share one layout in onCreateViewHolder, and typeEmpty is the
     * fallback for category codes not listed in getItemViewType.
     */
    private final int typeEmpty = 0;
    private final int typeSpamHeader = 1;
    private final int typeSmsSpam = 2;
    private final int typePhoneSpam = 3;
    private final int typePhoneIgnore = 4;
    private final int typePhoneBlock = 5;
    private final int typeSmsBlock = 6;
    private final int typeNews = 7;
    private final int typeVulnerability = 8;
    private final int typeSmsDetail = 9;

    public SecurityItemAdapter(BaseSlidingFragmentActivity activity, int category, ArrayList<Object> items) {
        this.activity = activity;
        this.category = category;
        this.items = items;
    }

    public Object getItem(int position) {
        // If the first item (header) exists -> decrease the position
        if (category == 224) {
            // Under category 224, adapter position 0 is the header, so the item index is the
            // position minus one. Position 3 reads items.get(2), and position 0 becomes -1 and
            // returns null.
            position = position - 1;
        }
        // Return null if data is null or out of bounds
        if (items == null || items.size() <= position || position < 0) return null;
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // For example, category 224 with 4 items gives 5 rows, and category 224 with none gives 0,
        // so there is no lone header. Category 228 with none gives 1 placeholder row.
        if (items != null) count += items.size();
        // Add 1 for the spam SMS header
        if (category == 224 && count > 0) {
            count += 1;
        } else if (category == 228 && count == 0) {
            // Add 1 placeholder row when the vulnerability list is empty
            count += 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Only category 224 depends on position; any code not listed falls to typeEmpty and
        // renders the empty layout.
        switch (category) {
            case 224:
                if (position == 0) return typeSpamHeader;
                return typeSmsSpam;
            case 225:
                return typePhoneSpam;
            case 226:
                return typePhoneIgnore;
            case 222:
                return typePhoneBlock;
            case 223:
                return typeSmsBlock;
            case 227:
                return typeNews;
            case 228:
                return typeVulnerability;
            case 233:
            case 234:
                return typeSmsDetail;
            default:
                return typeEmpty;
        }
    }

    @NonNull
    @Override
    public GenericViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Spam and blocked SMS share the SMS layout, and the three phone-number types share one
        // layout. The default branch also covers typeEmpty and logs a verbose message.
        switch (viewType) {
            case typeEmpty:
            default:
                LogHelper.logVerbose(TAG, "unknown viewHolder");
                view = LayoutInflater.from(activity).inflate(R.layout.holder_empty, parent, false);
                break;
            case typeSpamHeader:
                view = LayoutInflater.from(activity).inflate(R.layout.holder_security_header_spam_sms, parent, false);
                break;
            case typeSmsSpam:
            case typeSmsBlock:
                view = LayoutInflater.from(activity).inflate(R.layout.holder_security_sms, parent, false);
                break;
            case typePhoneBlock:
            case typePhoneSpam:
            case typePhoneIgnore:
                view = LayoutInflater.from(activity).inflate(R.layout.holder_security_phonenumber, parent, false);
                break;
            case typeNews:
                view = LayoutInflater.from(activity).inflate(R.layout.holder_security_news, parent, false);
                break;
            case typeVulnerability:
                view = LayoutInflater.from(activity).inflate(R.layout.holder_security_vulnerability, parent, false);
                break;
            case typeSmsDetail:
                view = LayoutInflater.from(activity).inflate(R.layout.holder_security_sms_detail, parent, false);
                break;
        }
        return new GenericViewHolder(view);
    }

    public void setActionListener(SecurityActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setHideDelete(boolean hideDelete) {
        this.hideDelete = hideDelete;
    }

    /**
     * Both listeners read clickListener when the tap happens, so a listener set after binding
     * still receives it. The position reported is the adapter position, which includes the header
     * under category 224.
     */
    public void bindClickListeners(View view, int position, final Object object) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) clickListener.onItemClick(v, position, object);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press is consumed only when a listener exists; returning false
                    // otherwise leaves the event unhandled for the view system.
                    if (clickListener != null) {
                        clickListener.onItemLongClick(v, position, object);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (holder instanceof GenericViewHolder) {
            // obj is null for the 224 header and for the 228 placeholder. The instanceof checks
            // below then skip item binding, so the placeholder keeps its inflated content.
            Object obj = getItem(position);
            GenericViewHolder holderObj = (GenericViewHolder) holder;
            switch (viewType) {
                case typeSpamHeader:
                    TextView tvDelete = (TextView) holderObj.findView(R.id.button_delete);
                    if (tvDelete != null) {
                        // Underlines the delete-all label by adding the flag to the existing paint
                        // flags instead of replacing them.
                        tvDelete.setPaintFlags(tvDelete.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        tvDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (actionListener != null) {
                                    actionListener.onDeleteAllClick();
                                }
                            }
                        });
                    }
                    break;
                case typeSmsSpam:
                    if (obj instanceof LogModel) {
                        LogModel logModel = (LogModel) obj;
                        // The selection flag drives both the row's selected state and the icon,
                        // which swaps to the selected drawable while the row is selected.
                        holderObj.rootView.setSelected(logModel.isSelected());
                        holderObj.setImageResource(com.jalrolix.mocha35.R.id.icon, logModel.isSelected() ? R.drawable.ic_security_selected : R.drawable.ic_security_sms_spam);
                        TextView tvTitle = (TextView) holderObj.findView(R.id.tv_title);
                        if (tvTitle != null) {
                            // The title is resolved from the sender through SecurityHelper, and
                            // unread messages get a bold title.
                            String title = SecurityHelper.getContactName(logModel.getSrc(), true);
                            tvTitle.setText(title);
                            tvTitle.setTypeface(null, logModel.isReaded() ? Typeface.NORMAL : Typeface.BOLD);
                        }
                        String des = logModel.getContent();
                        // Empty or null content hides the description. Every branch sets
                        // visibility explicitly because holders are recycled and could still show
                        // another row's state.
                        if (TextUtils.isEmpty(des)) {
                            holderObj.setVisible(R.id.tv_description, false);
                        } else {
                            holderObj.setVisible(R.id.tv_description, true);
                            holderObj.setHtmlText(R.id.tv_description, des);
                        }
                        long time = logModel.getTimeInt();
                        // A time of zero or below counts as missing and hides the date; otherwise
                        // it is formatted against the current time.
                        if (time > 0) {
                            long currentTime = new Date().getTime();
                            holderObj.setVisible(R.id.tv_datetime, true);
                            String dateTime = TimeUtils.formatDateTime(time, currentTime,
                                    activity.getResources());
                            holderObj.setHtmlText(R.id.tv_datetime, dateTime);
                        } else {
                            holderObj.setVisible(R.id.tv_datetime, false);
                        }
                        // Passes the LogModel itself, so the click listener gets the record and
                        // not only its position.
                        bindClickListeners(holderObj.getRootView(), position, logModel);
                    }
                    break;
                case typePhoneSpam:
                    if (obj instanceof PhoneNumberModel) {
                        PhoneNumberModel phoneNumberModel = (PhoneNumberModel) obj;
                        // Spam number rows show only the name; description and date are always
                        // hidden for phone-number rows.
                        holderObj.rootView.setSelected(phoneNumberModel.isSelected());
                        holderObj.setImageResource(com.jalrolix.mocha35.R.id.icon, phoneNumberModel.isSelected() ? R.drawable.ic_security_selected : R.drawable.ic_security_sms_spam);
                        holderObj.setHtmlText(R.id.tv_title, phoneNumberModel.getName());
                        holderObj.setVisible(R.id.tv_description, false);
                        holderObj.setVisible(R.id.tv_datetime, false);
                        bindClickListeners(holderObj.getRootView(), position, phoneNumberModel);
                        // Visibility is reset from hideDelete on every bind. The delete listener
                        // captures this row's model, so each button reports its own number.
                        holderObj.setVisible(R.id.button_delete, !hideDelete);
                        holderObj.setOnClickListener(R.id.button_delete, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (actionListener != null) {
                                    actionListener.onDeleteSpamNumber(phoneNumberModel);
                                }
                            }
                        });
                    }
                    break;
                case typePhoneIgnore:
                    // Same binding as the spam number row, except for the unselected icon and the
                    // delete callback, which is onDeleteIgnoredNumber.
                    if (obj instanceof PhoneNumberModel) {
                        PhoneNumberModel phoneNumberModel = (PhoneNumberModel) obj;
                        holderObj.rootView.setSelected(phoneNumberModel.isSelected());
                        holderObj.setImageResource(com.jalrolix.mocha35.R.id.icon, phoneNumberModel.isSelected() ? R.drawable.ic_security_selected : R.drawable.ic_security_number_ignore);
                        holderObj.setHtmlText(R.id.tv_title, phoneNumberModel.getName());
                        holderObj.setVisible(R.id.tv_description, false);
                        holderObj.setVisible(R.id.tv_datetime, false);
                        bindClickListeners(holderObj.getRootView(), position, phoneNumberModel);
                        holderObj.setVisible(R.id.button_delete, !hideDelete);
                        holderObj.setOnClickListener(R.id.button_delete, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (actionListener != null) {
                                    actionListener.onDeleteIgnoredNumber(phoneNumberModel);
                                }
                            }
                        });
                    }
                    break;
                case typePhoneBlock:
                    // Blocked-number rows reuse the ignore icon and report deletion through
                    // onDeleteBlockedNumber.
                    if (obj instanceof PhoneNumberModel) {
                        PhoneNumberModel phoneNumberModel = (PhoneNumberModel) obj;
                        holderObj.rootView.setSelected(phoneNumberModel.isSelected());
                        holderObj.setImageResource(com.jalrolix.mocha35.R.id.icon, phoneNumberModel.isSelected() ? R.drawable.ic_security_selected : R.drawable.ic_security_number_ignore);
                        holderObj.setHtmlText(R.id.tv_title, phoneNumberModel.getName());
                        holderObj.setVisible(R.id.tv_description, false);
                        holderObj.setVisible(R.id.tv_datetime, false);
                        bindClickListeners(holderObj.getRootView(), position, phoneNumberModel);
                        holderObj.setVisible(R.id.button_delete, !hideDelete);
                        holderObj.setOnClickListener(R.id.button_delete, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (actionListener != null) {
                                    actionListener.onDeleteBlockedNumber(phoneNumberModel);
                                }
                            }
                        });
                    }
                    break;
                case typeSmsBlock:
                    if (obj instanceof LogModel) {
                        LogModel logModel = (LogModel) obj;
                        holderObj.rootView.setSelected(logModel.isSelected());
                        holderObj.setImageResource(com.jalrolix.mocha35.R.id.icon, logModel.isSelected() ? R.drawable.ic_security_selected : R.drawable.ic_security_sms_firewall);
                        TextView tvTitle = (TextView) holderObj.findView(R.id.tv_title);
                        if (tvTitle != null) {
                            // Blocked SMS rows show the destination as stored, unlike spam rows,
                            // which resolve the sender through SecurityHelper.
                            tvTitle.setText(logModel.getDest());
                            tvTitle.setTypeface(null, logModel.isReaded() ? Typeface.NORMAL : Typeface.BOLD);
                        }
                        String des = logModel.getContent();
                        if (TextUtils.isEmpty(des)) {
                            holderObj.setVisible(R.id.tv_description, false);
                        } else {
                            holderObj.setVisible(R.id.tv_description, true);
                            holderObj.setHtmlText(R.id.tv_description, des);
                        }
                        long time = logModel.getTimeInt();
                        if (time > 0) {
                            long currentTime = new Date().getTime();
                            holderObj.setVisible(R.id.tv_datetime, true);
                            String dateTime = TimeUtils.formatDateTime(time, currentTime,
                                    activity.getResources());
                            holderObj.setHtmlText(R.id.tv_datetime, dateTime);
                        } else {
                            holderObj.setVisible(R.id.tv_datetime, false);
                        }
                        bindClickListeners(holderObj.getRootView(), position, logModel);
                    }
                    break;
                case typeNews:
                    if (obj instanceof NewsModel) {
                        NewsModel news = (NewsModel) obj;
                        // News rows have no selection state; only the title, optional short
                        // content and cover image are bound.
                        holderObj.setHtmlText(R.id.tv_title, news.getTitle());
                        String des = news.getShortContent();
                        if (TextUtils.isEmpty(des)) {
                            holderObj.setVisible(R.id.tv_description, false);
                        } else {
                            holderObj.setVisible(R.id.tv_description, true);
                            holderObj.setHtmlText(R.id.tv_description, des);
                        }
                        bindClickListeners(holderObj.getRootView(), position, news);
                        ImageView ivIcon = (ImageView) holderObj.findView(R.id.iv_cover);
                        if (ivIcon != null) {
                            try {
                                // The cover image arrives as a Base64 string and is decoded to
                                // bytes for Glide. A decode failure or OutOfMemoryError is only
                                // printed, which leaves the cover unchanged.
                                Glide.with(activity)
                                        .load(Base64.decode(news.getImage(), Base64.DEFAULT))
                                        .into(ivIcon);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case typeVulnerability:
                    if (obj instanceof VulnerabilityModel) {
                        VulnerabilityModel vulnerabilityModel = (VulnerabilityModel) obj;
                        // The icon and all vulnerability text come from resource ids held by the
                        // model.
                        holderObj.setImageResource(com.jalrolix.mocha35.R.id.icon, vulnerabilityModel.getResIcon());
                        holderObj.setTextRes(R.id.tv_title, vulnerabilityModel.getResName());
                        holderObj.setTextRes(R.id.tv_description, vulnerabilityModel.getResHint());
                        bindClickListeners(holderObj.getRootView(), position, vulnerabilityModel);
                    }
                    break;
                case typeSmsDetail:
                    if (obj instanceof LogModel) {
                        LogModel logModel = (LogModel) obj;
                        holderObj.setHtmlText(R.id.tv_message_content, logModel.getContent());
                        // The received-info block is hidden on every detail row.
                        holderObj.setVisible(R.id.layout_info_received, false);
                        long time = logModel.getTimeInt();
                        if (time > 0) {
                            holderObj.setVisible(R.id.tv_message_time, true);
                            // The message time uses formatTime here, unlike the list rows'
                            // formatDateTime, while the separator below uses formatDate.
                            String dateTime = TimeUtils.formatTime(time);
                            holderObj.setHtmlText(R.id.tv_message_time, dateTime);
                        } else {
                            holderObj.setVisible(R.id.tv_message_time, false);
                        }
                        // No header offset applies to categories 233 and 234, so position 0 asks
                        // for index -1 and gets null, which shows the separator. At position 3,
                        // the row is compared with item 2, and the separator shows only if the two
                        // fall on different days.
                        Object previousObj = getItem(position - 1);
                        if (previousObj instanceof LogModel) {
                            LogModel previous = (LogModel) previousObj;
                            if (TimeUtils.isSameDay(previous.getTimeInt(),
                                    logModel.getTimeInt())) {
                                // Same day as the previous message: no date separator
                                holderObj.setVisible(R.id.tv_message_separator_date, false);
                            } else {
                                // Different day from the previous message: show the date separator
                                holderObj.setVisible(R.id.tv_message_separator_date, true);
                                holderObj.setHtmlText(R.id.tv_message_separator_date, TimeUtils.formatDate(
                                        activity.getResources(), logModel.getTimeInt()));
                            }
                        } else {
                            // No previous message: show the date
                            holderObj.setVisible(R.id.tv_message_separator_date, true);
                            holderObj.setHtmlText(R.id.tv_message_separator_date, TimeUtils.formatDate(
                                    activity.getResources(), logModel.getTimeInt()));
                        }
                        // Bound last, so detail rows report taps with the message and its adapter
                        // position like the other item types.
                        bindClickListeners(holderObj.getRootView(), position, logModel);
                    }
                    break;
            }
        }
    }
}
