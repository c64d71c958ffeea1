/*
 * Shows one list of security entries (phone numbers, SMS logs, vulnerabilities or news items)
 * chosen by an integer type argument, and lets the user multi-select entries and act on them from
 * a footer of up to three buttons. onActivityCreated reads the type and sets up the empty-state
 * view. After a 300 ms delay it builds the adapter and footer and fills the shared items list from
 * SecurityHelper. Taps, long presses and PlaybackFlags events from EventBus change isSelected on
 * the models, and each such change is followed by postSelectionEvent, which recounts the
 * selection, shows or hides the footer and broadcasts a ProgressState. Footer actions confirm
 * through a DialogConfirm, then remove the selected entries from items and persist the change
 * through SecurityHelper; for phone numbers, the removal waits until an ApiCallback reports
 * success.
 */
package com.jalrolix.mocha.module.security.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.security.SecurityItemAdapter;
import app.viettel.game.ApiCallback;
import app.holder.BaseFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import listener.ItemClickListener;

import com.jalrolix.mocha.module.kg.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.security.activity.SecurityActivity;
import com.jalrolix.mocha.module.security.model.LogModel;
import com.jalrolix.mocha.module.security.model.NewsModel;
import com.jalrolix.mocha.module.security.model.PhoneNumberModel;
import com.jalrolix.mocha.module.security.model.VulnerabilityModel;
import com.jalrolix.mocha35.R;

import app.common.imageutil.AppLogger;
import app.common.imageutil.PrefsStore;
import app.dialog.Callback2;
import app.dialog.DialogConfirm;
import app.state.PlaybackFlags;
import app.state.ProgressState;
import app.security2.SecurityHelper;
import listener.SecurityActionListener;
import app.helper.ActivityNavigator;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Serves as both the adapter's action listener (per-row number deletes and delete-all) and its
 * click listener, so every row interaction comes back to this fragment, which owns the items list
 * and the selection state.
 */
public class SecurityDetailFragment extends BaseFragment implements SecurityActionListener, ItemClickListener {
    /**
     * Views bound by ButterKnife in onCreateView; unbinding in onDestroyView sets them back to
     * null, which is why the delayed and event-driven code checks them before use.
     */
    @BindView(com.jalrolix.mocha35.R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Empty-state block: its visibility follows whether items is empty, while updateNoDataView
     * sets its icon and texts per type.
     */
    @BindView(R.id.layout_no_data)
    View noDataView;
    @BindView(R.id.icon_no_data)
    ImageView iconNoData;
    @BindView(R.id.tv_title_no_data)
    TextView tvTitleNoData;
    @BindView(R.id.tv_description_no_data)
    TextView tvDescNoData;
    /**
     * Footer that holds the three action buttons; updateSelectionState shows it only while at
     * least one item is selected.
     */
    @BindView(R.id.layout_action_footer)
    View viewActionFooter;


    /**
     * Three footer buttons; setupActionFooter sets their visibility, enabled state, icon and label
     * per type, and onClickView routes their clicks by view id.
     */
    @BindView(R.id.button_action_footer_01)
    View btnActionFooter01;
    @BindView(R.id.button_action_footer_02)
    View btnActionFooter02;
    @BindView(R.id.button_action_footer_03)
    View btnActionFooter03;

    /**
     * Icons and titles of the footer buttons; setupActionFooter sets only those of the buttons it
     * shows, and the rest keep the values from the layout.
     */
    @BindView(R.id.icon_action_footer_01)
    ImageView ivIconActionFooter01;
    @BindView(R.id.icon_action_footer_02)
    ImageView ivIconActionFooter02;
    @BindView(R.id.icon_action_footer_03)
    ImageView ivIconActionFooter03;

    @BindView(R.id.tv_title_action_footer_01)
    TextView tvTitleActionFooter01;
    @BindView(R.id.tv_title_action_footer_02)
    TextView tvTitleActionFooter02;
    @BindView(R.id.tv_title_action_footer_03)
    TextView tvTitleActionFooter03;

    /**
     * Handle returned by ButterKnife.bind; onDestroyView unbinds through it.
     */
    private Unbinder unbinder;
    /**
     * One list of mixed models (PhoneNumberModel, LogModel, VulnerabilityModel, NewsModel) handed
     * to the adapter; loadData clears and refills this same object instead of replacing it, and
     * footer actions remove entries from it directly before the adapter is refreshed.
     */
    private ArrayList<Object> items;
    /**
     * Created in setupActionFooter, so it stays null until the delayed setup runs; the null checks
     * around notifyDataSetChanged cover that window.
     */
    private SecurityItemAdapter adapter;
    /**
     * Used by scrollToLastItem; setupActionFooter builds a new instance on every call but attaches
     * it to the RecyclerView only when no item decoration is present.
     */
    private LinearLayoutManager layoutManager;


    /**
     * True while at least one item is selected. updateSelectionState recomputes it from the
     * models, and footer actions also clear it directly before they post the selection event. It
     * decides whether a tap toggles selection or opens a detail screen.
     */
    private boolean selectionMode = false;
    /**
     * Number of selected LogModel and PhoneNumberModel entries; updateSelectionState counts it and
     * postSelectionEvent sends it as the ProgressState max count.
     */
    private int selectedCount;


    /**
     * Set while the slide-in animation runs; cleared when that animation ends or is cancelled, and
     * when a slide-back starts.
     */
    private boolean animating = false;

    /**
     * Screen kind from the TYPE argument. It picks the data source in loadData, the footer layout,
     * the empty-state texts and which models are selectable; it is also compared with the
     * PlaybackFlags position and sent as the ProgressState count. Without a TYPE argument it is 0,
     * and every per-type branch falls through to its default.
     */
    private int type;
    /**
     * Argument string read only for types 233 and 234; it becomes the toolbar title (resolved
     * through getContactName for 233) and is passed to the SMS log lookups in loadData.
     */
    private String data;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_security_detail;
    }

    @Override
    public String getScreenName() {
        return "SecurityDetailFragment";
    }

    /**
     * After confirmation, clears the whole stored SMS list, but only for types 223 and 224. For
     * any other type the dialog still appears and confirming changes nothing.
     */
    @Override
    public void onDeleteAllClick() {
        int title, description;
        title = R.string.security_title_confirm_delete_sms;
        description = R.string.security_body_confirm_delete_sms;
        showConfirmDialog(title, description, R.string.delete, new Callback2<Object>() {
            @Override
            public void onResult(Object result) {
                if (type == 224) {
                    // Removing the preference key drops the persisted list. items is then emptied
                    // in place and the adapter notified. The empty-state view is shown directly
                    // because no selection event is posted on this path.
                    PrefsStore.create(activity).remove("PREF_SECURITY_SPAM_SMS_LIST");
                    if (items == null) {
                        items = new ArrayList<>();
                    } else {
                        items.clear();
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    setNoDataVisible(true);
                } else if (type == 223) {
                    PrefsStore.create(activity).remove("PREF_SECURITY_FIREWALL_SMS_LIST");
                    if (items == null) {
                        items = new ArrayList<>();
                    } else {
                        items.clear();
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    setNoDataVisible(true);
                }
            }
        });
    }

    /**
     * In selection mode a tap toggles the model's isSelected flag, but only for a LogModel on
     * types 223/224 or a PhoneNumberModel on types 222/225/226; other taps are ignored. If the tap
     * deselects the last selected item, postSelectionEvent counts zero and leaves selection mode.
     */
    @Override
    public void onItemClick(View view, int position, Object item) {
        if (selectionMode) {
            if (item instanceof LogModel && (type == 223 ||
                    type == 224)) {
                LogModel model = (LogModel) item;
                boolean isSelected = model.isSelected();
                model.setSelected(!isSelected);

                // Recounts the selection and broadcasts it; this also refreshes the adapter, so
                // the row shows its new flag.
                postSelectionEvent();
            } else if (item instanceof PhoneNumberModel && (type == 222 ||
                    type == 225 || type == 226)) {
                PhoneNumberModel model = (PhoneNumberModel) item;
                boolean isSelected = model.isSelected();
                model.setSelected(!isSelected);

                postSelectionEvent();
            }
        } else {
            // Outside selection mode a LogModel opens its log only for types 223/224. A LogModel
            // on type 233 or 234 matches no branch below, so the tap is ignored.
            if (item instanceof LogModel && (type == 223 ||
                    type == 224)) {
                ActivityNavigator.openSecurityLog(activity, (LogModel) item);
            } else if (item instanceof PhoneNumberModel) {
                // no action for phone numbers
            } else if (item instanceof VulnerabilityModel) {
                ActivityNavigator.openVulnerability(activity, (VulnerabilityModel) item);
            } else if (item instanceof NewsModel) {
                ActivityNavigator.openSecurityNews(activity, (NewsModel) item);
            }
        }
    }

    /**
     * A long press enters selection mode. The pressed model is marked selected before
     * postSelectionEvent, so the count is at least one; that turns selectionMode on, shows the
     * footer and slides the list in from the left. It is ignored while selection is already
     * active, and types not listed do nothing.
     */
    @Override
    public void onItemLongClick(View view, int position, Object item) {
        if (selectionMode) {
            return;
        }

        if (item instanceof LogModel && (type == 223 ||
                type == 224)) {
            LogModel model = (LogModel) item;
            model.setSelected(true);
            animateRecyclerSlide(true);
            postSelectionEvent();
        } else if (item instanceof LogModel && (type == 233 ||
                type == 234)) {
            // logs of these types are not selectable
        } else if (item instanceof PhoneNumberModel && (type == 222 ||
                type == 225 || type == 226)) {
            PhoneNumberModel model = (PhoneNumberModel) item;
            model.setSelected(true);
            animateRecyclerSlide(true);
            postSelectionEvent();
        }
    }

    /**
     * Dispatches a footer click by view id; what each button does depends on type and matches the
     * labels set in setupActionFooter. A type without a branch for a button does nothing.
     */
    @OnClick({R.id.button_action_footer_01, R.id.button_action_footer_02, R.id.button_action_footer_03})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.button_action_footer_01:
                // Type 222: removes the selected numbers through saveFirewallWhiteList with false;
                // the local list changes only after the helper reports success.
                if (type == 222) {
                    int title, description;
                    title = R.string.security_title_remove_number;
                    description = R.string.security_body_remove_number;
                    showConfirmDialog(title, description, R.string.delete, new Callback2<Object>() {
                        @Override
                        public void onResult(Object result) {
                            if (items != null) {
                                // Collects the numbers of selected PhoneNumberModel entries;
                                // because the loop runs backwards, they are gathered
                                // last-to-first.
                                ArrayList<String> phoneNumbers = new ArrayList<>();
                                for (int i = items.size() - 1; i >= 0; i--) {
                                    Object item = items.get(i);
                                    if (item instanceof PhoneNumberModel) {
                                        PhoneNumberModel model = (PhoneNumberModel) item;
                                        if (model.isSelected()) {
                                            phoneNumbers.add(model.getPhoneNumber());
                                        }
                                    }
                                }
                                SecurityHelper.saveFirewallWhiteList(activity, phoneNumbers, false, new ApiCallback() {
                                    @Override
                                    public void onSuccess(String s, Object result) throws JSONException {
                                        selectionMode = false;
                                        if (items != null) {
                                            // Removes each selected model, plus any unselected
                                            // model that carries one of the removed numbers, so
                                            // duplicate rows of the same number disappear too. The
                                            // loop runs backwards so that remove(i) never shifts
                                            // an index still to be visited; for example, with
                                            // three items, removing index 2 and then 0 leaves the
                                            // middle item in place.
                                            for (int i = items.size() - 1; i >= 0; i--) {
                                                Object item = items.get(i);
                                                if (item instanceof PhoneNumberModel) {
                                                    PhoneNumberModel model = (PhoneNumberModel) item;
                                                    if (model.isSelected()) {
                                                        items.remove(i);
                                                    } else if (phoneNumbers.contains(model.getPhoneNumber())) {
                                                        items.remove(i);
                                                    }
                                                }
                                            }
                                        }

                                        // The recount now finds zero selected, so it hides the
                                        // footer, notifies the adapter and updates the empty-state
                                        // view; that is how the removals reach the screen.
                                        postSelectionEvent();
                                        activity.showToastOnUi(R.string.security_toast_delete_phone_number_ignore);
                                    }

                                    @Override
                                    public void onComplete() {
                                        activity.dismissProgress();
                                    }

                                    @Override
                                    public void onError(String s) {
                                        activity.showToastAlert(s);
                                    }
                                });
                            }
                        }
                    });
                } else if (type == 223) {
                    // Type 223: selected LogModel entries are taken out of items right away and
                    // then passed to removeFirewallSmsLogs; no result from the helper is
                    // inspected.
                    int title, description;
                    title = R.string.security_title_confirm_delete_sms;
                    description = R.string.security_body_confirm_delete_sms;
                    showConfirmDialog(title, description, R.string.delete, new Callback2<Object>() {
                        @Override
                        public void onResult(Object result) {
                            if (items != null) {
                                ArrayList<LogModel> logModels = new ArrayList<>();
                                // Collecting and removing happen in one backward pass, so each
                                // selected log is removed at the index just read without
                                // disturbing the entries still ahead.
                                for (int i = items.size() - 1; i >= 0; i--) {
                                    Object item = items.get(i);
                                    if (item instanceof LogModel) {
                                        LogModel model = (LogModel) item;
                                        if (model.isSelected()) {
                                            logModels.add(model);
                                            items.remove(i);
                                        }
                                    }
                                }

                                selectionMode = false;
                                SecurityHelper.removeFirewallSmsLogs(activity, logModels);

                                postSelectionEvent();
                            }
                        }
                    });
                } else if (type == 224) {
                    // Type 224 follows the same steps as 223 but removes the logs through
                    // removeSpamSmsLogs.
                    int title, description;
                    title = R.string.security_title_confirm_delete_sms;
                    description = R.string.security_body_confirm_delete_sms;
                    showConfirmDialog(title, description, R.string.delete, new Callback2<Object>() {
                        @Override
                        public void onResult(Object result) {
                            if (items != null) {
                                ArrayList<LogModel> logModels = new ArrayList<>();
                                for (int i = items.size() - 1; i >= 0; i--) {
                                    Object item = items.get(i);
                                    if (item instanceof LogModel) {
                                        LogModel model = (LogModel) item;
                                        if (model.isSelected()) {
                                            logModels.add(model);
                                            items.remove(i);
                                        }
                                    }
                                }

                                selectionMode = false;
                                SecurityHelper.removeSpamSmsLogs(activity, logModels);

                                postSelectionEvent();
                            }
                        }
                    });
                } else if (type == 225) {
                    // Type 225 follows the 222 flow with saveSpamBlackList and an unblock label;
                    // the list changes only after the helper reports success.
                    int title, description;
                    title = R.string.security_title_unblock_phone_number;
                    description = R.string.security_body_unblock_phone_number;
                    showConfirmDialog(title, description, R.string.unblock, new Callback2<Object>() {
                        @Override
                        public void onResult(Object result) {
                            if (items != null) {
                                ArrayList<String> phoneNumbers = new ArrayList<>();
                                for (int i = items.size() - 1; i >= 0; i--) {
                                    Object item = items.get(i);
                                    if (item instanceof PhoneNumberModel) {
                                        PhoneNumberModel model = (PhoneNumberModel) item;
                                        if (model.isSelected()) {
                                            phoneNumbers.add(model.getPhoneNumber());
                                        }
                                    }
                                }
                                SecurityHelper.saveSpamBlackList(activity, phoneNumbers, false, new ApiCallback() {
                                    @Override
                                    public void onSuccess(String s, Object result) throws JSONException {
                                        selectionMode = false;
                                        if (items != null) {
                                            for (int i = items.size() - 1; i >= 0; i--) {
                                                Object item = items.get(i);
                                                if (item instanceof PhoneNumberModel) {
                                                    PhoneNumberModel model = (PhoneNumberModel) item;
                                                    if (model.isSelected()) {
                                                        items.remove(i);
                                                    } else if (phoneNumbers.contains(model.getPhoneNumber())) {
                                                        items.remove(i);
                                                    }
                                                }
                                            }
                                        }

                                        postSelectionEvent();
                                        activity.showToastOnUi(R.string.security_toast_delete_phone_number_block);
                                    }

                                    @Override
                                    public void onComplete() {
                                        activity.dismissProgress();
                                    }

                                    @Override
                                    public void onError(String s) {
                                        activity.showToastAlert(s);
                                    }
                                });
                            }
                        }
                    });
                } else if (type == 226) {
                    // Type 226 uses the same confirm-then-save flow with saveSpamWhiteList and its
                    // own confirmation texts.
                    int title, description;
                    title = R.string.security_title_remove_number_spam;
                    description = R.string.security_body_remove_number_spam;
                    showConfirmDialog(title, description, R.string.delete, new Callback2<Object>() {
                        @Override
                        public void onResult(Object result) {
                            if (items != null) {
                                ArrayList<String> phoneNumbers = new ArrayList<>();
                                for (int i = items.size() - 1; i >= 0; i--) {
                                    Object item = items.get(i);
                                    if (item instanceof PhoneNumberModel) {
                                        PhoneNumberModel model = (PhoneNumberModel) item;
                                        if (model.isSelected()) {
                                            phoneNumbers.add(model.getPhoneNumber());
                                        }
                                    }
                                }

                                SecurityHelper.saveSpamWhiteList(activity, phoneNumbers, false, new ApiCallback() {
                                    @Override
                                    public void onSuccess(String s, Object result) throws JSONException {
                                        if (items != null) {
                                            ArrayList<String> phoneNumbers = new ArrayList<>();
                                            for (int i = items.size() - 1; i >= 0; i--) {
                                                Object item = items.get(i);
                                                if (item instanceof PhoneNumberModel) {
                                                    PhoneNumberModel model = (PhoneNumberModel) item;
                                                    if (model.isSelected()) {
                                                        items.remove(i);
                                                    } else if (phoneNumbers.contains(model.getPhoneNumber())) {
                                                        items.remove(i);
                                                    }
                                                }
                                            }

                                            selectionMode = false;
                                        }
                                        selectionMode = false;
                                        postSelectionEvent();
                                        activity.showToastOnUi(R.string.security_toast_delete_phone_number_ignore);
                                    }

                                    @Override
                                    public void onComplete() {
                                        activity.dismissProgress();
                                    }

                                    @Override
                                    public void onError(String s) {
                                        activity.showToastAlert(s);
                                    }
                                });
                            }
                        }
                    });
                }
                break;
            case R.id.button_action_footer_02:
                if (type == 222) {
                    // no action for this type
                } else if (type == 223) {
                    // Type 223 marks the selected logs read. The first pass sets the read flag
                    // while isSelected still identifies those logs; only the second pass clears
                    // isSelected, so swapping the passes would mark nothing. The collected logs,
                    // in reverse list order, go to markFirewallSmsRead after the screen has left
                    // selection mode.
                    if (items != null) {
                        for (int i = 0; i < items.size(); i++) {
                            Object item = items.get(i);
                            if (item instanceof LogModel) {
                                LogModel model = (LogModel) item;
                                if (model.isSelected()) {
                                    model.setReaded(true);
                                }
                            }
                        }

                        ArrayList<LogModel> logModels = new ArrayList<>();
                        for (int i = items.size() - 1; i >= 0; i--) {
                            Object item = items.get(i);
                            if (item instanceof LogModel) {
                                LogModel model = (LogModel) item;
                                if (model.isSelected()) {
                                    model.setSelected(false);
                                    logModels.add(model);
                                }
                            }
                        }

                        // Selection mode is cleared and the list slides back before the event is
                        // posted; the event then counts zero selected and hides the footer.
                        selectionMode = false;
                        animateRecyclerSlide(false);
                        postSelectionEvent();
                        SecurityHelper.markFirewallSmsRead(activity, logModels);
                    }
                } else if (type == 224) {
                    // Type 224 does the same as 223 but reports the logs through markSpamSmsRead.
                    if (items != null) {
                        for (int i = 0; i < items.size(); i++) {
                            Object item = items.get(i);
                            if (item instanceof LogModel) {
                                LogModel model = (LogModel) item;
                                if (model.isSelected()) {
                                    model.setReaded(true);
                                }
                            }
                        }

                        ArrayList<LogModel> logModels = new ArrayList<>();
                        for (int i = items.size() - 1; i >= 0; i--) {
                            Object item = items.get(i);
                            if (item instanceof LogModel) {
                                LogModel model = (LogModel) item;
                                if (model.isSelected()) {
                                    model.setSelected(false);
                                    logModels.add(model);
                                }
                            }
                        }

                        selectionMode = false;
                        animateRecyclerSlide(false);
                        postSelectionEvent();
                        SecurityHelper.markSpamSmsRead(activity, logModels);
                    }
                }
                break;
            case R.id.button_action_footer_03:
                if (type == 222) {
                    // no action for this type
                } else if (type == 223) {
                    // Type 223 asks through a DialogConfirm that has a checkbox. On confirm, the
                    // selected logs are removed from the list and passed to updateFirewallSmsLogs
                    // together with the checkbox state.
                    DialogConfirm dialog = new DialogConfirm(activity, true);
                    dialog.setTitleText(activity.getResources().getString(R.string.security_allow_to_send_message));
                    dialog.setMessageText(activity.getResources().getString(R.string.security_msg_allow_to_send_message));
                    dialog.setCheckBoxText(activity.getResources().getString(R.string.security_check_box_allow_to_send_message));
                    dialog.setPositiveText(activity.getResources().getString(R.string.confirm));
                    dialog.setNegativeText(activity.getResources().getString(R.string.cancel));

                    dialog.setPositiveCallback(new Callback2<Object>() {
                        @Override
                        public void onResult(Object result) {
                            if (items != null) {
                                ArrayList<LogModel> logModels = new ArrayList<>();
                                for (int i = items.size() - 1; i >= 0; i--) {
                                    Object item = items.get(i);
                                    if (item instanceof LogModel) {
                                        LogModel model = (LogModel) item;
                                        if (model.isSelected()) {
                                            logModels.add(model);
                                            items.remove(i);
                                        }
                                    }
                                }

                                selectionMode = false;

                                // isChecked is read when the positive callback runs, so the helper
                                // receives the user's last checkbox choice rather than its state
                                // when the dialog was built.
                                SecurityHelper.updateFirewallSmsLogs(activity, logModels, dialog.isChecked());

                                postSelectionEvent();
                            }
                        }
                    });

                    dialog.show();
                } else if (type == 224) {
                    // Type 224 uses the same dialog shape with the not-spam texts and passes the
                    // removed logs and the checkbox state to updateSpamSmsBlock.
                    DialogConfirm dialog = new DialogConfirm(activity, true);
                    dialog.setTitleText(activity.getResources().getString(R.string.security_title_report_not_spam));
                    dialog.setMessageText(activity.getResources().getString(R.string.security_body_report_not_spam));
                    dialog.setCheckBoxText(activity.getResources().getString(R.string.security_check_box_report_not_spam));
                    dialog.setPositiveText(activity.getResources().getString(R.string.confirm));
                    dialog.setNegativeText(activity.getResources().getString(R.string.cancel));

                    dialog.setPositiveCallback(new Callback2<Object>() {
                        @Override
                        public void onResult(Object result) {
                            if (items != null) {
                                ArrayList<LogModel> logModels = new ArrayList<>();
                                for (int i = items.size() - 1; i >= 0; i--) {
                                    Object item = items.get(i);
                                    if (item instanceof LogModel) {
                                        LogModel model = (LogModel) item;
                                        if (model.isSelected()) {
                                            logModels.add(model);
                                            items.remove(i);
                                        }
                                    }
                                }

                                selectionMode = false;

                                SecurityHelper.updateSpamSmsBlock(activity, logModels, dialog.isChecked());

                                postSelectionEvent();
                            }
                        }
                    });

                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Row-level delete for one number. ArrayList.remove(Object) drops only the first entry equal
     * to the model. The adapter and the empty state are updated before the change is persisted
     * through updateSpamBlackList with false.
     */
    @Override
    public void onDeleteSpamNumber(PhoneNumberModel model) {
        if (items != null) {
            items.remove(model);
            adapter.notifyDataSetChanged();
            setNoDataVisible(items.isEmpty());
        }

        SecurityHelper.updateSpamBlackList(activity, model.getPhoneNumber(), false);
    }

    /**
     * Same row-level removal as above, persisted through updateSpamWhiteList.
     */
    @Override
    public void onDeleteIgnoredNumber(PhoneNumberModel model) {
        if (items != null) {
            items.remove(model);
            adapter.notifyDataSetChanged();
            setNoDataVisible(items.isEmpty());
        }

        SecurityHelper.updateSpamWhiteList(activity, model.getPhoneNumber(), false);
    }

    /**
     * Same row-level removal as above, persisted through updateFirewallWhiteList.
     */
    @Override
    public void onDeleteBlockedNumber(PhoneNumberModel model) {
        if (items != null) {
            items.remove(model);
            adapter.notifyDataSetChanged();
            setNoDataVisible(items.isEmpty());
        }

        SecurityHelper.updateFirewallWhiteList(activity, model.getPhoneNumber(), false);
    }

    /**
     * Reads the arguments and sets the title and empty-state texts at once, then defers the
     * adapter, footer and data setup by 300 ms; list content therefore appears only after that
     * delay.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when TYPE is missing, as for a fragment built by newInstance
            // with no further arguments.
            type = bundle.getInt("TYPE");
            AppLogger.logWarning(tag, "tabId: " + type);

            // Only types 233 and 234 read DATA: 233 shows the contact name resolved from it, and
            // 234 shows it as is. The title is set only when the host is a SecurityActivity.
            if (type == 233) {
                data = bundle.getString("DATA");

                if (activity instanceof SecurityActivity) {
                    ((SecurityActivity) activity).setToolbarTitle(SecurityHelper.getContactName(data, true));
                }
            } else if (type == 234) {
                data = bundle.getString("DATA");

                if (activity instanceof SecurityActivity) {
                    ((SecurityActivity) activity).setToolbarTitle(data);
                }
            }
        }

        // Runs before the delayed block, so the empty-state texts are already in place when
        // loadData decides whether that view is visible.
        updateNoDataView();

        // Delayed by 300 ms on the main looper. Nothing cancels it, so it does nothing when the
        // view is already gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView == null) return;
                // setupActionFooter must run before loadData, because it creates the adapter that
                // loadData notifies and the layout manager that scrollToLastItem uses.
                setupActionFooter();
                loadData();

                if (type == 233 || type == 234) {
                    scrollToLastItem();
                }
            }
        }, 300);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // super.onCreateView supplies the inflated view, and binding on it must happen before any
        // bound field is touched.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound view fields are null; the delayed Runnable checks recyclerView
        // against exactly that state.
        unbinder.unbind();
    }

    /**
     * Builds the adapter over items and sets up the footer for the current type. Types 222, 225
     * and 226 show only the first button (delete, or unblock for 225), with the other two
     * INVISIBLE so the first keeps its place in the layout. Types 223 and 224 show all three
     * buttons, and any other type hides and disables all three.
     */
    private void setupActionFooter() {
        layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        // The RecyclerView is configured (fixed size, nested scrolling off, layout manager) only
        // when it has no item decorations.
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(layoutManager);
        }

        if (items == null) {
            items = new ArrayList<>();
        }

        adapter = new SecurityItemAdapter(activity, type, items);
        // The adapter gets this fragment as both action and click listener, so row deletes and
        // taps return to the methods above.
        adapter.setActionListener(this);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        if (type == 222) {
            btnActionFooter01.setEnabled(true);
            btnActionFooter02.setEnabled(false);
            btnActionFooter03.setEnabled(false);

            btnActionFooter01.setVisibility(View.VISIBLE);
            btnActionFooter02.setVisibility(View.INVISIBLE);
            btnActionFooter03.setVisibility(View.INVISIBLE);

            ivIconActionFooter01.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_option_delete));
            tvTitleActionFooter01.setText(R.string.delete);
        } else if (type == 223) {
            btnActionFooter01.setEnabled(true);
            btnActionFooter02.setEnabled(true);
            btnActionFooter03.setEnabled(true);

            btnActionFooter01.setVisibility(View.VISIBLE);
            btnActionFooter02.setVisibility(View.VISIBLE);
            btnActionFooter03.setVisibility(View.VISIBLE);

            ivIconActionFooter01.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_option_delete));
            tvTitleActionFooter01.setText(R.string.delete);
            ivIconActionFooter02.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_option_mark_all_read));
            tvTitleActionFooter02.setText(R.string.menu_mark_read);
            ivIconActionFooter03.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_option_report_not_spam));
            tvTitleActionFooter03.setText(R.string.security_allow_to_send_message);
        } else if (type == 224) {
            btnActionFooter01.setEnabled(true);
            btnActionFooter02.setEnabled(true);
            btnActionFooter03.setEnabled(true);

            btnActionFooter01.setVisibility(View.VISIBLE);
            btnActionFooter02.setVisibility(View.VISIBLE);
            btnActionFooter03.setVisibility(View.VISIBLE);

            ivIconActionFooter01.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_option_delete));
            tvTitleActionFooter01.setText(R.string.delete);
            ivIconActionFooter02.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_option_mark_all_read));
            tvTitleActionFooter02.setText(R.string.menu_mark_read);
            ivIconActionFooter03.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_option_report_not_spam));
            tvTitleActionFooter03.setText(R.string.security_report_not_spam);
        } else if (type == 225) {
            btnActionFooter01.setEnabled(true);
            btnActionFooter02.setEnabled(false);
            btnActionFooter03.setEnabled(false);

            btnActionFooter01.setVisibility(View.VISIBLE);
            btnActionFooter02.setVisibility(View.INVISIBLE);
            btnActionFooter03.setVisibility(View.INVISIBLE);

            ivIconActionFooter01.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_option_unblock));
            tvTitleActionFooter01.setText(R.string.unblock);
        } else if (type == 226) {
            btnActionFooter01.setEnabled(true);
            btnActionFooter02.setEnabled(false);
            btnActionFooter03.setEnabled(false);

            btnActionFooter01.setVisibility(View.VISIBLE);
            btnActionFooter02.setVisibility(View.INVISIBLE);
            btnActionFooter03.setVisibility(View.INVISIBLE);

            ivIconActionFooter01.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_option_delete));
            tvTitleActionFooter01.setText(R.string.delete);
        } else {
            btnActionFooter01.setVisibility(View.INVISIBLE);
            btnActionFooter02.setVisibility(View.INVISIBLE);
            btnActionFooter03.setVisibility(View.INVISIBLE);

            btnActionFooter01.setEnabled(false);
            btnActionFooter02.setEnabled(false);
            btnActionFooter03.setEnabled(false);
        }
    }

    /**
     * Sets the empty-state icon and texts per type; setNoDataVisible controls the visibility of
     * the whole block separately. The default branch blanks the title, shows the no_data text and
     * hides the icon. The null checks let it run while views are unbound.
     */
    private void updateNoDataView() {
        switch (type) {
            case 221:
                if (tvTitleNoData != null) {
                    tvTitleNoData.setText(R.string.security_firewall_setting_desc);
                }
                if (tvDescNoData != null) {
                    tvDescNoData.setText(R.string.security_firewall_setting_desc);
                }
                if (iconNoData != null) {
                    iconNoData.setImageResource(R.drawable.ic_security_firewall_setting);
                }
                break;
            case 222:
                if (tvTitleNoData != null) {
                    tvTitleNoData.setText(R.string.security_firewall_ignore_title);
                }
                if (tvDescNoData != null) {
                    tvDescNoData.setText(R.string.security_firewall_ignore_desc);
                }
                if (iconNoData != null) {
                    iconNoData.setImageResource(R.drawable.ic_security_firewall_non_ignore);
                }
                break;
            case 223:
                if (tvTitleNoData != null) {
                    tvTitleNoData.setText(R.string.security_firewall_history_title);
                }
                if (tvDescNoData != null) {
                    tvDescNoData.setText(R.string.security_firewall_history_desc);
                }
                if (iconNoData != null) {
                    iconNoData.setImageResource(R.drawable.ic_security_firewall_no_history);
                }
                break;
            case 224:
                if (tvTitleNoData != null) {
                    tvTitleNoData.setText(R.string.security_spam_sms_title);
                }
                if (tvDescNoData != null) {
                    tvDescNoData.setText(R.string.security_spam_sms_desc);
                }
                if (iconNoData != null) {
                    iconNoData.setImageResource(R.drawable.ic_security_spam_no_data);
                }
                break;
            case 225:
                if (tvTitleNoData != null) {
                    tvTitleNoData.setText(R.string.security_spam_block_title);
                }
                if (tvDescNoData != null) {
                    tvDescNoData.setText(R.string.security_spam_block_desc);
                }
                if (iconNoData != null) {
                    iconNoData.setImageResource(R.drawable.ic_security_spam_non_block);
                }
                break;
            case 226:
                if (tvTitleNoData != null) {
                    tvTitleNoData.setText(R.string.security_spam_ignore_title);
                }
                if (tvDescNoData != null) {
                    tvDescNoData.setText(R.string.security_spam_ignore_desc);
                }
                if (iconNoData != null) {
                    iconNoData.setImageResource(R.drawable.ic_security_spam_non_ignore);
                }
                break;
            default:
                if (tvTitleNoData != null) {
                    tvTitleNoData.setText("");
                }
                if (tvDescNoData != null) {
                    tvDescNoData.setText(R.string.no_data);
                }
                if (iconNoData != null) {
                    iconNoData.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Refills items in place from SecurityHelper according to type: stored phone lists read by
     * preference key for 222, 225 and 226, the latest SMS lists for 223 and 224, and log lists
     * filtered by data for 233 and 234. Any other type, or a missing activity, leaves the list
     * empty, so the empty-state view is shown.
     */
    private void loadData() {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        if (activity != null) {
            if (type == 222) {
                items.addAll(SecurityHelper.getPhoneNumberModels(activity, "PREF_SECURITY_FIREWALL_WHITE_LIST"));
            } else if (type == 223) {
                items.addAll(SecurityHelper.getLatestFirewallSms(activity));
            } else if (type == 224) {
                items.addAll(SecurityHelper.getLatestSpamSms(activity));
            } else if (type == 225) {
                items.addAll(SecurityHelper.getPhoneNumberModels(activity, "PREF_SECURITY_SPAM_BLACK_LIST"));
            } else if (type == 226) {
                items.addAll(SecurityHelper.getPhoneNumberModels(activity, "PREF_SECURITY_SPAM_WHITE_LIST"));
            } else if (type == 233) {
                items.addAll(SecurityHelper.getSpamSmsLogs(activity, data));
            } else if (type == 234) {
                items.addAll(SecurityHelper.getFirewallSmsLogs(activity, data));
            }
        }

        // The adapter can still be null if loadData runs from an event before the delayed setup
        // has created it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        setNoDataVisible(items.isEmpty());
    }

    /**
     * GONE rather than INVISIBLE, so the empty-state layout takes no space while there is data.
     */
    private void setNoDataVisible(boolean visible) {
        if (noDataView != null) {
            noDataView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Creates the fragment with an empty argument bundle; unless a TYPE entry is added before it
     * is attached, type reads as 0 and the screen shows the default empty state with no footer
     * buttons.
     */
    public static SecurityDetailFragment newInstance() {
        Bundle args = new Bundle();
        SecurityDetailFragment fragment = new SecurityDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Recounts the selection (which also shows or hides the footer and refreshes the adapter),
     * then posts a ProgressState on the default EventBus. count carries type, enabled carries
     * selectionMode and maxCount carries the selected count. active is true only when every item
     * is selected and there is at least one: 4 items with 4 selected gives true, 4 with 3 gives
     * false, and an empty list gives false.
     */
    private void postSelectionEvent() {
        updateSelectionState();

        ProgressState progressState = new ProgressState();
        progressState.setCount(type);
        progressState.setEnabled(selectionMode);
        progressState.setMaxCount(selectedCount);
        boolean isActive = items != null && items.size() == selectedCount && selectedCount > 0;
        progressState.setActive(isActive);

        EventBus.getDefault().post(progressState);
    }

    /**
     * Subscribes to events while the fragment is started; the isRegistered check avoids EventBus's
     * error on a second registration for the same subscriber.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters on every stop, so events posted while the fragment is stopped are not
        // delivered to onMessageEvent.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles PlaybackFlags on the main thread, but only when the position equals this fragment's
     * type. isPlaying selects every LogModel and PhoneNumberModel; isLoading or isEnded deselects
     * them all and slides the list back; isBuffering reloads from storage and scrolls to the end.
     * The flags are checked in that order, so the first true one decides.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlaybackFlags state) {
        if (type == state.getPosition()) {
            if (state.isPlaying()) {
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        Object obj = items.get(i);
                        if (obj instanceof LogModel) {
                            ((LogModel) obj).setSelected(true);
                        } else if (obj instanceof PhoneNumberModel) {
                            ((PhoneNumberModel) obj).setSelected(true);
                        }
                    }

                    postSelectionEvent();
                }
            } else if (state.isLoading() || state.isEnded()) {
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        Object obj = items.get(i);
                        if (obj instanceof LogModel) {
                            ((LogModel) obj).setSelected(false);
                        } else if (obj instanceof PhoneNumberModel) {
                            ((PhoneNumberModel) obj).setSelected(false);
                        }
                    }

                    animateRecyclerSlide(false);
                    postSelectionEvent();
                }
            } else if (state.isBuffering()) {
                loadData();
                scrollToLastItem();
            }
        }
    }

    /**
     * Smooth-scrolls to the last index. It does nothing when items is null or empty or before
     * setupActionFooter has created the layout manager. Exceptions from the scroll are caught and
     * printed, so a failed scroll does not end the screen.
     */
    private void scrollToLastItem() {
        if (items != null && !items.isEmpty()) {
            try {
                if (layoutManager != null) {
                    layoutManager.smoothScrollToPosition(recyclerView, null, items.size() - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts the selected LogModel and PhoneNumberModel entries and derives selectionMode from the
     * count: zero leaves selection mode and hides the footer, any other count enters it and shows
     * the footer. It then passes selectionMode to adapter.setHideDelete, refreshes the adapter and
     * updates the empty state.
     */
    private void updateSelectionState() {
        selectedCount = 0;
        if (items != null) {
            for (Object item : items) {
                if (item instanceof LogModel) {
                    LogModel model = (LogModel) item;
                    if (model.isSelected()) selectedCount++;
                } else if (item instanceof PhoneNumberModel) {
                    PhoneNumberModel model = (PhoneNumberModel) item;
                    if (model.isSelected()) selectedCount++;
                }
            }
        }

        if (selectedCount == 0) {
            selectionMode = false;
            if (viewActionFooter != null) {
                viewActionFooter.setVisibility(View.GONE);
            }
        } else {
            selectionMode = true;
            if (viewActionFooter != null) {
                viewActionFooter.setVisibility(View.VISIBLE);
            }
        }

        if (adapter != null) {
            adapter.setHideDelete(selectionMode);
            adapter.notifyDataSetChanged();
        }

        setNoDataVisible(items.isEmpty());
    }

    /**
     * Shows a DialogConfirm with the given title, message and positive label, a fixed cancel
     * label, and callback as the positive callback. All three ints are string resource ids; the
     * one named delete can be any label, such as R.string.unblock for type 225.
     */
    private void showConfirmDialog(final int title, final int description, final int delete, final Callback2<Object> callback) {
        final DialogConfirm dialog = new DialogConfirm(activity, true);
        dialog.setTitleText(activity.getResources().getString(title));
        dialog.setMessageText(activity.getResources().getString(description));
        dialog.setPositiveText(activity.getResources().getString(delete));
        dialog.setNegativeText(activity.getResources().getString(R.string.cancel));

        dialog.setPositiveCallback(callback);

        dialog.show();
    }

    /**
     * Slides the RecyclerView by animating its RelativeLayout left margin over 400 ms. Any running
     * animation is cancelled first so that two animations never write the margin at once. It
     * returns early without an activity, because the slide distance is read from the activity's
     * resources.
     */
    private void animateRecyclerSlide(boolean isVisible) {
        if (activity == null) return;

        if (recyclerView != null) {
            if (recyclerView.getAnimation() != null) {
                recyclerView.getAnimation().cancel();
                recyclerView.clearAnimation();
            }

            final int margin = activity.getResources().getDimensionPixelSize(R.dimen.margin_more_content_40);
            // Slide in: the margin jumps to -margin, and applyTransformation then sets it to
            // interpolatedTime * margin - margin, moving it from -margin to 0. With a 40 px
            // margin, halfway through gives -20.
            if (isVisible) {
                animating = true;
                // The cast requires the RecyclerView's parent to be a RelativeLayout; any other
                // parent would throw ClassCastException.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                layoutParams.leftMargin = -margin;
                recyclerView.setLayoutParams(layoutParams);

                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        super.applyTransformation(interpolatedTime, t);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                        layoutParams.leftMargin = (int) (interpolatedTime * margin - margin);
                        recyclerView.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void cancel() {
                        super.cancel();

                        animating = false;
                    }
                };

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                animation.setDuration(400);
                recyclerView.startAnimation(animation);
            } else {
                // Slide back: the margin starts at +margin and reaches 0 through margin -
                // interpolatedTime * margin; with a 40 px margin, a quarter of the way through
                // gives 30. animating is cleared at once, and this animation has no listener.
                animating = false;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                layoutParams.leftMargin = margin;
                recyclerView.setLayoutParams(layoutParams);

                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        super.applyTransformation(interpolatedTime, t);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                        layoutParams.leftMargin = (int) (margin - interpolatedTime * margin);
                        recyclerView.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void cancel() {
                        super.cancel();
                    }
                };
                animation.setDuration(400);
                recyclerView.startAnimation(animation);
            }
        }
    }
}
