/*
 * Lets the user pick an invite target, either a loaded contact or typed text, asks the server
 * which data packages can be sent to that target, and sends the invite once the user confirms.
 * onCreateView binds the views, then onActivityCreated wires the adapters and listeners and calls
 * loadContacts, which chains into loadSuggestedUsers. Typing runs searchInvitees over the loaded
 * contacts, and choosing a result runs checkInvitable. Tapping a returned package opens a
 * confirmation dialog that calls the invite API. Three shared flags, searchEnabled, suggestEnabled
 * and inviteMode, decide whether text edits start searches, which panel is visible and what the
 * clear button does.
 */
package app.invite;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseRecyclerAdapter;
import app.dialog.Callback2;
import app.dialog.DialogConfirm;
import app.helper.ContactManager;
import app.helper.KeyboardUtils;
import app.helper.MoneyFormatter;
import app.holder.BaseFragment;
import app.listener.ContactActionListener;
import app.listener.ContactsLoadCallback;
import app.message.ContactBusiness;
import app.search.SearchUtils;
import app.util3.AppUtils;
import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.module.melrotor.activity.DataChallengeActivity;
import com.jalrolix.mocha35.R;

import contacts.GetAllContactsTask;
import contacts.SearchContactsTask;

import java.util.ArrayList;

import melrotor.adapter.InviteContactAdapter;
import melrotor.adapter.SuggestDataAdapter;
import melrotor.adapter.SuggestUserAdapter;
import melrotor.api.DataCallback;
import melrotor.api.MelroTorApi;
import app.response.CommissionItem;
import app.response.SearchResult;

public class InviteDataChallengeFragment extends BaseFragment implements ContactActionListener {
    /**
     * While false, text changes neither update keyword nor start a search. It is cleared when a
     * target is chosen and set again on a failed or errored check, or when the clear button is
     * used in invite mode.
     */
    private boolean searchEnabled = true;
    /**
     * Lets a late loadSuggestedUsers response show the suggested-user panel. It is turned off as
     * soon as a search or check starts so that panel cannot cover their results, and
     * resetSuggestions turns it back on.
     */
    private boolean suggestEnabled = true;
    /**
     * True while the field holds text or a check has succeeded. It makes the clear button wipe the
     * field instead of switching the keyboard type.
     */
    private boolean inviteMode = false;

    /**
     * Trimmed copy of the field text, updated only while searchEnabled is true.
     */
    private String keyword = "";
    private ApplicationController appController;
    private ArrayList<Contact> contacts;
    private ArrayList<Contact> suggestedUsers;
    private ArrayList<CommissionItem> suggestedData;
    /**
     * This is the same list object handed to searchAdapter in onActivityCreated, so it is cleared
     * and refilled in place rather than replaced before each notifyDataSetChanged.
     */
    private ArrayList<Object> searchResults;
    /**
     * Holds either a Contact or the typed String being invited, or null. It drives the read-only
     * text shown after a successful check and the number sent by invite.
     */
    private Object selectedItem;
    private InviteContactAdapter searchAdapter;
    private SuggestUserAdapter suggestUserAdapter;
    private SuggestDataAdapter suggestDataAdapter;
    private SearchContactsTask inviteSearchTask;
    private EditText searchEdit;
    private GetAllContactsTask contactSearchTask;
    private TextView titleView;
    private ImageView clearButton;
    private ProgressBar loadingView;
    private TextView messageView;
    private RecyclerView recyclerView;
    private View suggestUserLayout;
    private RecyclerView suggestUserRecycler;
    private View suggestDataLayout;
    private RecyclerView suggestDataRecycler;

    /**
     * Clears the listener first so this fragment's callbacks are detached, then cancels with
     * interrupt and drops the reference so a new task can be started.
     */
    private void cancelContactSearch() {
        if (contactSearchTask != null) {
            contactSearchTask.setListener(null);
            contactSearchTask.cancel(true);
            contactSearchTask = null;
        }
    }

    private void cancelInviteSearch() {
        if (inviteSearchTask != null) {
            inviteSearchTask.setListener(null);
            inviteSearchTask.cancel(true);
            inviteSearchTask = null;
        }
    }

    /**
     * Uses the hosting DataChallengeActivity's loader when there is one. Otherwise it builds a new
     * MelroTorApi on every call.
     */
    private MelroTorApi getDataChallengeApi() {
        if (activity instanceof DataChallengeActivity)
            return ((DataChallengeActivity) activity).getLoader();
        else
            return new MelroTorApi();
    }

    /**
     * Replaces any running contact load with a new one. The task runs on the thread-pool executor,
     * so it is not queued behind other AsyncTasks. Once contacts arrive, the key the task reports
     * is passed on to loadSuggestedUsers.
     */
    private void loadContacts() {
        cancelContactSearch();
        contactSearchTask = new GetAllContactsTask(ApplicationController.getInstance());
        contactSearchTask.setListener(new ContactsLoadCallback() {
            @Override
            public void onRequestStart() {
                // The field stays disabled while contacts load, so no search can run against a
                // half-filled list.
                if (loadingView != null)
                    loadingView.setVisibility(View.VISIBLE);
                if (searchEdit != null)
                    searchEdit.setEnabled(false);
            }

            @Override
            public void onContactsLoaded(ArrayList<Contact> contacts, String key) {
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
                if (searchEdit != null)
                    searchEdit.setEnabled(true);
                // The task can finish after the fragment is detached, so results are only stored
                // and chained while it is still added.
                if (activity != null && isAdded()) {
                    if (InviteDataChallengeFragment.this.contacts == null)
                        InviteDataChallengeFragment.this.contacts = new ArrayList<>();
                    // New contacts are appended to the existing list, not swapped in, so
                    // references already held elsewhere stay valid.
                    if (AppUtils.isNotEmptyList(contacts))
                        InviteDataChallengeFragment.this.contacts.addAll(contacts);
                    loadSuggestedUsers(key);
                }
            }

        });
        contactSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks the server for data packages for the chosen target. On success the fragment enters
     * invite mode, locks the field as a read-only label of the selection, and shows either the
     * package list or a no-data message. On failure search is re-enabled and the callback's first
     * string is shown as an alert.
     */
    private void checkInvitable(String keyword) {
        // Stops a pending suggested-user response from reopening its panel over the package
        // results.
        suggestEnabled = false;
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
        if (messageView != null)
            messageView.setVisibility(View.GONE);
        if (suggestDataLayout != null)
            suggestDataLayout.setVisibility(View.GONE);
        getDataChallengeApi().getDataPackages(keyword, new DataCallback<SearchResult>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResult(String keySearch, SearchResult result) throws Exception {
                if (result.isSuccess()) {
                    inviteMode = true;
                    if (titleView != null)
                        titleView.setText(R.string.send_invite_to_friend);
                    if (clearButton != null && isAdded())
                        clearButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_clear_search));
                    if (searchEdit != null) {
                        // With the cursor hidden and touch focus off, the field acts as a label.
                        // The clear button in invite mode undoes both.
                        searchEdit.setCursorVisible(false);
                        searchEdit.setFocusableInTouchMode(false);
                        // searchEnabled is already false here because the click handlers clear it,
                        // so this setText does not start a new search from the text watcher.
                        if (selectedItem instanceof Contact)
                            searchEdit.setText(((Contact) selectedItem).getName()
                                    + "(" + ((Contact) selectedItem).getPhoneNumber() + ")");
                        else if (selectedItem instanceof String)
                            searchEdit.setText((String) selectedItem);
                    }
                    // An empty but successful result keeps invite mode and shows only the no-data
                    // message.
                    if (AppUtils.isListEmpty(result.getItems())) {
                        if (messageView != null) {
                            messageView.setVisibility(View.VISIBLE);
                            messageView.setText(R.string.no_data);
                        }
                    } else {
                        // Refilled in place because suggestDataAdapter was given this list object.
                        if (suggestedData == null)
                            suggestedData = new ArrayList();
                        else
                            suggestedData.clear();
                        suggestedData.addAll(result.getItems());
                        if (suggestDataAdapter != null)
                            suggestDataAdapter.notifyDataSetChanged();
                        if (suggestDataLayout != null)
                            suggestDataLayout.setVisibility(View.VISIBLE);
                        if (suggestUserLayout != null)
                            suggestUserLayout.setVisibility(View.GONE);
                        if (recyclerView != null)
                            recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // Failure path: search is unlocked again so the user can pick another target,
                    // but inviteMode and the field's locked state are left as they were.
                    searchEnabled = true;
                    if (searchEdit != null)
                        searchEdit.setEnabled(true);
                    if (activity != null)
                        activity.showToastAlert(keySearch);
                }
            }

            // Re-enables the field once the request finishes. On success the field is still
            // non-focusable, so it stays read-only.
            @Override
            public void onComplete() {
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
                if (searchEdit != null)
                    searchEdit.setEnabled(true);
            }

            @Override
            public void onError(String error) {
                // Only restores searchEnabled and shows a generic error. The spinner and the field
                // state are left to onComplete.
                searchEnabled = true;
                if (activity != null)
                    activity.showToastOnUi(R.string.e601_error_but_undefined);
            }

        });
    }

    /**
     * Asks the server for a list of MSISDNs and keeps only those that match a local contact after
     * normalization. For example, three numbers where one is blank and one is not in the address
     * book give one suggestion. The panel appears only if suggestEnabled is still true, so typing
     * or choosing a target first keeps it hidden. Errors are ignored and leave no suggestions.
     */
    private void loadSuggestedUsers(String keyword) {
        getDataChallengeApi().getMsisdnList(keyword, new DataCallback<ArrayList<String>>() {
            @Override
            public void onResult(String key, ArrayList<String> result) throws Exception {
                if (AppUtils.isNotEmptyList(result)) {
                    ContactBusiness contactBusiness = ApplicationController.getInstance().getContactManager();
                    if (suggestedUsers == null)
                        suggestedUsers = new ArrayList();
                    else
                        suggestedUsers.clear();
                    // The list is cleared before the loop, so each response fully replaces the
                    // previous suggestions rather than adding to them.
                    for (String msisdn : result) {
                        if (AppUtils.isNotBlank(msisdn)) {
                            Contact contact = contactBusiness.getPhoneNumberByNumber(ContactManager.getInstance().getNormalizedNumber(appController, msisdn));
                            if (contact != null)
                                suggestedUsers.add(contact);
                        }
                    }
                    if (suggestUserAdapter != null)
                        suggestUserAdapter.notifyDataSetChanged();
                    // Suggestions that arrive after a search or check has started are stored and
                    // the adapter is refreshed, but the panel stays hidden.
                    if (suggestEnabled && !suggestedUsers.isEmpty()) {
                        if (messageView != null)
                            messageView.setVisibility(View.GONE);
                        if (suggestUserLayout != null)
                            suggestUserLayout.setVisibility(View.VISIBLE);
                        if (suggestDataLayout != null)
                            suggestDataLayout.setVisibility(View.GONE);
                        if (recyclerView != null)
                            recyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(String error) {
            }

        });
    }

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static InviteDataChallengeFragment newInstance() {
        Bundle args = new Bundle();
        InviteDataChallengeFragment fragment = new InviteDataChallengeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Searches the contacts loaded so far on a background task. Only the latest keyword's task is
     * kept, because starting a new one cancels the previous task. Phone and name matches are
     * ordered with the reverse comparators from SearchUtils.
     */
    private void searchInvitees(String keyword) {
        suggestEnabled = false;
        cancelInviteSearch();
        inviteSearchTask = new SearchContactsTask(appController);
        inviteSearchTask.setContacts(contacts);
        inviteSearchTask.setPhoneComparator(SearchUtils.getReverseStringComparator());
        inviteSearchTask.setKeyComparator(SearchUtils.getReverseNameComparator());
        inviteSearchTask.setListener(new app.listener.DataCallback() {
            @Override
            public void onDataLoaded(String keySearch, ArrayList<Object> data) {
                if (searchResults == null)
                    searchResults = new ArrayList<>();
                else
                    searchResults.clear();
                if (AppUtils.isNotEmptyList(data))
                    searchResults.addAll(data);
                if (searchAdapter != null)
                    searchAdapter.notifyDataSetChanged();
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
                // An empty result shows the no-results message with the searched key, for example
                // "ann" with no matches, and hides the list. Otherwise the list is shown and the
                // message is hidden.
                if (searchResults.isEmpty()) {
                    if (messageView != null && isAdded()) {
                        messageView.setVisibility(View.VISIBLE);
                        messageView.setText(getString(R.string.no_results_found_contact, keySearch));
                    }
                    if (recyclerView != null)
                        recyclerView.setVisibility(View.GONE);
                } else {
                    if (messageView != null)
                        messageView.setVisibility(View.GONE);
                    if (recyclerView != null)
                        recyclerView.setVisibility(View.VISIBLE);
                }
            }

            // Shows the spinner and hides every panel, including the message.
            @Override
            public void onNoData() {
                if (loadingView != null)
                    loadingView.setVisibility(View.VISIBLE);
                if (messageView != null)
                    messageView.setVisibility(View.GONE);
                if (suggestUserLayout != null)
                    suggestUserLayout.setVisibility(View.GONE);
                if (suggestDataLayout != null)
                    suggestDataLayout.setVisibility(View.GONE);
                if (recyclerView != null)
                    recyclerView.setVisibility(View.GONE);
            }

        });
        // The keyword is passed as the task parameter, while the contact list was set on the task
        // above.
        inviteSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyword);
    }

    /**
     * Returns the screen to its idle state. The suggested-user panel reappears only if suggestions
     * were already loaded.
     */
    private void resetSuggestions() {
        suggestEnabled = true;
        if (suggestDataLayout != null)
            suggestDataLayout.setVisibility(View.GONE);
        if (recyclerView != null)
            recyclerView.setVisibility(View.GONE);
        if (suggestUserLayout != null)
            suggestUserLayout.setVisibility(AppUtils.isNotEmptyList(suggestedUsers) ? View.VISIBLE : View.GONE);
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
        if (messageView != null)
            messageView.setVisibility(View.GONE);
    }

    /**
     * Runs when a data package is tapped. It needs a selected target and builds a confirmation
     * whose message names the target, the package and its formatted amount. The same conditions
     * are checked again in the positive callback, because the activity or selection can change
     * while the dialog is open.
     */
    @Override
    public void onItemClick(final CommissionItem item) {
        if (activity != null && !activity.isFinishing() && isAdded() && selectedItem != null && item != null) {
            DialogConfirm dialog = new DialogConfirm(activity, true);
            dialog.setTitleText(activity.getString(R.string.confirm));
            String message = "";
            String contactName = "";
            // A contact shows as "Name(number)" and its number is sent to invite; a typed string
            // is used for both.
            if (selectedItem instanceof Contact) {
                Contact contact = (Contact) selectedItem;
                message = contact.getName() + "(" + contact.getPhoneNumber() + ")";
                contactName = contact.getPhoneNumber();
            } else if (selectedItem instanceof String)
                message = contactName = (String) selectedItem;
            // HTML is enabled on the dialog, so this formatted string is shown as markup.
            dialog.setMessageText(activity.getString(R.string.msg_invite_data_challenge, message, item.getDataPackage(), MoneyFormatter.formatMoney(item.getAmount())));
            dialog.setHtmlEnabled(true);
            dialog.setNegativeText(activity.getString(R.string.cancel));
            dialog.setPositiveText(activity.getString(R.string.send_to_invite));
            // Copied into a final local so the anonymous callback can use it.
            final String finalContactName = contactName;
            dialog.setPositiveCallback(new Callback2<Object>() {
                @Override
                public void onResult(Object result) {
                    if (activity != null && !activity.isFinishing() && isAdded() && selectedItem != null && item != null) {
                        activity.showProgress("", R.string.processing);
                        // Sends the invite. Both result and error dismiss the progress dialog and
                        // show the returned text as an alert.
                        getDataChallengeApi().invite(finalContactName, item.getDataPackage(), new melrotor.api.DataCallback() {
                            @Override
                            public void onResult(String key, Object result) throws Exception {
                                if (activity != null){
                                    activity.dismissProgress();
                                    activity.showToastAlert(key);
                                }
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onError(String error) {
                                if (activity != null) {
                                    activity.dismissProgress();
                                    activity.showToastAlert(error);
                                }
                            }

                        });
                    }
                }

            });

            dialog.show();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_inviting_data_challenge;
    }

    /**
     * Called when the typed text itself is chosen as the target. A null name only clears
     * selectedItem. Otherwise search is locked before checkInvitable runs, so the later setText
     * does not start a search.
     */
    @Override
    public void onSearchText(String name) {
        selectedItem = name;
        if (name != null) {
            searchEnabled = false;
            if (searchEdit != null)
                searchEdit.setEnabled(false);
            checkInvitable(name);
        }
    }

    /**
     * Same as onSearchText, but the contact's phone number is sent to the check while the whole
     * Contact is kept as selectedItem.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onContactClick(Contact contact) {
        selectedItem = contact;
        if (contact != null) {
            searchEnabled = false;
            if (searchEdit != null)
                searchEdit.setEnabled(false);
            checkInvitable(contact.getPhoneNumber());
        }
    }

    /**
     * The view fields were bound in onCreateView, so the adapters and listeners can be attached
     * here. loadContacts runs last so its callbacks find the adapters already set up.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appController = ApplicationController.getInstance();
        KeyboardUtils.setupKeyboardHiding(titleView, activity);
        KeyboardUtils.setupKeyboardHiding(recyclerView, activity);
        KeyboardUtils.setupKeyboardHiding(suggestDataLayout, activity);
        KeyboardUtils.setupKeyboardHiding(suggestUserLayout, activity);
        // Each backing list is created only if absent, so data kept in the fields is reused when
        // this runs again.
        if (searchResults == null)
            searchResults = new ArrayList<>();
        searchAdapter = new InviteContactAdapter(activity);
        searchAdapter.setListener(this);
        searchAdapter.setItems(searchResults);
        BaseRecyclerAdapter.setupVerticalRecyclerDefaultDivider(activity, recyclerView, null, searchAdapter, false);

        if (suggestedData == null)
            suggestedData = new ArrayList<>();
        suggestDataAdapter = new SuggestDataAdapter(activity);
        suggestDataAdapter.setListener(this);
        suggestDataAdapter.setItems(suggestedData);
        BaseRecyclerAdapter.setupVerticalRecyclerDefaultDivider(activity, suggestDataRecycler, null, suggestDataAdapter, false);
        if (suggestedUsers == null)
            suggestedUsers = new ArrayList<>();
        suggestUserAdapter = new SuggestUserAdapter(activity);
        suggestUserAdapter.setListener(this);
        suggestUserAdapter.setItems(suggestedUsers);
        BaseRecyclerAdapter.setupVerticalRecyclerDefaultDivider(activity, suggestUserRecycler, null, suggestUserAdapter, false);
        // The same button has two roles: it clears the selection in invite mode and switches the
        // keyboard type otherwise.
        if (clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setText("") with searchEnabled true goes through afterTextChanged's empty
                    // branch. That clears selectedItem, leaves invite mode, restores the dial pad
                    // icon and calls resetSuggestions.
                    if (inviteMode) {
                        searchEnabled = true;
                        if (searchEdit != null) {
                            searchEdit.setCursorVisible(true);
                            searchEdit.setFocusableInTouchMode(true);
                            searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                            searchEdit.setText("");
                        }
                    } else {
                        // toggles between text and dial pad input
                        if (searchEdit != null) {
                            // Reading back the input type decides the next one, so repeated taps
                            // alternate between TYPE_CLASS_PHONE and TYPE_CLASS_TEXT.
                            if (searchEdit.getInputType() == InputType.TYPE_CLASS_PHONE)
                                searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                            else
                                searchEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                            KeyboardUtils.showKeyboard(activity, searchEdit);
                        }
                    }
                }
            });
        }

        if (searchEdit != null) {
            searchEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning false keeps the platform's default handling of the action after
                    // the keyboard is hidden.
                    if (actionId == EditorInfo.IME_ACTION_DONE && activity != null)
                        activity.hideKeyboardDelayed();
                    return false;
                }
            });
            searchEdit.addTextChangedListener(new TextWatcher() {
                // The keyword last processed by afterTextChanged. It stops a repeat search when an
                // edit leaves the trimmed keyword unchanged; for example, "ann" becoming "ann "
                // still trims to "ann".
                String tmpKeyword;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // While search is locked, programmatic text changes such as the "Name(number)"
                    // label leave keyword untouched.
                    if (searchEnabled) {
                        if (TextUtils.isEmpty(s))
                            keyword = "";
                        else
                            keyword = s.toString().trim();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    LogHelper.logVerbose(tag, "afterTextChanged keySearch= '" + keyword + "', " +
                            "oldKeySearch= '" + tmpKeyword + "'");
                    if (searchEnabled) {
                        if (titleView != null)
                            titleView.setText(R.string.find_friend_to_invite);
                        // An empty keyword resets the screen to idle, and any non-empty one that
                        // differs from the last starts searchInvitees.
                        if (TextUtils.isEmpty(keyword)) {
                            selectedItem = null;
                            inviteMode = false;
                            if (clearButton != null)
                                clearButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_dialpad));
                            resetSuggestions();
                        } else {
                            inviteMode = true;
                            if (clearButton != null)
                                clearButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_clear_search));
                            if (!keyword.equals(tmpKeyword))
                                searchInvitees(keyword);
                        }
                    }
                    // Updated even while search is locked, so the comparison always uses the
                    // latest keyword seen.
                    tmpKeyword = keyword;
                }
            });
        }
        loadContacts();
    }

    /**
     * Looks up all view references once the base class returns a view. If the view is null they
     * stay null, and every use in this class checks for null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            titleView = (TextView) view.findViewById(R.id.tv_title_invite);
            searchEdit = (EditText) view.findViewById(R.id.edit_search);
            clearButton = (ImageView) view.findViewById(R.id.button_clear);
            loadingView = (ProgressBar) view.findViewById(R.id.loading_view);
            messageView = (TextView) view.findViewById(R.id.tv_message);
            recyclerView = (RecyclerView) view.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
            suggestUserLayout = view.findViewById(R.id.layout_suggest_user);
            suggestUserRecycler = (RecyclerView) view.findViewById(R.id.recycler_suggest_user);
            suggestDataLayout = view.findViewById(R.id.layout_suggest_data);
            suggestDataRecycler = (RecyclerView) view.findViewById(R.id.recycler_suggest_data);
        }
        return view;
    }

    /**
     * Returns a fixed name for this fragment.
     */
    @Override
    public String getFragmentName() {
        return "InviteDataChallengeFragment";
    }

}
