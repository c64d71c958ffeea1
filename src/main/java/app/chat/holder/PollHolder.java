/*
 * Renders a poll message. createView inflates the row and sets up a vertical RecyclerView backed
 * by a VoteAdapter. bind fills the thread, separator, time and long-click parts, picks the
 * read-more label, then binds the poll, the listeners and the content text. bindPoll fetches the
 * poll from PollManager by the message's media URL and the thread id, shows up to three options
 * ranked by voter count, and fills in the creator, expiry, voter count and title. Both the
 * read-more link and the detail text send the message to the listener's onArchive.
 */
package app.chat.holder;

import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.adapter.VoteAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.Poll;
import com.jalrolix.mocha.database.model.PollItem;
import com.jalrolix.mocha.ui.view.LinkTextView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import app.callbacks.CodeListener;

import app.chat.room.PollManager;

import app.helper.TimeUtils;

import constants.MessageEnums.MessageType;

import app.util3.AppUtils;

public class PollHolder extends BaseMessageRow {

    private final String tag = PollHolder.class.getSimpleName();
    private final ApplicationController controller;
    private final Resources resources;
    private ChatMessage2 message;
    private LinkTextView contentText;
    private RecyclerView recyclerView;
    private TextView tvSender, tvQuorum, tvTitle, tvNumviewOptions, tvExprire, tvClosePoll;
    private View contenView, layoutDeail, layoutHeader, layoutRoot;
    private VoteAdapter mAdapter;
    private final CodeListener codeListener;
    /**
     * Read once at construction, so the owner check in bindPoll compares against the account user
     * id of that moment.
     */
    private final String currentUserId;

    public PollHolder(final ApplicationController app, CodeListener listener) {
        super();
        codeListener = listener;
        setContext(app);
        controller = app;
        resources = controller.getResources();
        currentUserId = app.getAccountManager().getUserId();
    }

    @Override
    public void bind(Object data) {
        // The base row parts are bound here through separate calls rather than through bindItem.
        this.message = (ChatMessage2) data;
        bindThreadData(message);
        bindSeparator(message);
        setLongClick(message);
        bindTime(message);
        contentText.setColorReadMore(R.color.bg_mocha);
        // Media id 1 chooses the see-result label and any other id chooses the vote label.
        // bindPoll runs afterwards and can switch the label again, so its choice wins.
        if (message.getMediaId() == 1)
            contentText.setReadMore(R.string.poll_see_result);
        else contentText.setReadMore(R.string.title_vote);
        bindPoll();
        setListeners();
        bindContent();
    }

    @Override public void createView(final ViewGroup parent, View view, int holderType, LayoutInflater layoutInflater) {
        view = layoutInflater.inflate(R.layout.holder_poll, parent, false);
        findViews(view);
        contentText = view.findViewById(R.id.message_text_content);
        recyclerView = view.findViewById(R.id.rec_poll);
        tvSender = view.findViewById(R.id.tv_poll_owner);
        tvQuorum = view.findViewById(R.id.tv_poll_status);
        tvTitle = view.findViewById(R.id.tv_poll_name);
        tvNumviewOptions = view.findViewById(R.id.tvMorePoll);
        tvExprire = view.findViewById(R.id.tv_expire);
        tvClosePoll = view.findViewById(R.id.tvPollDetail);
        contenView = view.findViewById(R.id.pollView);
        layoutDeail = view.findViewById(R.id.message_detail_content_layout);
        layoutHeader = view.findViewById(R.id.message_separator_layout);
        layoutRoot = view.findViewById(R.id.rootView);
        view.setTag(this);

        setItemView(view);
        // One adapter is created per row view and refilled on every bind, with votes shown; nested
        // scrolling is turned off for the inner list.
        mAdapter = new VoteAdapter(controller);
        mAdapter.setShowVotes(true);
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(resources.getDrawable(R.drawable.xml_divider_item_decoration));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(divider);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(mAdapter);
    }

    private void bindPoll() {
        // the poll is only shown on the message the thread maps it to
        if (getThread() == null || getThread().getPollMessageIds().get(message.getMediaUrl()) != message.getPosition()) {
            contenView.setVisibility(View.GONE);
            return;
        }
        // After the early return above the thread is non-null, so the session type here is always
        // the thread id.
        int sessionType = getThread() != null ? getThread().getId() : -1;
        Poll poll = PollManager.getInstance(controller).getPoll(message.getMediaUrl(), sessionType);
        // A poll that PollManager does not return hides the poll area, so options from a previous
        // bind are not visible.
        if (poll == null) {
            contenView.setVisibility(View.GONE);
            return;
        }
        contenView.setVisibility(View.VISIBLE);
        mAdapter.setPoll(poll);
        mAdapter.setThread(getThread());

        // Vote counts are summed over all options before the list is cut to three, so the adapter
        // gets the total for every option, not only the shown ones.
        int totalVotes = 0;
        if (poll.getItems() != null) {
            for (PollItem poll1 : poll.getItems()) {
                totalVotes += poll1.getVoteCount();
            }
        }
        mAdapter.setTotalVotes(totalVotes);
        // A poll with null items is treated as having no options.
        ArrayList<PollItem> options = poll.getItems() != null ? poll.getItems() : new ArrayList<PollItem>();
        // Sorts by voter list size, largest first; ties keep their order because Collections.sort
        // is stable. The list sorted is the one getItems returns.
        Collections.sort(options, new Comparator<PollItem>() {
            @Override public int compare(PollItem o1, PollItem o2) {
                if (o1.getVoters().size() > o2.getVoters().size())
                    return -1;
                else if (o1.getVoters().size() < o2.getVoters().size())
                    return 1;
                return 0;
            }
        });
        // Only the top three options are shown. For example, five options show the first three and
        // a more label formatted with 5 - 3 = 2. The sublist is copied into a new list.
        if (options.size() > 3) {
            tvNumviewOptions.setVisibility(View.VISIBLE);
            tvNumviewOptions.setText(String.format(resources.getString(R.string.poll_view_more_option), options.size() - 3));
            options = new ArrayList<>(options.subList(0, 3));
        } else
            tvNumviewOptions.setVisibility(View.GONE);
        ArrayList<Object> options1 = new ArrayList<>();
        options1.addAll(options);
        mAdapter.setOptions(options1);
        mAdapter.notifyDataSetChanged();

        // If the owner id matches the current user, the "you" string is shown; otherwise the name
        // comes from the contact manager for a one-element id list.
        if (AppUtils.isEqualSafe(poll.getOwnerId(), currentUserId))
            tvSender.setText(String.format(resources.getString(R.string.poll_detail_creator), resources.getString(R.string.you)));
        else {
            ArrayList<String> list = new ArrayList<>();
            list.add(poll.getOwnerId());
            tvSender.setText(String.format(resources.getString(R.string.poll_detail_creator), controller.getContactManager().getNamesText(list)));
        }
        // An end time of zero or less means there is no expiry line. Otherwise the label and the
        // formatted end time are wrapped by formatLabel and parsed with Html.fromHtml.
        if (poll.getEndTime() <= 0) {
            tvExprire.setVisibility(View.GONE);
        } else {
            tvExprire.setVisibility(View.VISIBLE);
            tvExprire.setText(Html.fromHtml(formatLabel(resources.getString(R.string.poll_detail_notify_expire) + ": ", TimeUtils.formatDateTime(poll.getEndTime(), resources))));
        }

        // collects the distinct voters of the shown options
        Map<String, String> mapDynamic = new HashMap<>();
        // Each voter id is a map key, so someone who voted for two shown options counts once:
        // options with voters {a, b} and {b, c} give 3. Voters of options cut off after the third
        // are not counted.
        ArrayList<Object> itemsPoll = mAdapter.getOptions();
        for (int i = 0; i < itemsPoll.size(); i++) {
            Object o = itemsPoll.get(i);
            if (o instanceof PollItem) {
                PollItem item = (PollItem) o;
                for (int j = 0; j < item.getVoters().size(); j++)
                    mapDynamic.put(item.getVoters().get(j), "");
            }
        }
        // With no voters the status shows only the creation time; otherwise the creation time and
        // the distinct voter count fill the status format.
        if (mapDynamic.size() == 0) {
            tvQuorum.setText(TimeUtils.formatDateTime(poll.getCreatedTime(), resources));
        } else
            tvQuorum.setText(String.format(resources.getString(R.string.poll_detail_status), TimeUtils.formatDateTime(poll.getCreatedTime(), resources), mapDynamic.size()));
        tvTitle.setText(poll.getTitle());

        // A maximum of one choice switches both the read-more label and the detail text to the
        // result wording.
        if (poll.getMaxChoices() == 1) {
            contentText.setReadMore(R.string.poll_see_result);
            tvClosePoll.setText(resources.getString(R.string.poll_closed_view_result));
        }
        else
            tvClosePoll.setText(resources.getString(R.string.poll_view_detail));

    }

    /**
     * Returns HTML with the label and the value each in its own fixed font color, ready for
     * Html.fromHtml.
     */
    private String formatLabel(String label, String value) {
        return String.format("<font color=\"#6D6D6D\">%s </font> <font color=\"#f26522\">%s</font>", label, value);
    }

    /**
     * Returns false, so the long click is not consumed; the listener is checked for null before
     * onLike is called.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override public boolean onLongClick(View v) {
            if (getListener() != null)
                getListener().onLike(message);
            return false;
        }
    };

    private void bindContent() {
        String content = "";
        // For poll-creation messages the text comes from the creator format. The current user gets
        // the "you" string; others get the contact name, then the message's contact name, then the
        // raw caption id when both are empty. Other message types use the message text as is.
        if (message.getMessageType() == MessageType.poll_create) {
            String senderName;
            if (controller.getAccountManager().getUserId().equals(message.getCaption()))
                senderName = controller.getResources().getString(R.string.you);
            else {
                Contact contact = controller.getContactManager().getContact(message.getCaption());
                senderName = contact != null ? contact.getName() : message.getContactName();
                if (TextUtils.isEmpty(senderName))
                    senderName = message.getCaption();
            }
            content = String.format(controller.getResources().getString(R.string.poll_detail_creator), senderName);
        } else content = message.getText();
        // The read-more length is set from the content before two spaces are appended for the link
        // text, so the padding is not counted.
        contentText.setLengthReadMore(content.length());
        contentText.setLinkText(content + "  ", true);
    }

    private void setListeners() {
        // The detail text and the read-more link both call onArchive with false for the current
        // message, read at the moment of the click.
        tvClosePoll.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getListener().onArchive(message, false);

            }
        });
        contentText.setOnReadMoreListener(new LinkTextView.OnReadMoreListener() {
            @Override public void onReadMore() {
                getListener().onArchive(message, false);
            }
        });
    }
}
