/*
 * Lets the user pick phone contacts from a searchable, sectioned list and then acts on the picks
 * according to the integer action type passed in the arguments. Depending on that type, the picks
 * are used to create a group or broadcast, add group or broadcast members, make an admin, send SMS
 * or campaign invites, or be returned to the calling activity. onCreateView reads the arguments,
 * builds the views and adapters, and binds listeners, in that order. onResume starts a
 * LoadContactsTask that fills the list; each keystroke starts a SearchContactTask. Every toggle
 * updates the shared checkedNumbers and checkedContacts lists, and updateSelectedView redraws the
 * selected-contacts strip and the counter from them; the done button hands those lists to the
 * action for the current type.
 */
package app.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.message.ContactBusiness;
import app.message.ErrorMessages;
import app.message.MessageManager;
import app.message.UserSession;

import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.module.chat.qr_add_member.QRAddGroupActivity;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.HorizontalListView;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.ReengSearchView;
import com.jalrolix.mocha.ui.recyclerview.indexable.IndexableRecyclerView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import adapter.ContactAdapter2;
import adapter.HeaderWrapperAdapter;
import adapter.SelectedContactsAdapter;

import app.callbacks.ListLoadListener;
import app.callbacks.MemberListener;
import app.callbacks.RefreshListener;
import app.callbacks.StopListener;
import app.callbacks.ViewItemListener;

import app.chat.GroupAction;
import app.chat.room.ContactApi;
import app.chat.room.InviteManager;
import app.group.api.GroupBackendRequest;
import app.xmpp.PacketInfo;
import app.call.model.CallMessageHandler;
import app.search.SearchUtils;
import searchmodel.SearchResult;
import app.util3.AppUtils;
import app.util3.LogHelper;

import app.helper.AvnoManager;
import app.helper.ChangePrefixManager;
import app.helper.ContactComparators;
import app.helper.ContactManager;
import app.helper.DeepLinkHandler;
import app.helper.EventDispatcher;
import app.helper.KeyboardUtils;
import app.helper.LuckyWheelManager;
import app.helper.MoneyFormatter;

import app.dialog.ActionDialog;
import app.dialog2.ConfirmDialog;
import listener.ItemClickListener;
import http.ResponseCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ChooseNumberFragment2 extends Fragment implements
        ViewItemListener, ListLoadListener, MemberListener, RefreshListener, StopListener {
    /**
     * Log tag used by every LogHelper call in this class.
     */
    private final String tag = ChooseNumberFragment2.class.getSimpleName();
    private ImageView backButton, moreButton, selectAllImage;
    private ReengSearchView searchView;
    private ProgressLoading loadingView;
    private TextView agreeText, sizeText, noteText,
            broadcastNoteText, prefixNoteText;
    private RoundTextView doneButton;
    private IndexableRecyclerView contactList;
    private HorizontalListView selectedList;
    /**
     * Set only in LoadContactsTask.onPostExecute, and shown again whenever the search box is
     * cleared or a contact is jumped to.
     */
    private ArrayList<Contact> contacts; // full list shown, with section headers
    private ArrayList<Contact> allContacts; // contacts without the recent section, searched when creating a group or broadcast
    private HeaderWrapperAdapter headerAdapter;
    private ContactAdapter2 contactAdapter;
    private SelectedContactsAdapter selectedAdapter;
    private ApplicationController app;
    private PhoneNumberUtil phoneUtil;
    private SearchContactTask searchTask;
    private LoadContactsTask loadTask;
    /**
     * Looked up from threadId in readArguments. It is null when no thread has that id;
     * onSelectMember and the admin action check for that.
     */
    private ThreadModel thread;
    private MessageManager groupManager;
    /**
     * Existing members shown in the selected strip, built by buildSelectedSet during a load. It is
     * null when there are no member numbers or the action type does not build it.
     */
    private HashSet<Contact> selectedContacts;
    /**
     * Created in onResume and set to null in onPause, so callbacks that post to it only have a
     * handler while the fragment is resumed.
     */
    private Handler handler;
    private UserSession accountManager;
    private ChatMessage2 replyMessage;

    private EllipsisTextView titleText;

    private View inviteMoreHeader;
    private RelativeLayout inviteMoreLayout;
    private EllipsisTextView inviteMoreText;
    private ChooseNumberListener listener;
    private Resources resources;
    /**
     * actionType picks every behaviour branch below. threadId starts at -1 and is replaced by the
     * argument or the saved state.
     */
    private int actionType, threadId = -1;
    /**
     * Numbers that are already members, from the arguments or the thread. setMemberNumbers keeps
     * it non-null, and toggleContact counts it towards the selection limit.
     */
    private ArrayList<String> memberNumbers = new ArrayList<>();
    /**
     * Numbers picked in this screen. It is kept in step with checkedContacts and is saved across
     * recreation; it is what the done actions send.
     */
    private ArrayList<String> checkedNumbers = new ArrayList<>();
    /**
     * Contact objects picked in this screen. Together with selectedContacts, it feeds the selected
     * strip through displayContacts.
     */
    private ArrayList<Contact> checkedContacts = new ArrayList<>();
    /**
     * Rebuilt on every updateSelectedView call as selectedContacts followed by checkedContacts,
     * and handed to selectedAdapter.
     */
    private ArrayList<Contact> displayContacts = new ArrayList<>();
    private EditText groupNameInput;
    private TextInputLayout groupNameLayout;
    private String ownNumber, roomId, deeplinkCampaign;
    private LinearLayout selectedLayout, inviteLinkLayout, doneLayout;
    private View toolbarView, sizeLayout;
    /**
     * The list currently handed to the contact adapter: the full list, a search result, or a
     * server lookup result. selectAll and setAllContactsChecked work on this list, not on the full
     * one.
     */
    private ArrayList<Contact> visibleContacts = new ArrayList<>();
    private ContactBusiness contactManager;
    /**
     * Package-private select-all state. selectAll and unselectAll return early when it already has
     * the requested value, so repeated taps do not double-add numbers.
     */
    boolean selectAllChecked = false;
    private View phoneLayout;
    private GroupBackendRequest pendingMemberManager;
    private ChooseContactActivity activity;
    private View prefixChangeLayout;

    /**
     * Matches on the number rather than on object identity, so two Contact objects for the same
     * number count as one.
     */
    private boolean containsContact(ArrayList<Contact> list, Contact contact) {
        // A null or empty list always gives false. A contact with a null number would throw on
        // equals, so callers pass only contacts with number info.
        if (list != null && !list.isEmpty()) {
            for (Contact c : list) {
                if (c.getJidNumber().equals(contact.getJidNumber())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Jumps to a contact after a tap in the selected strip. It clears the search, shows the full
     * list, and scrolls to the contact.
     */
    private void selectContact(ArrayList<Contact> list,
                               Contact contactSelected) {
        // Clearing the text fires the search TextWatcher, which also restores the full list. The
        // explicit updateContactList below makes sure the list is full before the index is taken.
        searchView.setText("");
        updateContactList(list, true);

        int index = indexOfContact(contactSelected, list);
        try {
            if (contactAdapter != null) {
                if (index >= 0 && index < contactAdapter.getItemCount()) {
                    // The +1 skips the invite-more header, which the header wrapper adapter holds
                    // at position 0. For example, a contact at list index 4 is scrolled to adapter
                    // position 5.
                    contactList.scrollToPosition(index + 1);
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(tag, "Exception", e);
        }
    }

    /**
     * Asks InviteManager to send a campaign invite to the given numbers, tagged with data. The
     * callbacks report through the host activity.
     */
    private void sendInvites(final ArrayList<String> numberList, final String data) {
        InviteManager.getInstance().requestDeepLinkCampaign(app, activity, numberList, data,
                new InviteManager.DeepLinkListener() {
                    @Override
                    public void onFailure(int errorCode) {
                        // An error code of -2 shows the no-connection message. Any other code
                        // shows the generic undefined-error text.
                        String msg = errorCode == -2 ?
                                resources.getString(R.string.error_internet_disconnect) :
                                resources.getString(R.string.e601_error_but_undefined);
                        activity.showToastOnUiThread(msg, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onSuccess() {
                        activity.showToastOnUi(R.string.request_success);
                        activity.onBackPressed();
                        // Only for the prefix-change campaign are the invited numbers recorded
                        // with ChangePrefixManager. onDoneClick uses that record to skip those
                        // numbers on the next send.
                        if ("prefixchange".equals(data)) {
                            ChangePrefixManager.getInstance(app).addBroadcastNumbers(numberList);
                        }
                    }
                });
    }

    /**
     * Adapts the shared toolbar for this screen: a full-width centred title, no more or agree
     * buttons, and a title and done-button label chosen by action type.
     */
    private void setupTitle() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleText.setGravity(Gravity.CENTER);

        moreButton.setVisibility(View.GONE);
        agreeText.setVisibility(View.GONE);
        doneButton.setText(R.string.action_done);

        // Type 21 also shows the group-name field that CreateGroupTask reads. Type 31 relabels
        // done as next, and types 22 and 50 relabel it with their action. Any other type gets the
        // generic select title.
        if (actionType == 21) {
            groupNameLayout.setVisibility(View.VISIBLE);
            titleText.setText(resources.getString(R.string.create_new_group));
        } else if (actionType == 31) {
            titleText.setText(resources.getString(R.string.create_broadcast));
            doneButton.setText(R.string.sc_next);
        } else if (actionType == 22) {
            titleText.setText(resources.getString(R.string.add_member));
            doneButton.setText(R.string.add_member);
        } else if (actionType == 50) {
            titleText.setText(resources.getString(R.string.label_author_manager));
            doneButton.setText(R.string.label_auther_admin);
        } else {
            titleText.setText(resources.getString(R.string.avno_title_select));
        }
    }

    /**
     * Sends the picked numbers through LuckyWheelManager.sendSosRequest behind a waiting dialog.
     * The dialog is dismissed on both outcomes; only success closes the screen.
     */
    private void sendContactRequest(ArrayList<String> list) {
        activity.showMessageDialog(null, resources.getString(R.string.waiting));
        LuckyWheelManager.getInstance(app).sendSosRequest(list, new LuckyWheelManager.SosCallback() {
            @Override
            public void onSosError(int responseCode) {
                activity.dismissProgress();
                activity.showToastOnUi(R.string.e601_error_but_undefined);
            }

            @Override
            public void onSuccess(String msg) {
                activity.dismissProgress();
                activity.showToastOnUiThread(msg, Toast.LENGTH_LONG);
                activity.onBackPressed();
            }
        });
    }

    /**
     * Sends the picked numbers to AvnoManager as the new broadcast list. Failure only shows the
     * server message, while success shows it as an alert and closes the screen.
     */
    private void requestChangeBroadcastNumber(ArrayList<String> newBroadcastNumbers) {
        LogHelper.logVerbose(tag, "doRequestBroadcastChangeNumber: " + newBroadcastNumbers.size());
        AvnoManager.getInstance(app).requestBroadcastChangeNumber(app, activity, newBroadcastNumbers,
                new AvnoManager.BroadcastCallback() {
                    @Override
                    public void fail(int responseCode, String msg) {
                        activity.showToastOnUiThread(msg, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void succeed(String msg) {
                        activity.showToastAlert(msg);
                        activity.onBackPressed();
                    }
                });
    }

    /**
     * The header view and its inner layout are toggled together, so the header row in the list
     * collapses fully when hidden.
     */
    private void setInviteMoreVisibility(int visibility) {
        inviteMoreHeader.setVisibility(visibility);
        inviteMoreLayout.setVisibility(visibility);
    }

    private void updateSelectAll(boolean flag) {

    }

    /**
     * Shown after an admin invite succeeds but the server names some numbers it could not add to
     * an encrypted group. It offers to send those numbers a campaign invite instead.
     */
    private void showEncryptGroupDialog(ArrayList<String> enableEncryptNumberList, ThreadModel finalThread) {
        String message;
        String names = contactManager.getNamesText(enableEncryptNumberList);
        // With exactly one number, the single-person text is used, with the same name string
        // filling all three of its placeholders. Otherwise one placeholder gets the joined names.
        if (enableEncryptNumberList.size() == 1) {
            message = String.format(resources.getString(R.string.popup_content_invite_encrypt_group_fail_1), names, names, names);
        } else {
            message = String.format(resources.getString(R.string.popup_content_invite_encrypt_group_fail), names);
        }
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(null, message, 0,
                R.string.cancel, R.string.popup_encrypt_group_invite);
        confirmDialog.setButtonListener(new ActionDialog.ButtonListener() {
            @Override
            public void onConfirm(int type) {
                sendInvites(enableEncryptNumberList, "encrypt_group");
            }

            // Cancelling still reports the members as added, because the invite itself already
            // succeeded.
            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onMembersAdded(finalThread);
                }
            }
        });
        confirmDialog.show(activity.getSupportFragmentManager(), "");
    }

    /**
     * Binds toolbar and body views. It must run before setupAdapters, which adds inviteMoreHeader
     * to the list, and before setupTitle and bindAllEvents, which use the views found here.
     */
    private void initViews(final View rootView, final ViewGroup container, LayoutInflater inflater) {
        toolbarView = activity.getToolBar();
        View tmp = inflater.inflate(R.layout.ab_detail, null);
        activity.setCustomViewToolBar(tmp);
        backButton = (ImageView) toolbarView
                .findViewById(R.id.ab_back_btn);
        // The create-group and create-broadcast types replace the back arrow with an underlined
        // cancel text that also goes back.
        if (actionType == 31 || actionType == 21) {
            backButton.setVisibility(View.GONE);
            TextView cancel = (TextView) toolbarView.findViewById(R.id.ab_cancel_text);
            cancel.setVisibility(View.VISIBLE);
            cancel.setPaintFlags(cancel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            cancel.setOnClickListener(ChooseNumberFragment2.this::onCancelClick);
        }
        agreeText = (TextView) toolbarView.findViewById(R.id.ab_agree_text);
        moreButton = (ImageView) toolbarView.findViewById(R.id.ab_more_btn);
        titleText = (EllipsisTextView) toolbarView.findViewById(R.id.ab_title);
        toolbarView.findViewById(R.id.vDivider).setVisibility(View.GONE);
        searchView = (ReengSearchView) rootView.findViewById(R.id.etSearch);
        searchView.setHint(R.string.sms_search_contact);
        // The keyboard is shown after 300 ms and focus is requested after 100 ms. Both are posted
        // rather than run now, while the view hierarchy is still being built.
        searchView.postDelayed(ChooseNumberFragment2.this::showKeyboard, 300);

        phoneLayout = rootView.findViewById(R.id.layout_phone_choose);
        contactList = (IndexableRecyclerView) rootView
                .findViewById(R.id.fragment_choose_number_listview);
        contactList.setHideFastScroll(true);
        sizeText = (TextView) rootView.findViewById(R.id.fragment_choose_number_size_text);
        sizeLayout = rootView.findViewById(R.id.fragment_choose_number_size_layout);
        noteText = (TextView) rootView.findViewById(R.id.fragment_choose_number_note_text);
        loadingView = (ProgressLoading) rootView.findViewById(R.id.fragment_choose_number_loading_progressbar);
        groupNameInput = (EditText) rootView.findViewById(R.id.edtInputGroupName);
        groupNameLayout = (TextInputLayout) rootView.findViewById(R.id.txtLayoutGroupName);
        prefixChangeLayout = rootView.findViewById(R.id.llBroadcastPrefixChange);
        selectAllImage = (ImageView) rootView.findViewById(R.id.cbSelectAllContact);
        prefixNoteText = (TextView) rootView.findViewById(R.id.tvNoteBroadcastPrefixChange);
        noteText.setVisibility(View.GONE);
        loadingView.setEnabled(false);
        loadingView.setVisibility(View.GONE);
        KeyboardUtils.bindKeyboardDismiss(phoneLayout, activity);
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.requestFocus();
            }
        }, 100);
        // Inflated against the container without attaching it, because setupAdapters adds it to
        // the list as a header view instead.
        inviteMoreHeader = inflater.inflate(R.layout.header_invite_more,
                container, false);
        inviteMoreLayout = (RelativeLayout) inviteMoreHeader.findViewById(R.id.invite_more_layout);
        inviteMoreText = (EllipsisTextView) inviteMoreHeader.findViewById(R.id.invite_more_number_content);
        inviteLinkLayout = rootView.findViewById(R.id.ll_link_invite);
        doneButton = rootView.findViewById(R.id.tv_done);
        doneLayout = rootView.findViewById(R.id.layout_done);
        setInviteMoreVisibility(View.GONE);
        setupSelectedList(rootView);
        rootView.findViewById(R.id.iv_keyboard).setVisibility(View.GONE);
    }

    /**
     * Decides whether to offer the invite-more row or the not-found note for a search key and its
     * result.
     */
    private void updateInviteVisibility(String keySearch, ArrayList<Contact> result) {
        // Only type 25 offers inviting a typed number that is not in the list, and only when the
        // key passes both number-format checks. For every other case, the note is shown when a
        // non-empty key found nothing.
        if (MoneyFormatter.getInputType(keySearch) == 0 && ContactManager.getInstance().isValidFormat(keySearch) &&
                actionType == 25) {
            noteText.setVisibility(View.GONE);
            if (result == null || result.isEmpty()) {
                inviteMoreText.setText(resources.getString(R.string.invite_more) + keySearch);
                setInviteMoreVisibility(View.VISIBLE);
            } else {
                setInviteMoreVisibility(View.GONE);
            }
        } else {
            setInviteMoreVisibility(View.GONE);
            if (TextUtils.isEmpty(keySearch) || (result != null && !result.isEmpty())) {
                noteText.setVisibility(View.GONE);
            } else {
                noteText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads collaborators from the application and the fragment arguments. Missing keys come back
     * as null or 0, so, for example, a campaign instance gets an empty member list and thread id
     * 0.
     */
    private void readArguments() {
        app = (ApplicationController) activity.getApplicationContext();
        accountManager = app.getAccountManager();
        groupManager = app.getMessageManager();
        contactManager = app.getContactManager();
        ownNumber = accountManager.getOwnNumber();
        ArrayList<String> listPhoneNumber = new ArrayList<>();
        if (getArguments() != null) {
            listPhoneNumber = getArguments().getStringArrayList("list_member");
            actionType = getArguments().getInt("action_type");
            threadId = getArguments().getInt("thread_id");
            replyMessage = (ChatMessage2) getArguments().getSerializable("reeng_message");
            thread = groupManager.getThreadById(threadId);
            roomId = getArguments().getString("data_room_id");
            deeplinkCampaign = getArguments().getString("deeplink_campaign");
        }
        setMemberNumbers(listPhoneNumber);
        pendingMemberManager = new GroupBackendRequest(app);
    }

    /**
     * Reverses selectAll: it replaces the three selection lists with fresh empty ones and clears
     * the checked flag on every visible contact.
     */
    private void unselectAll() {
        if (!selectAllChecked) return;

        selectAllChecked = false;
        selectAllImage.setImageResource(R.drawable.ic_checkbox);

        checkedContacts = new ArrayList<>();
        displayContacts = new ArrayList<>();
        checkedNumbers = new ArrayList<>();

        setAllContactsChecked(false);
        // The full contacts list is shown again, even if a search result was visible when
        // select-all was turned off.
        updateContactList(contacts, true);
        selectedAdapter.refreshData();

        doneLayout.setVisibility(View.GONE);
        updateSelectAll(false);
        updateSelectedView();
    }

    /**
     * Builds the set of existing members for the selected strip from memberNumbers and the freshly
     * loaded list. It returns null when there are no members.
     */
    private HashSet<Contact> buildSelectedSet(ArrayList<Contact> contacts) {

        ArrayList<Contact> phones = contactManager.createPhoneNumbersFromStrings(memberNumbers);
        if (phones == null || phones.isEmpty()) return null;

        ArrayList<Contact> disabledPhones = new ArrayList<>();
        ArrayList<Contact> uncheckedPhones = new ArrayList<>();

        if (contacts != null && !contacts.isEmpty()) {

            for (Contact c : contacts) {
                // Loaded contacts that are selected and disabled go to disabledPhones; those that
                // are only selected go to uncheckedPhones. containsContact keeps each number once,
                // even if the list holds it several times.
                if (c.getNumberInfo() != null && c.isSelected() && c.isDisabled()) {
                    if (!containsContact(disabledPhones, c)) disabledPhones.add(c);
                } else if (c.getNumberInfo() != null && c.isSelected()) {
                    if (!containsContact(uncheckedPhones, c)) uncheckedPhones.add(c);
                }
            }

            // When any member is disabled in the list, the set holds those contacts plus the
            // member numbers not found among them. In that case, checkedContacts is replaced with
            // the selected contacts that are not disabled. For example, members A, B and C, with
            // only A present and disabled, give A plus phone entries for B and C.
            if (!disabledPhones.isEmpty()) {
                ArrayList<Contact> uncheckedMembers = removeMatchingContacts(phones, disabledPhones);

                if (uncheckedMembers != null) disabledPhones.addAll(uncheckedMembers);

                checkedContacts = uncheckedPhones;
                return new HashSet<>(disabledPhones);
            } else {
                return new HashSet<Contact>(phones);
            }
        } else {
            return new HashSet<Contact>(phones);
        }
    }

    /**
     * Checks or unchecks one contact and updates both selection lists. It returns false, leaving
     * everything unchanged, when checking would pass the limit for the action type.
     */
    private boolean toggleContact(Contact contact, boolean flag) {
        // The count is existing members plus numbers picked here; selectedContacts and
        // displayContacts are not part of it.
        int contactCount = 0;
        if (memberNumbers != null)
            contactCount += memberNumbers.size();

        if (checkedNumbers == null) checkedNumbers = new ArrayList<>();

        if (!checkedNumbers.isEmpty()) contactCount += checkedNumbers.size();

        if (!flag) {
            // Unchecking anything in the prefix-change campaign turns off the select-all box.
            if (actionType == 36 && "prefixchange".equals(deeplinkCampaign)) {
                selectAllChecked = false;
                selectAllImage.setImageResource(R.drawable.ic_checkbox);
            }
        }

        // A VIP account gets 600, and any other account gets 1000. Checking is refused once the
        // count reaches max - 1: for a non-VIP, 998 in use still allows one more, but 999 refuses.
        int max = app.getAccountManager().isVip() ? 600 : 1000;
        if ((actionType == 21 ||
                actionType == 22 ||
                actionType == 50 ||
                actionType == 33)
                && flag && contactCount >= max - 1) {
            return false;
        } else if ((actionType == 31 ||
                actionType == 32) && flag && contactCount >= 99) {
            return false;
        } else {
            // When the contact manager knows several entries for the number, every one of them
            // gets the flag, and unchecking removes all of them from checkedContacts.
            ArrayList<Contact> phoneNumbers = contactManager.getPhoneNumbersByKey(contact.getJidNumber());
            if (phoneNumbers != null) {
                for (Contact c : phoneNumbers) {
                    c.setChecked(flag);
                }
                if (flag) {
                    checkedContacts.add(contact);
                    checkedNumbers.add(contact.getJidNumber());
                } else {
                    checkedContacts.removeAll(phoneNumbers);
                    checkedNumbers.remove(contact.getJidNumber());
                }
            } else {
                contact.setChecked(flag);
                if (flag) {
                    checkedContacts.add(contact);
                    checkedNumbers.add(contact.getJidNumber());
                } else {
                    checkedContacts.remove(contact);
                    checkedNumbers.remove(contact.getJidNumber());
                }
            }
            // Redraws the selected strip and counter. The caller still has to refresh the main
            // list adapter.
            updateSelectedView();
            return true;
        }
    }

    /**
     * Cancels any running load before starting a new one, so a cancelled task's onPostExecute
     * never overwrites the list. The new task runs on the thread pool rather than the serial
     * executor.
     */
    private void startLoadTask() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadContactsTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the list for the SMS-invite types. It resets checkedContacts and adds each listed
     * number as checked. With hideMocha set, contacts whose isMochaUser is true are left out. The
     * own number is not excluded here.
     */
    private ArrayList<Contact> loadAddMemberList(ArrayList<String> filterNumbers, boolean hideMocha) {
        checkedContacts = new ArrayList<>();
        ArrayList<Contact> listAll = contactManager.getSortedPhoneNumbers();
        if (listAll == null) listAll = new ArrayList<>();
        // The copy lets the loop run over a snapshot while the contact manager's list can change.
        CopyOnWriteArrayList<Contact> listMochaContacts = new CopyOnWriteArrayList<>(listAll);
        if (listMochaContacts.isEmpty()) {
            return new ArrayList<>();
        } else {
            ArrayList<Contact> listTemp = new ArrayList<>();
            for (Contact c : listMochaContacts) {
                if (c.getContactData() != null) {
                    if (!hideMocha || !c.isMochaUser()) {
                        if (filterNumbers != null && !filterNumbers.isEmpty()) {
                            if (filterNumbers.contains(c.getJidNumber())) {
                                c.setHidden(false);
                                c.setChecked(true);
                                checkedContacts.add(c);
                            }
                        }
                        listTemp.add(c);
                    }
                }
            }
            // The list is sorted by name before groupByFirstLetter builds the lettered sections.
            Collections.sort(listTemp, ContactComparators.byName());
            return contactManager.groupByFirstLetter(listTemp);
        }
    }

    /**
     * Used by type 40. It keeps contacts for which isMochaUser or isSmsUser is true, skips the own
     * number, clears every hidden flag, and checks only those in filterNumbers. It returns an
     * empty list when the source is null or empty.
     */
    private ArrayList<Contact> loadFilteredContacts(ArrayList<String> filterNumbers) {
        ArrayList<Contact> listAll = contactManager.getSortedPhoneNumbers();
        ArrayList<Contact> listTemp = new ArrayList<>();
        if (listAll != null && !listAll.isEmpty()) {
            for (Contact c : listAll) {
                if (c.getContactData() != null) {
                    if (c.isMochaUser() || c.isSmsUser()) {
                        if (ownNumber == null || !c.getJidNumber().equals(ownNumber)) {
                            if (filterNumbers != null && !filterNumbers.isEmpty()) {
                                if (filterNumbers.contains(c.getJidNumber())) {
                                    c.setHidden(false);
                                    c.setChecked(true);
                                    listTemp.add(c);
                                } else {
                                    c.setHidden(false);
                                    c.setChecked(false);
                                    listTemp.add(c);
                                }
                            } else {
                                c.setHidden(false);
                                c.setChecked(false);
                                listTemp.add(c);
                            }
                        }
                    }
                }
            }
            Collections.sort(listTemp, ContactComparators.byName());
            return contactManager.groupByFirstLetter(listTemp);
        }
        return listTemp;
    }

    /**
     * Used by types 33 and 35, with the same filtering and flag handling as loadFilteredContacts.
     */
    private ArrayList<Contact> loadActiveContacts(ArrayList<String> filterNumbers) {
        ArrayList<Contact> listAll = new ArrayList<>(contactManager.getSortedPhoneNumbers());
        ArrayList<Contact> contacts = new ArrayList<>();
        if (listAll.isEmpty()) return contacts;

        for (Contact c : listAll) {
            if (c.getContactData() != null) {
                if (c.isMochaUser() || c.isSmsUser()) {
                    if (ownNumber == null || !c.getJidNumber().equals(ownNumber)) {
                        if (filterNumbers != null && !filterNumbers.isEmpty()) {
                            if (filterNumbers.contains(c.getJidNumber())) {
                                c.setHidden(false);
                                c.setChecked(true);
                                contacts.add(c);
                            } else {
                                c.setHidden(false);
                                c.setChecked(false);
                                contacts.add(c);
                            }
                        } else {
                            c.setHidden(false);
                            c.setChecked(false);
                            contacts.add(c);
                        }
                    }
                }
            }
        }
        Collections.sort(contacts, ContactComparators.byName());
        return contactManager.groupByFirstLetter(contacts);
    }

    /**
     * Used by the group and broadcast types. Existing members come first in the rules: they are
     * checked and, except for type 30, hidden. Other contacts are checked only if they are in
     * filterNumbers. Contacts that are only SMS users are included when allowSms is true.
     */
    private ArrayList<Contact> loadSelectableContacts(ArrayList<String> filterNumbers, boolean allowSms) {
        CopyOnWriteArrayList<Contact> listAll = new CopyOnWriteArrayList<>(contactManager.getSortedPhoneNumbers());
        ArrayList<Contact> contacts = new ArrayList<>();
        if (listAll.isEmpty()) return contacts;

        for (Contact c : listAll) {
            if (c.getContactData() != null) {
                if (c.isMochaUser() || (allowSms && c.isSmsUser())) {
                    if (ownNumber == null || !c.getJidNumber().equals(ownNumber)) {
                        if (memberNumbers != null && !memberNumbers.isEmpty() && memberNumbers.contains(c.getJidNumber())) {
                            if (actionType != 30) {
                                c.setHidden(true);
                            }
                            c.setChecked(true);
                            contacts.add(c);
                        } else if (filterNumbers != null && !filterNumbers.isEmpty()) {
                            if (filterNumbers.contains(c.getJidNumber())) {
                                c.setHidden(false);
                                c.setChecked(true);
                                contacts.add(c);
                            } else {
                                c.setHidden(false);
                                c.setChecked(false);
                                contacts.add(c);
                            }
                        } else {
                            c.setHidden(false);
                            c.setChecked(false);
                            contacts.add(c);
                        }
                    }
                }
            }
        }
        // Unlike the other loaders, this one does not sort by name, so the order is the one
        // getSortedPhoneNumbers returns.
        return contactManager.groupByFirstLetter(contacts);
    }

    /**
     * Used by type 50. It lists current members for which isMochaUser is true, all unchecked, then
     * appends phone entries for member numbers not found among those contacts, so every member
     * except the own number can be chosen.
     */
    private ArrayList<Contact> loadAdminCandidates() {
        CopyOnWriteArrayList<Contact> source = new CopyOnWriteArrayList<>(contactManager.getSortedPhoneNumbers());
        ArrayList<Contact> contacts = new ArrayList<>();
        if (source.isEmpty()) return contacts;

        for (Contact contact : source) {
            if (contact.getContactData() != null && contact.isMochaUser()) {
                if (ownNumber == null || !contact.getJidNumber().equals(ownNumber)) {
                    if (memberNumbers != null && !memberNumbers.isEmpty() && memberNumbers.contains(contact.getJidNumber())) {
                        if (actionType != 30) {
                            contact.setHidden(false);
                        }
                        contact.setChecked(false);
                        contacts.add(contact);
                    }
                }
            }
        }
        ArrayList<Contact> phones = contactManager.createPhoneNumbersFromStrings(memberNumbers);
        for (int i = 0; i < phones.size(); i++) {
            if (phones.get(i).getJidNumber().equals(accountManager.getOwnNumber())) {
                phones.remove(i);
            }
        }
        ArrayList<Contact> uncheckedMembers = removeMatchingContacts(phones, contacts);
        if (uncheckedMembers != null) contacts.addAll(uncheckedMembers);
        return contactManager.groupByFirstLetter(contacts);
    }

    /**
     * Uses Contact.equals rather than the number match in containsContact. It returns -1 for a
     * null contact or list, or when no match is found.
     */
    private int indexOfContact(Contact item1, ArrayList<Contact> list) {
        int index = -1;
        if (item1 == null || list == null) return index;
        for (int i = 0; i < list.size(); i++) {
            Contact item2 = list.get(i);
            if (item2.equals(item1)) return i;
        }
        return index;
    }

    /**
     * The adapter starts with an empty list; LoadContactsTask fills it later through
     * updateContactList. The header wrapper is what the RecyclerView shows, so the invite-more
     * header sits at position 0.
     */
    private void setupAdapters() {
        // init list adapter
        ArrayList<Contact> listFake = new ArrayList<>();
        contactAdapter = new ContactAdapter2(app, listFake, this, 2);
        contactAdapter.setHeaderTitles(memberNumbers);
        contactAdapter.setSectionPosition(actionType);

        contactList.setLayoutManager(new LinearLayoutManager(activity));
        headerAdapter = new HeaderWrapperAdapter(contactAdapter, app);
        contactList.setAdapter(headerAdapter);
        headerAdapter.addHeaderView(inviteMoreHeader);
        setupListeners();
    }

    /**
     * Rebuilds displayContacts and redraws the selected strip, the counter and the done button
     * from selectedContacts and checkedContacts.
     */
    private void updateSelectedView() {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(1, 3, 1, 3);
        if (displayContacts == null) {
            displayContacts = new ArrayList<>();
        } else {
            displayContacts.clear();
        }

        // Starting at 1 makes count - 1 the number of entries. For example, 2 members and 3 picks
        // give count 6, so the counter shows 5.
        int count = 1; // one more than the number of selected entries
        boolean isVisibleBtnDone = false;
        if (selectedContacts != null && !selectedContacts.isEmpty()) {
            count = count + selectedContacts.size();
            try {
                displayContacts.addAll(selectedContacts);
            } catch (Exception e) {
                LogHelper.logInfo(tag, "Exception", e);
            }
        }

        // The done button appears only when something was picked here. Type 30 shows it even with
        // nothing picked, so an empty result can be returned.
        if (checkedContacts != null && !checkedContacts.isEmpty()) {
            count = count + checkedContacts.size();
            displayContacts.addAll(checkedContacts);
            isVisibleBtnDone = true;
        } else if (actionType == 30) {
            isVisibleBtnDone = true; // done button is always shown for this type
        }


        if (isVisibleBtnDone) {
            doneLayout.setVisibility(View.VISIBLE);
        } else {
            doneLayout.setVisibility(View.GONE);
        }
        updateSelectAll(isVisibleBtnDone);
        if (actionType == 22) {
            inviteLinkLayout.setVisibility(View.VISIBLE);
            inviteLinkLayout.setOnClickListener(this::openQrGroup);
        }

        // These types show a limit counter. Broadcast types allow 100, type 50 allows as many as
        // there are members, and the rest allow 600 or 1000 by VIP status. The counter shows one
        // less than the limit; for example, 3 picks on a broadcast read 3/99.
        if (actionType == 50 || actionType == 31 ||
                actionType == 21 || actionType == 22 ||
                actionType == 32 || actionType == 40 ||
                actionType == 33 ||
                (actionType == 36 && "prefixchange".equals(deeplinkCampaign))) {
            int maxSelect;
            if (actionType == 32 || actionType == 31) {
                maxSelect = 100;
            } else if (actionType == 50 && AppUtils.isNotEmptyList(memberNumbers)) {
                maxSelect = memberNumbers.size();
            } else {
                maxSelect = app.getAccountManager().isVip() ? 600 : 1000;
            }

            // With nothing to show, broadcast types display the guide note instead of the strip,
            // type 40 displays its change-number note, and the prefix-change campaign displays its
            // own note and link.
            if ((actionType == 31 || actionType == 32) && count <= 1) {
                selectedLayout.setVisibility(View.GONE);
                sizeLayout.setVisibility(View.GONE);
                broadcastNoteText.setVisibility(View.VISIBLE);
                sizeText.setText("");
            } else if (actionType == 40 && count <= 1) {
                selectedLayout.setVisibility(View.GONE);
                sizeLayout.setVisibility(View.GONE);
                broadcastNoteText.setVisibility(View.VISIBLE);
                broadcastNoteText.setText(resources.getString(R.string.msg_broadcast_change_number));
                sizeText.setText("");
            } else if (actionType == 36 &&
                    "prefixchange".equals(deeplinkCampaign) && count <= 1) {
                selectedLayout.setVisibility(View.GONE);
                sizeLayout.setVisibility(View.GONE);
                broadcastNoteText.setVisibility(View.GONE);
                prefixChangeLayout.setVisibility(View.VISIBLE);
                prefixNoteText.setVisibility(View.VISIBLE);
                sizeText.setVisibility(View.GONE);
            } else if (count > 1) {
                selectedLayout.setVisibility(View.VISIBLE);
                sizeLayout.setVisibility(View.VISIBLE);
                broadcastNoteText.setVisibility(View.GONE);
                sizeText.setText(count - 1 + "/" + (maxSelect - 1));

                // In the prefix-change campaign, the note and link stay visible in place of the
                // counter text even when entries exist.
                if (actionType == 36 &&
                        "prefixchange".equals(deeplinkCampaign)) {
                    prefixChangeLayout.setVisibility(View.VISIBLE);
                    prefixNoteText.setVisibility(View.VISIBLE);
                    sizeText.setVisibility(View.GONE);
                } else {
                    prefixChangeLayout.setVisibility(View.GONE);
                }
            } else {
                selectedLayout.setVisibility(View.GONE);
                sizeLayout.setVisibility(View.GONE);
                broadcastNoteText.setVisibility(View.GONE);
                prefixChangeLayout.setVisibility(View.GONE);
            }

        } else if (count > 1) {
            broadcastNoteText.setVisibility(View.GONE);
            prefixChangeLayout.setVisibility(View.GONE);
            selectedLayout.setVisibility(View.VISIBLE);
            sizeLayout.setVisibility(View.VISIBLE);
            sizeText.setText(String.valueOf(count - 1));
        } else {
            broadcastNoteText.setVisibility(View.GONE);
            prefixChangeLayout.setVisibility(View.GONE);
            selectedLayout.setVisibility(View.GONE);
            sizeLayout.setVisibility(View.GONE);
        }

        // The adapter gets the member numbers as well as the list.
        selectedAdapter.setContacts(displayContacts);
        selectedAdapter.setSelectedPhones(memberNumbers);
        LogHelper.logVerbose(tag, "size list: " + displayContacts.size());
        selectedAdapter.notifyDataSetChanged();
        selectedList.setSelectionEnd();
    }

    /**
     * Binds the horizontal strip of picked contacts and the broadcast guide text. Clicks on the
     * strip are wired later in setupListeners.
     */
    private void setupSelectedList(View rootView) {
        selectedList = (HorizontalListView) rootView.findViewById(R.id.listview_horizon_choose_number);
        selectedLayout = (LinearLayout) rootView.findViewById(R.id.llSelected);
        broadcastNoteText = (TextView) rootView.findViewById(R.id.choose_number_broadcast_note);
        broadcastNoteText.setText(Html.fromHtml(getString(R.string.broadcast_guide_msg)));
        if (displayContacts == null) {
            displayContacts = new ArrayList<>();
        }
        selectedAdapter = new SelectedContactsAdapter(activity, this, displayContacts);
        selectedList.setAdapter(selectedAdapter);
        selectedAdapter.notifyDataSetChanged();
    }

    private void onCancelClick(View v) {
        activity.onBackPressed();
    }

    private void showKeyboard() {
        KeyboardUtils.focusAndShowKeyboard(activity, searchView);
    }

    /**
     * Opens the QR add-member screen for the current group and finishes this activity. It relies
     * on thread being non-null, and it is bound only for type 22.
     */
    private void openQrGroup(View v) {
        Bundle data = new Bundle();
        data.putString("key_groupid", thread.getThreadCode());
        Intent intent = new Intent(activity, QRAddGroupActivity.class);
        intent.putExtra("TYPE", 1);
        intent.putExtra("DATA", data);
        startActivity(intent);
        activity.finish();
    }

    /**
     * Reloads after the group's member list changed elsewhere. Member numbers are taken fresh from
     * the thread before the new load starts.
     */
    private void reloadAfterChange() {
        setMemberNumbers(thread.getMemberIds());
        startLoadTask();
    }

    private void reloadListView() {
        startLoadTask();
    }

    private void notifyAdapterChanged() {
        if (contactAdapter != null)
            contactAdapter.notifyDataSetChanged();
    }

    private void hideBroadcastNote(View v) {
        broadcastNoteText.setVisibility(View.GONE);
    }

    private void onBackClick(View v) {
        activity.onBackPressed();
    }

    /**
     * Runs the action for the current type on the picked numbers. Types not listed do nothing
     * beyond hiding the keyboard.
     */
    private void onDoneClick(View v) {
        KeyboardUtils.hideKeyboard(searchView, activity);
        switch (actionType) {
            case 34:
                InviteManager.getInstance().inviteFriendsBySms(app, activity, checkedNumbers, true);
                break;

            case 25:
                InviteManager.getInstance().inviteFriendsBySms(app, activity, checkedNumbers, true);
                break;

            // An admin invites members at once through InviteMembersTask. Anyone else sends a
            // pending-member request that the group must approve.
            case 22: { // add members to a group
                ThreadModel groupThread = groupManager.getThreadById(threadId);
                ArrayList<String> listInvite = checkedNumbers;
                if (groupThread.isAdmin()) {
                    new InviteMembersTask(listInvite, groupThread).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    addPendingMembers(groupThread.getThreadCode(), listInvite);
                }
                break;
            }

            // Numbers are the shown existing members plus the picks. Exactly one number goes back
            // to the host as a single pick instead of creating a group.
            case 21: { // create a group
                ArrayList<String> list = new ArrayList<>();

                if (selectedContacts != null) {
                    for (Contact contact : selectedContacts) {
                        list.add(contact.getJidNumber());
                    }
                }
                list.addAll(checkedNumbers);

                if (list.size() == 1) {
                    if (listener != null) listener.onSingleNumberSelected(list);
                } else {
                    new CreateGroupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list);
                }
                break;
            }

            // The broadcast change is made at once, on the main thread, and the host is told
            // straight away.
            case 32: { // add members to a broadcast
                ThreadModel threadAdd = groupManager.getThreadById(threadId);
                ArrayList<String> listCheck = checkedNumbers;

                groupManager.addBroadcastMembers(listCheck, threadAdd);
                if (listener != null)
                    listener.onMembersAdded(threadAdd);
                break;
            }

            // The own number is dropped from the recipients. One recipient is handed back as a
            // single pick and returns before the analytics call. With none left, no thread is
            // created, but the analytics call still runs.
            case 31: { // create a broadcast
                ArrayList<String> recipientNumbers = new ArrayList<>();
                if (selectedContacts != null)
                    for (Contact contact : selectedContacts) {
                        recipientNumbers.add(contact.getJidNumber());
                    }
                recipientNumbers.addAll(checkedNumbers);
                recipientNumbers.remove(ownNumber);
                if (recipientNumbers.size() > 0) {
                    if (recipientNumbers.size() == 1) {
                        if (listener != null) {
                            listener.onSingleNumberSelected(recipientNumbers);
                        }
                        return;
                    } else {
                        String broadcastName = resources.getString(R.string.broadcast_name_default);
                        ThreadModel model = groupManager.createThread("", broadcastName, recipientNumbers, 0, false);
                        if (listener != null) {
                            listener.onBroadcastCreated(model);
                        }
                    }
                }
                activity.setLocalConfig(R.string.ga_category_home, R.string.ga_action_click_new_broadcast, R.string.ga_action_click_new_broadcast);
                break;
            }

            case 36: {
                // For the prefix-change campaign, empty numbers, numbers already in
                // ChangePrefixManager's broadcast list, and the own number are dropped. If nothing
                // is left, success is shown without any request. Other campaigns send every pick.
                if ("prefixchange".equals(deeplinkCampaign)) {
                    ArrayList<String> newNumbers = new ArrayList<>();
                    for (String number : checkedNumbers) {
                        if (!TextUtils.isEmpty(number)
                                && !ChangePrefixManager.getInstance(app).isInBroadcastList(number)
                                && !number.equals(ownNumber)) {
                            newNumbers.add(number);
                        }
                    }
                    if (!newNumbers.isEmpty()) {
                        LogHelper.logVerbose(tag, "doDeepLinkCampaign listNewFriends");
                        sendInvites(newNumbers, deeplinkCampaign);
                    } else {
                        LogHelper.logVerbose(tag, "doDeepLinkCampaign listNewFriends empty");
                        activity.showToastOnUi(R.string.request_success);
                        activity.onBackPressed();
                    }
                } else {
                    sendInvites(checkedNumbers, deeplinkCampaign);
                }
                break;
            }

            // The picked numbers go back to the calling activity under the key result, with
            // RESULT_OK.
            case 30: { // return the checked numbers to the caller
                Intent intent = new Intent();
                intent.putExtra("result", checkedNumbers);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            }
            case 40:
                requestChangeBroadcastNumber(checkedNumbers);
                break;
            case 35:
                sendContactRequest(checkedNumbers);
                break;
            // Makes the picked member an admin. The selection for type 50 is limited to one by the
            // item-click listener. Nothing happens when the thread was not found.
            case 50:
                LogHelper.logVerbose(tag, "Make admin final");
                if (thread == null) return;
                new MakeAdminTask(thread, checkedNumbers, true).execute();
                break;
            case 33: {
                InviteManager.getInstance().inviteToRoom(app, activity, checkedNumbers, roomId, inviteListener);
            }
            break;
            case 27:
                LogHelper.logVerbose(tag, "TYPE_INVITE_NOPHOSO");
                break;
        }
    }

    /**
     * Toggles between selectAll and unselectAll based on the current flag. The image's selected
     * state is then set from the flag as those calls left it.
     */
    private void onSelectAllClick(View v) {
        if (selectAllChecked)
            unselectAll();
        else
            selectAll();

        selectAllImage.setSelected(!selectAllChecked);
    }

    /**
     * A tap on the selected strip jumps to that contact in the full list without changing its
     * checked state.
     */
    private void onItemClick(AdapterView<?> a, View v, int position,
                             long id) {// item of the selected list
        Contact object = (Contact) a.getItemAtPosition(position);
        if (object != null && object.getNumberInfo() != null) {
            selectContact(contacts, object);
        }
    }

    /**
     * A long press on the selected strip jumps to the contact and toggles it. Disabled entries,
     * such as fixed members, are ignored. It always returns false, so the event is not consumed.
     */
    private boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
        Contact object = (Contact) a.getItemAtPosition(position);
        if (object != null && object.getNumberInfo() != null) {
            if (object.isDisabled())
                return false;

            selectContact(contacts, object);

            if (toggleContact(object, !object.isSelected()))
                contactAdapter.notifyDataSetChanged();
            else
                activity.showToastOnUi(R.string.group_over_size);

            checkedContacts.remove(object);
        }
        return false;
    }

    /**
     * Returns false so the touch still reaches the search box and moves the cursor as usual.
     */
    private boolean onSearchTouch(View v, MotionEvent event) {
        KeyboardUtils.showKeyboard(activity, searchView);
        return false;
    }

    /**
     * Adds the number shown in the invite-more row as a new picked contact. The invite prefix text
     * is removed, and the rest is parsed with the account's region code.
     */
    private void inviteMoreNumber(View v) {
        String mNumber = inviteMoreText.getText().toString().replaceAll(resources.getString(R.string.invite_more), "");
        Phonenumber.PhoneNumber phoneNumber = ContactManager.getInstance().parsePhoneNumber(app.getPhoneNumberUtil(), mNumber,
                accountManager.getRegionCode());
        if (phoneNumber == null) {
            activity.showToastOnUiThread(
                    resources.getString(R.string.invite_not_phone_number), Toast.LENGTH_SHORT);
            return;
        }
        String numberE164;
        numberE164 = ContactManager.getInstance().normalizeNumber(
                app
                        .getPhoneNumberUtil()
                        .format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164));

        String myNumber = app.getAccountManager().getOwnNumber();

        // The number is compared in normalised E.164 form against the own number, so picking
        // yourself is refused with a toast.
        if (numberE164 != null && myNumber.equals(numberE164)) {
            activity.showToastOnUiThread(
                    resources.getString(R.string.invite_not_send_me),
                    Toast.LENGTH_SHORT);

        } else {
            if (ContactManager.getInstance().isValidNumber(
                    app.getPhoneNumberUtil(), phoneNumber)) {
                // The display name is the number formatted for the account's region. The stored
                // phone number is the normalised E.164 form.
                String numE = ContactManager.getInstance().formatNumber(
                        phoneUtil, phoneNumber, accountManager.getRegionCode());
                Contact c = new Contact();
                c.setPhoneNumber(numberE164);
                c.setDisplayName(numE);
                c.setSource("");
                // A freshly built Contact is unselected, so this always tries to check it.
                // Clearing the search afterwards brings back the full list.
                boolean result = toggleContact(c, !c.isSelected());
                if (result) {
                    contactAdapter.notifyDataSetChanged();
                    searchView.setText("");
                } else {
                    activity.showToastOnUi(R.string.group_over_size);
                }
            } else {
                activity.showToastOnUiThread(
                        resources.getString(R.string.invite_not_phone_number),
                        Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Builds a fragment for a campaign type. It has no member list or thread id, so readArguments
     * falls back to an empty list and id 0.
     */
    public static ChooseNumberFragment2 newInstanceWithCampaign(int actionType, String campaign) {
        ChooseNumberFragment2 fragment = new ChooseNumberFragment2();
        Bundle args = new Bundle();
        args.putInt("action_type", actionType);
        args.putString("deeplink_campaign", campaign);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The argument keys set by these factories are the ones readArguments and onSaveInstanceState
     * use.
     */
    public static ChooseNumberFragment2 newInstance(ArrayList<String> list, int actionType, int threadId) {
        ChooseNumberFragment2 fragment = new ChooseNumberFragment2();
        Bundle args = new Bundle();
        args.putStringArrayList("list_member", list);
        args.putInt("action_type", actionType);
        args.putInt("thread_id", threadId);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChooseNumberFragment2 newInstanceWithMessage(ArrayList<String> list, int actionType, int threadId, ChatMessage2 message) {
        ChooseNumberFragment2 fragment = new ChooseNumberFragment2();
        Bundle args = new Bundle();
        args.putStringArrayList("list_member", list);
        args.putInt("action_type", actionType);
        args.putInt("thread_id", threadId);
        args.putSerializable("reeng_message", message);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChooseNumberFragment2 newInstanceWithRoom(ArrayList<String> listPhoneNumber, int actionType, int threadId, String roomId) {
        ChooseNumberFragment2 fragment = new ChooseNumberFragment2();
        Bundle args = new Bundle();
        args.putStringArrayList("list_member", listPhoneNumber);
        args.putInt("action_type", actionType);
        args.putInt("thread_id", threadId);
        args.putString("data_room_id", roomId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends a member request for a group where the user is not admin. An empty list does nothing,
     * not even the loading dialog.
     */
    private void addPendingMembers(String roomId, final ArrayList<String> listPhoneNumber) {
        if (AppUtils.isNotEmptyList(listPhoneNumber)) {
            activity.showMessageDialog(getString(R.string.loading), "");
            pendingMemberManager.inviteMembers(roomId, listPhoneNumber, new ResponseCallback() {
                @Override
                public void onComplete() {
                    super.onComplete();
                    activity.dismissProgress();
                }

                @Override
                public void onError(String s) {
                    super.onError(s);
                    activity.showToastOnUiThread(getString(R.string.e500_internal_server_error), Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(String s) throws Exception {
                    LogHelper.logDebug(tag, "addPendingMember: " + s);
                    JSONObject obj = new JSONObject(s);
                    int code = obj.optInt("code");
                    obj.optInt("errorCode");
                    // Only a JSON code of 200 counts as success, which shows the request-sent
                    // toast and closes the screen. Any other code shows the internal-error toast.
                    if (code == 200) {
                        activity.showToastOnUiThread(getString(R.string.title_sender_request_add_member), Toast.LENGTH_SHORT);
                        activity.onBackPressed();
                    } else {
                        activity.showToastOnUiThread(getString(R.string.e500_internal_server_error), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * Shows a list in the contact adapter and toggles the empty note. With doFilter false, the
     * adapter only gets a refresh and its data is not replaced.
     */
    private void updateContactList(
            ArrayList<Contact> newContacts, boolean doFilter) {

        visibleContacts = newContacts;

        if (visibleContacts != null && !visibleContacts.isEmpty()) {
            noteText.setVisibility(View.GONE);
        } else {
            noteText.setVisibility(View.VISIBLE);
        }

        if (!doFilter)
            contactAdapter.notifyDataSetChanged();
        else {
            // The header wrapper is refreshed rather than the inner adapter, because the wrapper
            // is the adapter the RecyclerView holds.
            contactAdapter.setContacts(visibleContacts);
            headerAdapter.notifyDataSetChanged();
        }

        if (contactList.getAdapter() == null) {
            contactList.setAdapter(contactAdapter);
        }
        if (doFilter) {
            // Re-registering the indexed adapter keeps the letter index in step with the new data.
            contactList.setIndexedAdapter(contactAdapter);
        }
    }

    /**
     * Changes the first list in place and returns that same list, minus every entry whose number
     * appears in the second list.
     */
    private ArrayList<Contact> removeMatchingContacts(ArrayList<Contact> disabledPhones, ArrayList<Contact> matchContacts) {
        ArrayList<Contact> toRemove = new ArrayList<>();
        for (Contact contact : disabledPhones) {
            for (Contact second : matchContacts) {
                if (contact.getJidNumber().equals(second.getJidNumber()))
                    toRemove.add(contact);
            }
        }

        // removeAll runs after both loops, so the list is not changed while it is being iterated.
        disabledPhones.removeAll(toRemove);
        return disabledPhones;
    }

    /**
     * Starts a background search, cancelling the previous one so that only the newest key's result
     * is delivered; a cancelled AsyncTask does not call onPostExecute. It does nothing until the
     * first load has produced its list.
     */
    private void searchContacts(String key) {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        // Group and broadcast creation search allContacts, which leaves out the recent section, so
        // a contact is not matched twice. Other types search the full list.
        if (actionType == 31 || actionType == 21) {
            if (allContacts == null)
                return;
        } else if (contacts == null) {
            return;
        }
        searchTask = new SearchContactTask(app);
        if (actionType == 31 || actionType == 21) {
            searchTask.addContacts(allContacts);
        } else {
            searchTask.addContacts(contacts);
        }
        searchTask.setSecondComparator(SearchUtils.getReverseNameComparator());
        searchTask.setFirstComparator(SearchUtils.getReverseStringComparator());
        searchTask.setThirdComparator(SearchUtils.getNameComparator());
        searchTask.setFourthComparator(SearchUtils.getIdComparator());
        searchTask.setResultListener(new SearchResultListener() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onResult(final String keySearch, final ArrayList<Contact> result) {
                if (AppUtils.isNotEmptyList(result)) {
                    updateContactList(result, true);
                    updateInviteVisibility(keySearch, result);
                } else if (TextUtils.isDigitsOnly(keySearch)
                        || (keySearch.startsWith("+") && keySearch.length() >= 10 && keySearch.length() <= 14)) {
                    // nothing found locally: look the number up on the server
                    ArrayList<String> listNumber = new ArrayList<>();
                    listNumber.add(keySearch);
                    ContactApi.getInstance(app).getContactsInfo(listNumber, new ContactApi.ContactsInfoCallback() {
                        @Override
                        public void onContactsLoaded(ArrayList<Contact> contactsFound) {
                            if (AppUtils.isNotEmptyList(contactsFound)) {
                                // The first server match is tagged with source 10 and kept only if
                                // its type is 1. Otherwise the list is emptied, so the not-found
                                // or invite handling applies.
                                contactsFound.get(0).setSource("10");
                                if (contactsFound.get(0).getType() != 1) {
                                    contactsFound.clear();
                                }
                            }
                            LogHelper.logDebug("Alex", "response Number contact: " + contactsFound);
                            updateContactList(contactsFound, true);
                            updateInviteVisibility(keySearch, contactsFound);
                        }

                        @Override
                        public void onError(int responseCode) {
                            // On a server error, the empty local result is shown.
                            updateContactList(result, true);
                            updateInviteVisibility(keySearch, result);
                        }
                    });
                } else {
                    updateContactList(result, true);
                    updateInviteVisibility(keySearch, result);
                }
            }
        });
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);
    }

    /**
     * Checks every contact in the list now visible, which may be a search result, and copies those
     * contacts into checkedContacts.
     */
    private void selectAll() {
        if (selectAllChecked) return;
        selectAllChecked = true;
        selectAllImage.setImageResource(R.drawable.ic_checkbox_selected);
        // The copy gives checkedContacts its own list, so later changes to visibleContacts do not
        // alter the selection.
        CopyOnWriteArrayList<Contact> result = new CopyOnWriteArrayList<>(visibleContacts);
        checkedContacts = new ArrayList<>(result);
        setAllContactsChecked(true);
        updateContactList(visibleContacts, true);
        selectedAdapter.refreshData();
        doneLayout.setVisibility(View.VISIBLE);
        updateSelectAll(true);
        updateSelectedView();
    }

    private void bindBroadcastNoteClick() {
        broadcastNoteText.setOnClickListener(v -> hideBroadcastNote(v));
    }

    private void setupSearchListeners() {
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            // A key that is only whitespace counts as empty and restores the full list. Otherwise
            // the trimmed key is searched.
            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                if (!TextUtils.isEmpty(content.trim())) {
                    searchContacts(content.trim());
                } else {
                    updateContactList(contacts, true);
                }

            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtils.hideKeyboard(searchView, activity);
                }
                return false;
            }
        });

        searchView.setOnTouchListener((v, event) -> onSearchTouch(v, event));
    }

    private void bindBackClick() {
        backButton.setOnClickListener(v -> onBackClick(v));
    }

    private void bindDoneClick() {
        doneButton.setOnClickListener(v -> onDoneClick(v));
    }

    private void bindSelectAllClick() {
        selectAllImage.setOnClickListener(v -> onSelectAllClick(v));
    }

    /**
     * Sets the flag on every visible contact. Checking appends each number to checkedNumbers, and
     * unchecking removes none, so callers that uncheck also replace checkedNumbers.
     */
    private void setAllContactsChecked(boolean flag) {
        for (Contact contact : visibleContacts) {
            contact.setChecked(flag);
            if (flag) {
                checkedNumbers.add(contact.getJidNumber());
            }
        }
    }

    /**
     * Only in the prefix-change campaign, the note gets a coloured, underlined detail link
     * appended. The span starts right after the note text; for example, a 40-character note and a
     * 6-character link give a span from 40 to 46.
     */
    private void setupPrefixChangeLink() {
        if (actionType == 36
                && "prefixchange".equals(deeplinkCampaign)) {
            ClickableSpan linkClick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    DeepLinkHandler.getInstance().tryOpenLink(activity, "mocha://survey?ref=http://portal.example/hdchuyenso.html");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(true);
                }
            };
            String prefixNote = resources.getString(R.string.broadcast_prefix_change);
            String link = resources.getString(R.string.detail);
            String message = prefixNote + link;
            SpannableString spannable = new SpannableString(message);
            int start = prefixNote.length();
            int end = message.length();
            spannable.setSpan(linkClick, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.bg_mocha)),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            prefixNoteText.setText(spannable);
            // The link movement method is needed for the ClickableSpan to receive taps.
            prefixNoteText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void setupListeners() {
        contactAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, Object item) {
                try {
                    Contact contact = (Contact) item;
                    if (contact != null && contact.getNumberInfo() != null) {
                        if (contact.isDisabled())
                            return;

                        // Type 50 allows one pick: once the strip holds an entry, checking another
                        // is refused with the limit toast, but unchecking still works.
                        if (actionType == 50 && displayContacts != null
                                && displayContacts.size() > 0 && !contact.isSelected()) {
                            activity.showToastOnUi(R.string.title_limit_admin_author);
                            return;
                        }

                        boolean flag = !contact.isSelected();
                        boolean result = toggleContact(contact, flag);
                        if (result) {
                            contactAdapter.notifyDataSetChanged();
                            // After a check, the search text is selected so the next keystroke
                            // replaces it.
                            if (flag)
                                searchView.selectAll();
                        } else {
                            activity.showToastOnUi(R.string.group_over_size);
                        }
                    }
                } catch (Exception ex) {
                    LogHelper.logInfo(tag, "setItemListViewListener", ex);
                }
            }

            @Override
            public void onItemLongClick(View v, int pos, Object item) {

            }
        });

        // Any scroll state change hides the keyboard.
        contactList.addOnScrollListener(app.createRecyclerScroll(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                KeyboardUtils.hideKeyboard(searchView, activity);
            }
        }));

        selectedList.setOnItemClickListener((a, v, position, id) -> onItemClick(a, v, position, id));
        selectedList.setOnItemLongClickListener((a, v, position, id) -> onItemLongClick(a, v, position, id));
    }

    /**
     * Needs the views from initViews and the adapters from setupAdapters to exist.
     */
    private void bindAllEvents() {
        bindBroadcastNoteClick();
        setupSearchListeners();
        bindBackClick();
        bindDoneClick();
        setupHeaderClick();
        bindSelectAllClick();
    }

    private void setupHeaderClick() {
        inviteMoreHeader.setOnClickListener(v -> inviteMoreNumber(v));
    }

    private void setMemberNumbers(ArrayList<String> memberNumbers) {
        if (memberNumbers != null && !memberNumbers.isEmpty()) {
            this.memberNumbers = memberNumbers;
        } else {
            this.memberNumbers = new ArrayList<>();
        }
    }

    @Override
    public void onListLoaded(ArrayList<Contact> result) {
        // Only refreshes the adapter over the current data; it does no reload.
        handler.post(ChooseNumberFragment2.this::notifyAdapterChanged);
    }

    @Override
    public void onSelectMember(ThreadModel thread, int type) {
        if (this.thread == null) {
            return;
        }
        if (thread.getThreadId() != this.thread.getThreadId()) {
            return;
        }
        if (type == 201) {
            handler.post(ChooseNumberFragment2.this::reloadAfterChange);
        }
    }

    @Override
    public void onSizeChanged(int oldSize) {
    }

    /**
     * Called when the application's data becomes ready. It registers the listeners that onResume
     * skipped and loads the list, unless the fragment was paused and handler is null.
     */
    @Override
    public void onDataLoaded() {
        if (handler == null)
            return;
        EventDispatcher.getInstance().addContactListener(this);
        app.getMessageManager().addConversationListener(this);
        handler.post(ChooseNumberFragment2.this::reloadListView);
    }

    @Override
    public void onMiscUpdated() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                startLoadTask();
            }
        });

    }

    @Override
    public void onGroupChanged(String threadId, boolean orderHasChanged) {

    }

    @Override
    public void onRefreshStart() {

    }

    @Override
    public void onRefreshEnd() {
        // A refresh that has ended triggers a full reload on the main thread.
        handler.post(ChooseNumberFragment2.this::startLoadTask);
    }

    @Override
    public void onViewClick(View view, Object entry, int type) {
        LogHelper.logVerbose(tag, "onIconClickListener " + entry);
    }

    /**
     * Toggles the entry at a position in the selected strip and jumps to it in the full list. It
     * returns whether that entry was then removed from checkedContacts; disabled entries and
     * entries without number info give false.
     */
    public boolean toggleItemAt(int position) {
        Contact object = (Contact) selectedAdapter.getItem(position);
        boolean result = false;
        if (object != null && object.getNumberInfo() != null) {
            if (object.isDisabled())
                return false;

            selectContact(contacts, object);
            if (toggleContact(object, !object.isSelected()))
                contactAdapter.notifyDataSetChanged();
            else
                activity.showToastOnUi(R.string.group_over_size);

            result = checkedContacts.remove(object);
        }
        return result;
    }

    /**
     * Builds the list for the current action type off the main thread, then shows it and reapplies
     * any search key still in the box.
     */
    private class LoadContactsTask extends
            AsyncTask<Void, Void, ArrayList<Contact>> {

        @Override
        protected ArrayList<Contact> doInBackground(
                Void... params) {
            ArrayList<Contact> listNoTitle = new ArrayList<>();
            // An empty group list or phone-number list gives an empty result, which onPostExecute
            // shows as the list-empty note.
            if (contactManager.getGroupList().isEmpty() || contactManager.getPhoneNumberList().isEmpty())
                return new ArrayList<>();

            if (actionType == 33 ||
                    actionType == 35) {
                if (checkedNumbers == null || checkedNumbers.isEmpty()) {
                    checkedNumbers = new ArrayList<>();
                }
                listNoTitle = loadActiveContacts(checkedNumbers);
            } else if (actionType == 21
                    || actionType == 31
                    || actionType == 22
                    || actionType == 32) {
                boolean allowSmsUser;
                // Broadcast types include contacts that are only SMS users for special accounts.
                // Group types include them when the thread's send state is 1.
                if (actionType == 31 ||
                        actionType == 32) {
                    allowSmsUser = app.getAccountManager().isSpecialAccount();
                } else {
                    allowSmsUser = thread != null && thread.getSendState() == 1;
                }
                listNoTitle = loadSelectableContacts(checkedNumbers, allowSmsUser);
                selectedContacts = buildSelectedSet(listNoTitle);
            } else if (actionType == 36) {
                listNoTitle = loadSelectableContacts(checkedNumbers, true);
                selectedContacts = buildSelectedSet(listNoTitle);
            } else if (actionType == 25 || actionType == 34) {
                // Existing members are merged into the picks without duplicates, so they start
                // checked. For example, picks [A] and members [A, B] give [A, B].
                if (checkedNumbers != null && !checkedNumbers.isEmpty()) {
                    if (memberNumbers != null) {
                        for (String s : memberNumbers) {
                            if (!checkedNumbers.contains(s)) {
                                checkedNumbers.add(s);
                            }
                        }
                    }
                } else {
                    checkedNumbers = new ArrayList<>();
                    checkedNumbers.addAll(memberNumbers);
                }

                listNoTitle = loadAddMemberList(checkedNumbers, true);
            } else if (actionType == 27) {
                if (checkedNumbers != null && !checkedNumbers.isEmpty()) {
                    if (memberNumbers != null) {
                        for (String s : memberNumbers) {
                            if (!checkedNumbers.contains(s)) {
                                checkedNumbers.add(s);
                            }
                        }
                    }
                } else {
                    checkedNumbers = new ArrayList<>();
                    checkedNumbers.addAll(memberNumbers);
                }

                listNoTitle = loadAddMemberList(checkedNumbers, false);
            } else if (actionType == 30) {
                if (checkedNumbers != null && !checkedNumbers.isEmpty()) {
                    if (memberNumbers != null) {
                        for (String s : memberNumbers) {
                            if (!checkedNumbers.contains(s)) {
                                checkedNumbers.add(s);
                            }
                        }
                    }
                } else {
                    checkedNumbers = new ArrayList<>();
                    checkedNumbers.addAll(memberNumbers);
                }

                listNoTitle = loadAddMemberList(checkedNumbers, false);

            } else if (actionType == 40) {
                if (checkedNumbers == null || checkedNumbers.isEmpty())
                    checkedNumbers = new ArrayList<>();
                listNoTitle = loadFilteredContacts(checkedNumbers);
            } else if (actionType == 50) {
                if (checkedNumbers == null || checkedNumbers.isEmpty())
                    checkedNumbers = new ArrayList<>();

                listNoTitle = loadAdminCandidates();
            }

            ArrayList<Contact> listContact = new ArrayList<>();
            // Group and broadcast creation get a recent section first. It holds a title row, the
            // suggested contacts for which isMochaUser is true, and a closing row built with type
            // -4; it is added only when at least one such contact exists.
            if (actionType == 21 ||
                    actionType == 31) {
                ArrayList<Contact> listReEngContact = contactManager.getSuggestedNumbers();
                if (AppUtils.isNotEmptyList(listReEngContact)) {
                    ArrayList<Contact> listMochaContact = new ArrayList<>();
                    for (Contact contact : listReEngContact) {
                        if (contact.isMochaUser()) {
                            listMochaContact.add(contact);
                        }
                    }
                    if (AppUtils.isNotEmptyList(listMochaContact)) {
                        listContact.add(new Contact(null, resources.getString(R.string.contact_recent), -1));
                        listContact.addAll(listMochaContact);
                        listContact.add(new Contact(null, null, -4));
                    }
                }
            }

            if (AppUtils.isNotEmptyList(listNoTitle)) {
                listContact.add(new Contact(null, resources.getString(R.string.menu_contacts), -1));
                listContact.addAll(listNoTitle);
                if (actionType == 31 ||
                        actionType == 21) {
                    // Only the part after the recent section is kept for searching.
                    allContacts = listNoTitle;
                }
            }
            return listContact;
        }

        /**
         * Runs on the main thread, so views and contacts are changed here. The note text is chosen
         * first so that the later empty checks show the right message.
         */
        @Override
        protected void onPostExecute(
                ArrayList<Contact> result) {
            loadingView.setVisibility(View.GONE);
            loadingView.setEnabled(false);
            contacts = result;
            if (contacts != null && !contacts.isEmpty()) {
                noteText.setText(resources.getString(R.string.not_find));
            } else {
                noteText.setText(resources.getString(R.string.list_empty));
            }
            String content = searchView.getText().toString().trim();
            if (!TextUtils.isEmpty(content)) {
                searchContacts(content);
            } else {
                updateContactList(contacts, true);
            }
            updateSelectedView();
            // The prefix-change campaign starts with everything checked.
            if (actionType == 36
                    && "prefixchange".equals(deeplinkCampaign)) {
                selectAll();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setEnabled(true);
            super.onPreExecute();
        }

    }

    private interface SearchResultListener {
        void onSearchStart();

        void onResult(String keySearch, ArrayList<Contact> result);
    }

    /**
     * Static, holding the application weakly, so a running search keeps neither this fragment nor
     * the application alive. Candidates are copied into its own list when they are added.
     */
    private static class SearchContactTask extends AsyncTask<String, Void, ArrayList<Contact>> {
        private final WeakReference<ApplicationController> controllerRef;
        private final CopyOnWriteArrayList<Contact> candidates;
        private final String taskName = "SearchContactTask";
        private Comparator secondComparator;
        private Comparator firstComparator;
        private Comparator thirdComparator;
        private Comparator fourthComparator;
        private SearchResultListener resultListener;
        private long startTime;

        private String keyword;
        private int contactCount;

        public SearchContactTask(ApplicationController app) {
            controllerRef = new WeakReference<>(app);
            candidates = new CopyOnWriteArrayList<>();
        }

        @Override
        protected ArrayList<Contact> doInBackground(String... params) {
            startTime = System.currentTimeMillis();
            contactCount = 0;
            ArrayList<Contact> result = new ArrayList<>();
            // The keyword reported to the listener may be replaced by the one SearchUtils returns,
            // and only Contact items from the results are kept. A collected application or an
            // empty candidate list gives an empty result.
            keyword = params[0];
            if (AppUtils.isReferenceAlive(controllerRef) && AppUtils.isNotEmptyList(candidates)) {
                contactCount = candidates.size();
                SearchResult searchResult = SearchUtils.searchContacts(controllerRef.get(), keyword,
                        candidates, secondComparator, firstComparator, fourthComparator, thirdComparator);
                if (searchResult != null) {
                    keyword = searchResult.getKeyword();
                    if (AppUtils.isNotEmptyList(searchResult.getResults())) {
                        for (Object item : searchResult.getResults()) {
                            if (item instanceof Contact) {
                                result.add((Contact) item);
                            }
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> result) {
            if (resultListener != null) {
                resultListener.onResult(keyword, result);
            }
        }

        public void setThirdComparator(Comparator thirdComparator) {
            this.thirdComparator = thirdComparator;
        }

        public void setSecondComparator(Comparator secondComparator) {
            this.secondComparator = secondComparator;
        }

        public void setFourthComparator(Comparator fourthComparator) {
            this.fourthComparator = fourthComparator;
        }

        public void setFirstComparator(Comparator firstComparator) {
            this.firstComparator = firstComparator;
        }

        public void addContacts(ArrayList<Contact> contacts) {
            if (candidates != null && contacts != null) {
                candidates.addAll(contacts);
            }
        }

        public void setResultListener(SearchResultListener listener) {
            this.resultListener = listener;
        }

        @Override
        protected void onPreExecute() {
            if (resultListener != null) resultListener.onSearchStart();
        }
    }

    /**
     * Creates the group on a background thread with the picked numbers, minus the own number. The
     * group name is the trimmed input, or the default name when the input is blank.
     */
    private class CreateGroupTask
            extends AsyncTask<ArrayList<String>, Void, PacketInfo> {
        private final String title = resources
                .getString(R.string.title_create_group);

        @Override
        protected PacketInfo doInBackground(ArrayList<String>... params) {
            ArrayList<String> listNumber = params[0];
            listNumber.remove(ownNumber);
            String groupName = groupNameInput.getText().toString().trim().length() > 0 ? groupNameInput
                    .getText().toString().trim() : resources
                    .getString(R.string.group_name_default);
            PacketInfo packetInfo = groupManager.createGroup(groupName,
                    listNumber);

            return packetInfo;
        }

        @Override
        protected void onPostExecute(PacketInfo info) {
            activity.dismissProgress();
            if (info != null) {
                int code = info.getStatus();
                // Only status 200 hands the new thread to the host. Other codes show a mapped
                // error dialog, and a null result only dismisses the progress.
                if (code == 200) {
                    ThreadModel threadModel = (ThreadModel) info.getPayload();
                    if (listener != null)
                        listener.onBroadcastCreated(threadModel);
                } else {
                    int resErrorId = ErrorMessages.getErrorStringRes(code);
                    activity.showDialogMessage(resources
                            .getString(resErrorId), title);
                }
            }
            super.onPostExecute(info);
        }

        @Override
        protected void onPreExecute() {
            activity.showMessageDialog(title,
                    resources.getString(R.string.processing));
            super.onPreExecute();
        }

    }

    /**
     * Adds members to a group where the user is admin. A successful reply that still carries names
     * goes to showEncryptGroupDialog instead of reporting the members as added.
     */
    private class InviteMembersTask
            extends AsyncTask<Void, Void, PacketInfo> {
        private final String title = resources
                .getString(R.string.title_activity_choose_number);
        ThreadModel thread;
        ArrayList<String> listNumber;

        public InviteMembersTask(ArrayList<String> list,
                                 ThreadModel threadModel) {
            listNumber = list;
            thread = threadModel;
        }

        @Override
        protected PacketInfo doInBackground(Void... params) {
            PacketInfo packetInfo = groupManager.inviteMembers(listNumber, thread);
            return packetInfo;
        }

        @Override
        protected void onPostExecute(PacketInfo result) {
            activity.dismissProgress();
            if (result != null) {
                int code = result.getStatus();
                if (code == 200) {
                    if (result.getNames() != null && !result.getNames().isEmpty()) {
                        showEncryptGroupDialog(result.getNames(), thread);
                    } else {
                        if (listener != null) {
                            listener.onMembersAdded(thread);
                        }
                    }
                } else {
                    int resErrorId = ErrorMessages.getErrorStringRes(code);
                    activity.showDialogMessage(resources.getString(resErrorId), title);
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            activity.showMessageDialog(title,
                    resources.getString(R.string.processing));
            super.onPreExecute();
        }

    }

    /**
     * Runs the admin change for the picked numbers, with makeAdmin choosing which title is shown.
     * onDoneClick always passes true.
     */
    private class MakeAdminTask extends AsyncTask<Void, Void, PacketInfo> {
        private String title = "";
        private String waitingMessage = ChooseNumberFragment2.this.getString(R.string.msg_waiting);
        private ThreadModel thread;
        private ArrayList<String> numbers;
        private boolean makeAdmin;

        public MakeAdminTask(ThreadModel thread, ArrayList<String> numbers, boolean makeAdmin) {
            if (makeAdmin) {
                title = ChooseNumberFragment2.this.getString(R.string.title_make_admin_groupchat);
            } else {
                title = ChooseNumberFragment2.this.getString(R.string.title_make_member_groupchat);
            }
            this.makeAdmin = makeAdmin;
            this.numbers = numbers;
            this.thread = thread;
        }

        @Override
        protected PacketInfo doInBackground(Void... params) {
            activity.setLocalConfig(R.string.ga_category_message_setting, R.string.leave_group, R.string.leave_group);
            PacketInfo packetInfo = app.getMessageManager().createAdminGroupFromList(numbers, thread, makeAdmin);
            return packetInfo;
        }

        @Override
        protected void onPostExecute(PacketInfo result) {
            // Any status other than 200 shows an error. Leaving the group is started only on
            // success.
            int code = result.getStatus();
            if (code != 200) {
                activity.dismissProgress();
                int resErrorId = ErrorMessages.getErrorStringRes(code);
                activity.showDialogMessage(ChooseNumberFragment2.this.getString(resErrorId), title);
            } else {
                // On status 200, the progress dialog stays open and LeaveGroupTask runs next; that
                // task dismisses it.
                new LeaveGroupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, thread);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            activity.showMessageDialog(title, waitingMessage);
            super.onPreExecute();
        }
    }

    /**
     * Leaves the thread's group. Statuses 200, 404, 415 and 416 all take the success path: a leave
     * notification is posted, media is set inactive, the key manager is reset when present, and
     * the screen closes.
     */
    private class LeaveGroupTask extends AsyncTask<ThreadModel, Void, PacketInfo> {
        private ThreadModel thread;
        private String title = resources.getString(R.string.title_leave_groupchat);
        private String waitingMessage = resources.getString(R.string.msg_waiting);

        @Override
        protected PacketInfo doInBackground(ThreadModel... params) {
            thread = params[0];
            PacketInfo packetInfo;
            activity.setLocalConfig(R.string.ga_category_message_setting, R.string.leave_group, R.string.leave_group);
            packetInfo = groupManager.leaveGroup(thread);
            return packetInfo;
        }

        @Override
        protected void onPostExecute(PacketInfo result) {
            activity.dismissProgress();
            int code = result.getStatus();
            if (code == 200 || code == 404
                    || code == 415 || code == 416) {
                String mySelf = app.getAccountManager().getOwnNumber();
                String content = resources.getString(R.string.msg_noti_leave);
                Date date = new Date();
                // The notification is built with the own number as sender and the current time.
                groupManager.sendNotificationMessage(app, thread, "packetId-leave-" + 111, thread.getThreadCode(),
                        mySelf, content, CallMessageHandler.ChatEventType.leave, date.getTime(), null, GroupAction.leave.name());
                app.getMediaManager().setActive(false);
                if (thread.getKeyManager() != null) {
                    thread.initKeyManager("");
                    groupManager.saveThreadInBackground(thread);
                    groupManager.notifyMediaDetailUpdated(thread);
                }
                activity.onBackPressed();
            } else {
                int resErrorId = ErrorMessages.getErrorStringRes(code);
                activity.showDialogMessage(resources.getString(resErrorId), title);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Runs after onCreateView, so saved values replace those readArguments took from the arguments
     * for the rest of the fragment's life.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            threadId = savedInstanceState.getInt("thread_id");
            actionType = savedInstanceState.getInt("action_type");
            memberNumbers = savedInstanceState.getStringArrayList("list_member");
            checkedNumbers = savedInstanceState.getStringArrayList("list_checked");
            replyMessage = (ChatMessage2) savedInstanceState.getSerializable("reeng_message");
            roomId = savedInstanceState.getString("data_room_id");
            deeplinkCampaign = savedInstanceState.getString("deeplink_campaign");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        LogHelper.logDebug(tag, "onAttach :");
        // The host must be a ChooseContactActivity that also implements ChooseNumberListener,
        // otherwise attaching throws.
        this.activity = (ChooseContactActivity) activity;
        resources = this.activity.getResources();
        try {
            listener = (ChooseNumberListener) activity;
        } catch (ClassCastException e) {
            LogHelper.logInfo(tag, "ClassCastException", e);
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choose_number,
                container, false);
        // Order matters: arguments set app and actionType, which initViews and setupAdapters read,
        // and the views must exist before listeners, the title and the prefix link are set up.
        readArguments();
        initViews(rootView, container, inflater);
        setupAdapters();
        bindAllEvents();
        phoneUtil = app.getPhoneNumberUtil();
        setupTitle();
        setupPrefixChangeLink();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The loaders set checked and hidden flags directly on Contact objects from the contact
        // manager. Those flags are cleared here on selected or disabled contacts, so they do not
        // stay set after this screen.
        if (contacts != null) {
            for (Contact contact : contacts) {
                if (contact.isSelected() || contact.isDisabled()) {
                    contact.setChecked(false);
                    contact.setHidden(false);
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        EventDispatcher.getInstance().removeLoadListener(this);
        app.getMessageManager().removeCallback(this);
        EventDispatcher.getInstance().removeContactListener(this);
        EventDispatcher.getInstance().removeMiscListener(this);
        // Dropping the handler stops onDataLoaded from loading while paused, and both tasks are
        // cancelled so their results never reach the views.
        handler = null;
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    @Override
    public void onResume() {
        handler = new Handler();
        EventDispatcher.getInstance().addLoadListener(this);
        EventDispatcher.getInstance().addMiscListener(this);
        // If the application's data is not ready, only the spinner is shown, and onDataLoaded
        // starts the load later.
        if (app.isDataReady()) {
            EventDispatcher.getInstance().addContactListener(this);
            app.getMessageManager().addConversationListener(this);
            startLoadTask();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setEnabled(true);
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("thread_id", threadId);
        outState.putInt("action_type", actionType);
        outState.putStringArrayList("list_member", memberNumbers);
        outState.putStringArrayList("list_checked", checkedNumbers);
        outState.putSerializable("reeng_message", replyMessage);
        outState.putString("data_room_id", roomId);
        outState.putString("deeplink_campaign", deeplinkCampaign);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Both outcomes of a room invite simply tell the host that inviting is done.
     */
    private InviteManager.RoomInviteListener inviteListener = new InviteManager.RoomInviteListener() {
        @Override
        public void onInviteSuccess() {
            if (listener != null) {
                listener.onInviteDone();
            }
        }

        @Override
        public void onInviteFailure() {
            if (listener != null) {
                listener.onInviteDone();
            }
        }
    };

    /**
     * Implemented by the host activity, as onAttach enforces; it receives the outcome of the done
     * actions.
     */
    public interface ChooseNumberListener {
        void onSingleNumberSelected(ArrayList<String> list);

        void onMembersAdded(ThreadModel thread);

        void onBroadcastCreated(ThreadModel thread);

        void onInviteDone();
    }
}
