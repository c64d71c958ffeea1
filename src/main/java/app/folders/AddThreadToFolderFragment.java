/*
 * Lets the user build a new folder of conversations or edit an existing one. It lists threads and
 * registered contacts, filters them by a typed name or number, and keeps a horizontal strip of the
 * chosen entries above the list. onCreateView posts loadContacts to a private HandlerThread, which
 * builds allItems and the folder's current members and then posts back to the UI thread to show
 * them. Each keystroke in the search box cancels the pending SearchTask and schedules a new one on
 * that same thread after 500 ms; the task posts its ranked results back to the list adapter. Taps
 * on either list move ResponseItems between selectedItems, selectedNew and selectedExisting, and
 * updateSaveButton uses those lists and the name field to decide whether Save is enabled.
 */
package app.folders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.message.ContactBusiness;
import app.message.MessageManager;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ThreadMessages;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import app.search.SearchUtils;

import adapter.ThreadFolderAdapter;
import adapter.ThreadSelectAdapter;

import app.util3.AppUtils;

import app.callbacks.ItemUpdateListener;
import app.callbacks.ThreadActions;
import app.callbacks.ThreadListener;

import data.packages.ResponseItem;

import app.helper.MoneyFormatter;
import app.helper.ContactManager;

/**
 * Acts as the click listener for the clear, cancel and save buttons. It is also the result
 * adapter's ItemUpdateListener, so row taps arrive in onUpdate. As a touch listener it tracks
 * whether an edit field was touched last, so touches elsewhere can hide the keyboard.
 */
public class AddThreadToFolderFragment extends Fragment
        implements View.OnClickListener, ItemUpdateListener, View.OnTouchListener {
    /**
     * Matches three forms: a run of ten digits, three-three-four digit groups joined by hyphens,
     * or a bracketed three-digit group followed by three digits, an optional hyphen and four
     * digits. It is compiled once when the class loads.
     */
    private static final Pattern PHONE_PATTERN =
            Pattern.compile(
                    "\\d{10}|"
                            + "(?:\\d{3}-){2}\\d{4}|"
                            + "\\(\\d{3}\\)\\d{3}-?\\d{4}");
    private RecyclerView resultList;
    private RecyclerView selectedList;
    private AppCompatTextView titleView;
    private AppCompatEditText searchEdit;
    private AppCompatEditText nameEdit;
    private View clearNameButton;
    private View clearSearchButton;
    private View emptyView;
    private View progressView;
    private View selectedContainer;
    private AppCompatTextView saveButton;
    private AppCompatTextView lengthLabel;
    private ThreadFolderAdapter resultAdapter;
    private ThreadSelectAdapter selectedAdapter;
    /**
     * Read from the "folder_id" argument in onCreate. The value is -1 when the argument is absent,
     * and any negative value takes the create path; every branch on folderId >= 0 is the edit
     * path.
     */
    private int folderId;
    /**
     * Holds the most recently scheduled search, so the next keystroke or onDestroyView can flag it
     * cancelled and pull it from the handler queue.
     */
    private SearchTask searchTask;
    private BaseSlidingFragmentActivity activity;
    private MessageManager threadManager;
    private ApplicationController appController;
    /**
     * Comes from SearchUtils in onCreate. It orders the word parts of a name before they are
     * matched against the query tokens.
     */
    private Comparator phoneOrder;
    /**
     * Comes from SearchUtils in onCreate. It orders the query tokens in searchByName when there is
     * more than one.
     */
    private Comparator tokenOrder;
    /**
     * Casts each value to ThreadModel and compares latest message times, newest first; this
     * comparator does not handle Contact values.
     */
    private Comparator dateOrder;
    /**
     * Delegates to compareByName, so it works for both ThreadModel and Contact values; it is used
     * for the contact and number tiers.
     */
    private Comparator<ResponseItem> nameOrder;
    /**
     * Set by loadContacts only in edit mode. Its name seeds the name field and its items seed the
     * selected strip; updateSaveButton compares the typed name against it.
     */
    private ThreadMessages folder;
    /**
     * Single background thread that runs loadContacts and every SearchTask one at a time, in the
     * order they were posted.
     */
    private HandlerThread searchThread;
    private Handler searchHandler;
    private Runnable loadRunnable;
    /**
     * Set to the folder's item count when editing; nothing else in this class reads it.
     */
    private int selectedCount = 0;
    /**
     * Pixel height of the selected strip, read after it has been laid out. The value 0 means it
     * was never measured, which onUpdate takes to mean the strip was never expanded.
     */
    private int selectedHeight = 0;
    /**
     * Entries shown in the strip, in the order they were picked. The same list object is handed to
     * the strip adapter through setThreads, so removals here must be followed by a notify call on
     * that adapter.
     */
    private List<ResponseItem> selectedItems;
    /**
     * Folder members (expanded entries) that the user has unselected, which makes this the list of
     * removals to save. Reselecting one of them takes it back out of this list.
     */
    private List<ResponseItem> selectedExisting;
    /**
     * Entries that were not in the folder and are currently selected, which makes this the list of
     * additions to save.
     */
    private List<ResponseItem> selectedNew;
    /**
     * Holds all threads first, newest first, followed by the contacts that have no one-to-one
     * thread. It is built on the search thread and serves as both the unfiltered list and the
     * input to every search.
     */
    private List<ResponseItem> allItems;
    /**
     * True after the last touch landed on one of the two edit fields. The next touch anywhere else
     * hides the keyboard once and clears the flag.
     */
    private boolean searchFocused;

    // slide the selected strip in or out by moving the result list down or up
    private void animateSearchPanel(boolean expand) {
        // The strip is made visible even when collapsing, so it stays drawn while the list slides
        // up over it. It is hidden only in onAnimationEnd.
        selectedContainer.setVisibility(View.VISIBLE);

        final ConstraintLayout.LayoutParams containerParams =
                (ConstraintLayout.LayoutParams) selectedContainer.getLayoutParams();
        final ConstraintLayout.LayoutParams resultParams =
                (ConstraintLayout.LayoutParams) resultList.getLayoutParams();

        // The ratio runs from 0 to 1 when expanding and from 1 to 0 when collapsing. Only the
        // result list's top margin moves; the strip itself is not resized.
        ValueAnimator valueAnimator =
                ValueAnimator.ofFloat(expand ? 0.0f : 1.0f, expand ? 1.0f : 0.0f);
        valueAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float expand_ratio = (Float) valueAnimator.getAnimatedValue();

                        // The margin is the strip height scaled by the ratio, plus a fixed 5 dp.
                        // For example, a selectedHeight of 120 px at ratio 0.5 gives 60 px plus
                        // dpToPx(5). If selectedHeight is still 0, every frame leaves the margin
                        // at just 5 dp.
                        int disp =
                                (int) ((float) selectedHeight * expand_ratio)
                                        + AppUtils.dpToPx(5.0f);
                        resultParams.topMargin = disp;
                        resultList.setLayoutParams(resultParams);
                    }
                });
        valueAnimator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        // INVISIBLE is used instead of GONE, so the strip keeps its layout space
                        // and its height can still be read the next time it expands.
                        if (!expand) {
                            selectedContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                });

        valueAnimator.setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.start();
    }

    // update the save button
    private void updateSaveButton() {
        // Both modes require a non-blank trimmed name. Edit mode also needs some change: either
        // the name differs from the folder name or at least one member was added or removed. For
        // example, name "Work" on a folder named "Work" with nadd 0 and nremove 0 disables Save,
        // while unselecting one member raises nremove to 1 and enables it. Create mode needs at
        // least one new entry.
        boolean isBtnDone =
                !(nameEdit.getText().toString().trim().isEmpty());

        int nadd = 0;
        if(selectedNew != null)
            nadd = selectedNew.size();

        int nremove = 0;
        if(selectedExisting != null)
            nremove = selectedExisting.size();

        // The trimmed name is compared with folder.getName() case-sensitively, so only changing
        // letter case also counts as a change.
        if (folderId >= 0) { // editing
            boolean unchanged = nameEdit.getText().toString().trim().equals(folder.getName())
                    && (nadd == 0) && (nremove == 0);
            isBtnDone = !unchanged && isBtnDone;
        } else {
            isBtnDone = (nadd > 0) && isBtnDone;
        }

        setSaveEnabled(isBtnDone);
    }

    private void startSearchThread() {
        // The thread and handler are created once; later calls find the handler set and reuse
        // both. The handler only defers to the base class, because all work arrives as posted
        // Runnables rather than messages.
        if (searchHandler == null) {
            searchThread = new HandlerThread("Search thread handle", 5);
            searchThread.start();
            searchHandler =
                    new Handler(searchThread.getLooper()) {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            super.handleMessage(msg);
                        }
                    };
        }
    }

    /**
     * Stores the id under "folder_id". Passing a negative id opens the fragment in create mode.
     */
    public static AddThreadToFolderFragment newInstance(int folderId) {
        Bundle args = new Bundle();
        args.putInt("folder_id", folderId);
        AddThreadToFolderFragment fragment = new AddThreadToFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void ensureSelectedAdapter() {
        // Builds the horizontal strip adapter lazily, and creates selectedItems at the same time
        // if loading has not already done so. The listener handles taps on entries in the strip,
        // and its position argument is an index into the strip, not into the result list.
        if(selectedAdapter == null) {
            if(selectedItems == null)
                selectedItems = new ArrayList<>();

            // add items
            selectedList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            selectedAdapter = new ThreadSelectAdapter(appController, new ItemUpdateListener() {
                @Override
                public void onUpdate(Object data, int position) {
                    // un-select the item
                    ResponseItem item = (ResponseItem) data;
                    // Clearing the flag alone does not redraw anything. Result rows that show an
                    // equal item are notified below so their check state updates.
                    item.selected = false;

                    LinearLayoutManager layoutManager = (LinearLayoutManager) resultList.getLayoutManager();
                    int firstItem = layoutManager.findFirstVisibleItemPosition();
                    int lastItem = layoutManager.findLastVisibleItemPosition();

                    // The rows checked are the visible range widened by five on each side and
                    // clamped to the adapter bounds. For example, visible rows 10 to 20 with 25
                    // items give rows 5 to 24. With an empty adapter, lastItem ends at -1 and the
                    // loop does not run.
                    firstItem -= 5;
                    if (firstItem < 0) firstItem = 0;
                    lastItem += 5;
                    if (lastItem >= resultAdapter.getItemCount())
                        lastItem = resultAdapter.getItemCount() - 1;
                    for (int i = firstItem; i <= lastItem; i++) {
                        ResponseItem otherItem = resultAdapter.getItems().get(i);
                        if (otherItem.equals(item)) {
                            resultAdapter.notifyItemChanged(i);
                        }
                    }

                    // remove the item from selected lists
                    selectedItems.remove(position);
                    // The strip index is removed directly, so position must still match
                    // selectedItems at the moment of the tap.
                    selectedAdapter.notifyItemRemoved(position);
                    // Collapsing when the last entry is removed lets the result list move back up
                    // under the strip.
                    if ((selectedItems == null) || (selectedItems.size() <= 0)) {
                        animateSearchPanel(false);
                    }

                    // An expanded entry was already in the folder, so unselecting it records a
                    // removal. Any other entry was an addition, so its add is withdrawn.
                    if (item.expanded) {
                        if (selectedExisting == null)
                            selectedExisting = new ArrayList<>();
                        selectedExisting.add(item);
                    } else {
                        if (selectedNew == null)
                            selectedNew = new ArrayList<>();
                        selectedNew.remove(item);
                    }

                    // Recomputed because the add and remove counts have just changed.
                    updateSaveButton();
                }
            });
            selectedAdapter.setThreads(selectedItems);
            selectedList.setAdapter(selectedAdapter);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icClearName:
                // Clearing the text fires nameWatcher, which resets the length label, hides this
                // button and disables Save.
                nameEdit.setText("");
                break;
            case R.id.icClearSearch:
                // Clearing the text fires searchWatcher, which cancels any pending search and
                // restores allItems.
                searchEdit.setText("");
                break;
            case R.id.tvCancel:
                // Cancel leaves the screen through the activity's back handling, the same path the
                // save callbacks use.
                activity.onBackPressed();
                break;
            case R.id.tvSave:
                // Edit mode sends the additions and removals separately; either list is still null
                // if no change of that kind was made. Create mode sends the whole selectedItems
                // list.
                if(folderId >= 0) {
                    threadManager.updateGroupInBackground(folder, nameEdit.getText().toString().trim(),
                            selectedNew, selectedExisting, new ThreadListener() {
                                // Finishing the screen is done through the activity rather than
                                // the fragment manager directly.
                                private void goBack() {
                                    activity.onBackPressed();
                                }

                                @Override
                                public void onThreadClick(ThreadMessages data) {
                                    ThreadActions.openThread(this, data);
                                }

                                @Override
                                public void onThreadLongClick(ThreadMessages data, int position) {
                                    ThreadActions.deleteThread(this, data, position);
                                }

                                @Override
                                public void onMembersAdded(ThreadMessages data, List people) {
                                    ThreadActions.setMembers(this, data, people);
                                }

                                @Override
                                public void onMembersRemoved(ThreadMessages data, List people) {
                                    ThreadActions.addMembers(this, data, people);
                                }

                                @Override
                                public void onThreadDelete(ThreadMessages data) {
                                    // In this listener only onThreadDelete leaves the screen. The
                                    // step is posted on the result list so it runs on the UI
                                    // thread, and it is skipped if the view is already gone. The
                                    // other callbacks pass the listener itself on to
                                    // ThreadActions.
                                    if (resultList != null) {
                                        resultList.post(() -> {
                                            goBack();
                                        });
                                    }
                                }

                                @Override
                                public void onThreadMute(ThreadMessages data) {
                                    ThreadActions.pinThread(this, data);
                                }

                                @Override
                                public void onMessagePin(ThreadMessages data, ThreadModel item, int position) {
                                    ThreadActions.muteThread(this, data, item, position);
                                }

                                @Override
                                public void onMessageDelete(ThreadMessages data, ThreadModel item, int position) {
                                    ThreadActions.removeMember(this, data, item, position);
                                }

                                @Override
                                public void onThreadsMerged(ThreadMessages data, ThreadMessages target, int threadId, int targetId) {
                                    ThreadActions.mergeThreads(this, data, target, threadId, targetId);
                                }

                                @Override
                                public void onMessageMove(ThreadMessages from, ThreadModel item, int position, int to) {
                                    ThreadActions.moveMessage(this, from, item, position, to);
                                }
                            });
                } else {
                    // new group
                    threadManager.updateGroupMembers(nameEdit.getText().toString().trim(),
                            selectedItems, new ThreadListener() {
                                // Same as in the edit listener: back handling goes through the
                                // hosting activity.
                                private void goBack() {
                                    activity.onBackPressed();
                                }

                                @Override
                                public void onThreadClick(ThreadMessages data) {
                                    ThreadActions.openThread(this, data);
                                }

                                @Override
                                public void onThreadLongClick(ThreadMessages data, int position) {
                                    ThreadActions.deleteThread(this, data, position);
                                }

                                @Override
                                public void onMembersAdded(ThreadMessages data, List people) {
                                    ThreadActions.setMembers(this, data, people);
                                }

                                @Override
                                public void onMembersRemoved(ThreadMessages data, List people) {
                                    ThreadActions.addMembers(this, data, people);
                                }

                                @Override
                                public void onThreadDelete(ThreadMessages data) {
                                    ThreadActions.unpinThread(this, data);
                                }

                                @Override
                                public void onThreadMute(ThreadMessages data) {
                                    // In this listener only onThreadMute leaves the screen, again
                                    // by posting onto the result list's UI queue.
                                    if (resultList != null) {
                                        resultList.post(() -> {
                                            goBack();
                                        });
                                    }
                                }

                                @Override
                                public void onMessagePin(ThreadMessages data, ThreadModel item, int position) {
                                    ThreadActions.muteThread(this, data, item, position);
                                }

                                @Override
                                public void onMessageDelete(ThreadMessages data, ThreadModel item, int position) {
                                    ThreadActions.removeMember(this, data, item, position);
                                }

                                @Override
                                public void onThreadsMerged(ThreadMessages data, ThreadMessages target, int threadId, int targetId) {
                                    ThreadActions.mergeThreads(this, data, target, threadId, targetId);
                                }

                                @Override
                                public void onMessageMove(ThreadMessages from, ThreadModel item, int position, int to) {
                                    ThreadActions.moveMessage(this, from, item, position, to);
                                }
                            });
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application controller supplies the message manager, the contact manager and the
        // account number used while loading.
        appController = ApplicationController.getInstance();
        threadManager = appController.getMessageManager();
        // The host activity must be a BaseSlidingFragmentActivity. It is used for back navigation,
        // hiding the keyboard and the window input mode.
        activity = (BaseSlidingFragmentActivity) getActivity();
        // getArguments() must be non-null, which newInstance guarantees.
        folderId = getArguments().getInt("folder_id", -1);

        // keep the layout from adjusting while the keyboard is shown
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // The comparators are created here, before onCreateView posts any loading or search work
        // that reads them.
        tokenOrder = SearchUtils.getReverseNameComparator();
        phoneOrder = SearchUtils.getReverseStringComparator();
        dateOrder =
                new Comparator<ResponseItem>() {
                    @Override
                    public int compare(ResponseItem s, ResponseItem o) {
                        // Casting to ThreadModel means a Contact value throws ClassCastException
                        // here. The sorts in the search methods catch that exception.
                        Long s1 = new Long(((ThreadModel) s.value).getLatestTimeOfMessage());
                        Long s2 = new Long(((ThreadModel) o.value).getLatestTimeOfMessage());
                        // Comparing s2 to s1 reverses the order. For example, times 100 and 200
                        // put the item with 200 first.
                        return s2.compareTo(s1);
                    }
                };
        nameOrder = (s, o) -> {
            return compareByName(s, o);
        };
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_thread_to_folder, container, false);
        resultList = v.findViewById(R.id.rvResult);
        selectedList = v.findViewById(R.id.rvSelected);
        selectedContainer = v.findViewById(R.id.viewSelected);
        titleView = v.findViewById(R.id.txtTitleToolbar);
        selectedList = v.findViewById(R.id.rvSelected);
        searchEdit = v.findViewById(R.id.edit_search);
        clearNameButton = v.findViewById(R.id.icClearName);
        clearSearchButton = v.findViewById(R.id.icClearSearch);
        lengthLabel = v.findViewById(R.id.tvLengthName);
        emptyView = v.findViewById(R.id.tvEmptySearch);
        progressView = v.findViewById(R.id.viewProgress);
        v.findViewById(R.id.tvCancel).setOnClickListener(this);
        clearSearchButton.setOnClickListener(this);
        clearNameButton.setOnClickListener(this);
        saveButton = v.findViewById(R.id.tvSave);
        // Disabled at first, because no name or selection exists yet.
        saveButton.setEnabled(false);

        nameEdit = v.findViewById(R.id.edtNameFolder);
        // The watcher keeps the length label, the clear button and the Save state in step with the
        // name text.
        nameEdit.addTextChangedListener(nameWatcher);

        searchEdit.addTextChangedListener(searchWatcher);

        resultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // initialize adapters
        resultAdapter = new ThreadFolderAdapter(appController, this);
        resultList.setAdapter(resultAdapter);

        // The handler must exist before the loading Runnable is posted to it.
        startSearchThread();
        loadRunnable =
                new Runnable() {
                    @Override
                    public void run() {
                        loadContactsAsync();
                    }
                };

        // Loading runs off the UI thread. loadContacts posts its view updates back to the UI
        // thread.
        searchHandler.post(loadRunnable);

        saveButton.setOnClickListener(this);
        setSaveEnabled(false);

        // Only edit mode replaces the toolbar title; create mode keeps the title set in the
        // layout.
        if (folderId >= 0) {
            titleView.setText(R.string.add_conversation);
        }

        // These listeners only track searchFocused; onTouch returns false, so scrolling and typing
        // continue as normal.
        resultList.setOnTouchListener(this);
        selectedList.setOnTouchListener(this);
        selectedContainer.setOnTouchListener(this);

        // A tap on the bare root view hides the keyboard if an edit field was touched last.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(searchFocused) {
                    activity.hideKeyboardDelayed();
                }
                searchFocused = false;
            }
        });
        nameEdit.setOnTouchListener(this);
        searchEdit.setOnTouchListener(this);

        return v;
    }

    /**
     * Runs on the search thread through loadRunnable and only forwards to loadContacts.
     */
    private void loadContactsAsync() {
        loadContacts();
    }

    private void loadContacts() {
        // This runs on the search thread, so the progress view is shown through a post to the UI
        // thread.
        progressView.post(() -> {
            showProgress();
        });

        final Pattern NUM_PATTERN = Pattern.compile("\\d");

        // convenience maps
        allItems = new ArrayList<>();
        // Maps display names of type-0 threads so the contact pass can drop any contact whose
        // phone number equals one of them. thread_map maps thread ids to their entries and exists
        // only in edit mode.
        Map all_threads = new HashMap<>();
        Map thread_map = (folderId >= 0) ? (new HashMap<>()) : null;

        // Every thread becomes an entry, whatever its type. The entries are sorted newest first
        // before any contacts are added, so dateOrder only sees ThreadModel values here.
        if ((threadManager.getThreads() != null) && (threadManager.getThreads().size() > 0)) {
            for (ThreadModel thread : threadManager.getThreads()) {
                if (thread.getThreadType() == 0) {
                    all_threads.put(thread.getDisplayName(), thread);
                }

                ResponseItem entry = new ResponseItem(thread, 2);
                allItems.add(entry);
                if (thread_map != null) {
                    thread_map.put(thread.getThreadId(), entry);
                }
            }

            if (!allItems.isEmpty()) {
                Collections.sort(allItems, dateOrder);
            }
        }

        // contacts that have no one-to-one thread yet, except the user's own number
        ContactBusiness contactManager = appController.getContactManager();

        if (contactManager.getRegisteredPhoneNumbers() != null
                && !contactManager.getRegisteredPhoneNumbers().isEmpty()) {
            List<ResponseItem> candidates = new ArrayList<>();

            for (Contact phone : contactManager.getRegisteredPhoneNumbers()) {
                // A contact is kept only if no type-0 thread has its number as display name and it
                // is not the signed-in user's own number.
                if ((all_threads.get(phone.getPhoneNumber()) == null) &&
                        (!phone.getPhoneNumber().equals(appController.getAccountManager().getUserNumber()))) {
                    candidates.add(new ResponseItem(phone, 4));
                }
            }

            if (!candidates.isEmpty()) {
                // sort by name
                Collections.sort(candidates, new Comparator<ResponseItem>() {
                    @Override
                    public int compare(ResponseItem s, ResponseItem o) {
                        String s1 = ((Contact) s.value).getSortName();
                        String s2 = ((Contact) o.value).getSortName();
                        return s1.compareTo(s2);
                    }
                });

                allItems.addAll(candidates);
            }
        }

        if (folderId >= 0) {
            // The folder is looked up on this thread; setting the name field is posted to the UI
            // thread.
            folder = threadManager.getGroupById(folderId);

            if (nameEdit != null)
                nameEdit.post(() -> { setFolderNameOnLoad(); });

            selectedCount = (folder.getItems() != null) ? folder.getItems().size() : 0;
            nameEdit.post(() -> { setFolderNameOnInit(); });

            if ((folder != null) && (folder.getItems() != null)) {
                if (selectedItems == null) {
                    selectedItems = new ArrayList<>();
                }

                // Folder threads are matched to the entries built above by thread id. Each match
                // is flagged expanded (an original member) and selected, then added to the strip
                // list. Folder threads missing from the manager's thread list are skipped.
                for (ThreadModel thread : folder.getItems()) {
                    ResponseItem item = (ResponseItem) thread_map.get(thread.getThreadId());
                    if(item != null) {
                        item.expanded = true;
                        item.selected = true;

                        selectedItems.add(item);
                    }
                }
            }
        }

        if (resultList != null) {
            // After a 300 ms delay, showSearchResults runs on the UI thread and fills the list and
            // the strip.
            resultList.postDelayed(() -> {
                showSearchResults();
            }, 300L);
        }
    }

    // show the progress view while loading
    private void showProgress() {
        // Hidden again by showSearchResults or updateResults.
        progressView.setVisibility(View.VISIBLE);
    }

    private void setFolderNameOnLoad() {
        nameEdit.setText(folder.getName());
    }

    private void setFolderNameOnInit() {
        nameEdit.setText(folder.getName());
    }

    private void setSaveEnabled(boolean enable) {
        // Only applies the state and colour; updateSaveButton is what decides the state.
        saveButton.setEnabled(enable);
        if(enable) {
            saveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.v5_main_color));
        } else {
            saveButton.setTextColor(Color.parseColor("#66FE3B30"));
        }
    }

    private void refreshSelectedList() {
        // The adapter must exist before its data is replaced.
        ensureSelectedAdapter();
        selectedAdapter.setThreads(selectedItems);
        selectedAdapter.notifyDataSetChanged();
        // The strip height is read in a later message and then the strip expands.
        selectedContainer.post(() -> {
            onSelectedLayoutReady();
        });
    }

    private void onSelectedLayoutReady() {
        // If the container has not been laid out yet, this reads 0 and the expansion then animates
        // only the 5 dp margin.
        selectedHeight = selectedContainer.getHeight();
        animateSearchPanel(true);
    }

    private void showSearchResults() {
        // The full list is shown only when no search has been started or the last one was
        // cancelled, so a query typed while loading is not overwritten by allItems.
        if((searchTask == null) || searchTask.cancelled) {
            // no text to search, so display contact list
            progressView.setVisibility(View.GONE);
            resultAdapter.setItems(allItems);
            resultAdapter.notifyDataSetChanged();
        }

        // Only edit mode starts with entries in the strip; those are the folder's current members.
        if (selectedItems != null && selectedItems.size() > 0) {
            selectedList.post(() -> {
                refreshSelectedList();
            });
        }
    }

    // callback when clicking an item in the result list
    @Override
    public void onUpdate(Object object, int position) {
        // position is an index into the result list. The strip adapter and selectedItems are
        // created first if needed.
        ensureSelectedAdapter();
        ResponseItem item = (ResponseItem) object;

        if (item.selected) {
            item.selected = false;
            resultAdapter.notifyItemChanged(position);

            // Scans from the end and removes only the first equal entry found, then stops.
            for(int i = selectedItems.size() - 1; i >= 0; i--) {
                ResponseItem selected = selectedItems.get(i);
                if(selected.equals(item)) {
                    selectedItems.remove(i);
                    selectedAdapter.notifyItemRemoved(i);

                    // An expanded entry was already in the folder, so unselecting it records a
                    // removal. A new entry just withdraws its addition.
                    if (item.expanded) {
                        // existing group members
                        if (selectedExisting == null)
                            selectedExisting = new ArrayList<>();
                        selectedExisting.add(item);
                    } else {
                        // new Conversation
                        if (selectedNew == null) {
                            selectedNew = new ArrayList<>();
                        }

                        selectedNew.remove(item);
                    }
                    break;
                }
            }
        } else {
            // record the selection action
            ensureSelectedAdapter();

            // The new entry is added to the end of the strip, so the insert notification uses the
            // last index.
            item.selected = true;
            resultAdapter.notifyItemChanged(position);
            selectedItems.add(item);
            selectedAdapter.notifyItemInserted(selectedItems.size() - 1);

            // Reselecting an original member undoes its earlier removal. Any other entry is
            // recorded as an addition.
            if (item.expanded) {
                if (selectedExisting != null) {
                    selectedExisting.remove(item);
                }
            } else {
                // new
                if (selectedNew == null) {
                    selectedNew = new ArrayList<>();
                }

                selectedNew.add(item);
            }
        }

        // Other rows within five of the visible range that hold an equal item are redrawn, while
        // the tapped row was already notified above. For example, visible rows 0 to 8 with 6 items
        // give rows 0 to 5.
        LinearLayoutManager layoutManager = (LinearLayoutManager) resultList.getLayoutManager();
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();

        firstItem -= 5;
        if(firstItem < 0) firstItem = 0;
        lastItem += 5;
        if(lastItem >= resultAdapter.getItemCount())
            lastItem = resultAdapter.getItemCount() - 1;
        for(int i = firstItem; i <= lastItem; i++) {
            ResponseItem otherItem = resultAdapter.getItems().get(i);
            if((i != position) && otherItem.equals(item)) {
                resultAdapter.notifyItemChanged(i);
            }
        }

        if((selectedItems != null) && (selectedItems.size() > 0)) {
            if(selectedContainer.getVisibility() != View.VISIBLE) {
                // A height of 0 means the strip was never measured, so the height is read in a
                // later message before expanding. Otherwise the strip expands at once.
                if(selectedHeight == 0) {
                    selectedContainer.post(() -> {
                        onSelectedLayoutReady();
                    });
                } else {
                    animateSearchPanel(true);
                }
            }
        } else {
            // If the strip was never measured it was never shown, so there is nothing to collapse.
            if(selectedHeight != 0)
                animateSearchPanel(false);
        }

        // Runs after every tap, because selectedNew or selectedExisting may have changed.
        updateSaveButton();
    }

    private static int compareByName(ResponseItem s1, ResponseItem s2) {
        // Threads use their thread name and contacts their name. Any other value type, or a null
        // name, compares as an empty string.
        String name1 = "", name2 = "";

        if (s1.value instanceof ThreadModel) {
            name1 = ((ThreadModel) s1.value).getThreadName();
        } else if (s1.value instanceof Contact) {
            name1 = ((Contact) s1.value).getName();
        }

        if (s2.value instanceof ThreadModel) {
            name2 = ((ThreadModel) s2.value).getThreadName();
        } else if (s2.value instanceof Contact) {
            name2 = ((Contact) s2.value).getName();
        }

        if (name1 == null) name1 = "";
        if (name2 == null) name2 = "";

        String compare_name1 = name1.trim().toLowerCase(Locale.US);
        String compare_name2 = name2.trim().toLowerCase(Locale.US);

        // Both names are trimmed and lowercased with the US locale before comparing. For example,
        // " anna" and "Anna" compare equal (0).
        return compare_name1.compareToIgnoreCase(compare_name2);
    }

    // a query of digits only (optionally after "+") searches by number,
    // any other query searches by thread and contact names
    private class SearchTask implements Runnable {
        /**
         * Replaced by its normalized form in run and again in searchByNumber. updateResults reads
         * this final form when deciding whether to show the empty view.
         */
        private String query;
        /**
         * Set from the UI thread. The search loops check it at the top of each item and return
         * early, and run checks it once before posting results.
         */
        boolean cancelled = false;

        public SearchTask(String query) {
            this.query = query;
        }

        private void searchByName(List<ResponseItem> results, List<ResponseItem> items) {
            // search threads and contacts by name
            if (AppUtils.isNotEmptyList(items)) {
                // Results go into four tiers, appended in this order: exact name, exact name
                // without accents, prefix or word-prefix matches on threads, and prefix or
                // word-prefix matches on contacts.
                ArrayList<ResponseItem> perfectMatch = new ArrayList<>();
                ArrayList<ResponseItem> perfectMatchNoAccent = new ArrayList<>();
                ArrayList<ResponseItem> partialMatch = new ArrayList<>();
                ArrayList<ResponseItem> phoneMatch = new ArrayList<>();

                // split the query into tokens
                String searchQueryLowerCase = MoneyFormatter.removeAccent(query);
                searchQueryLowerCase = searchQueryLowerCase.toLowerCase(Locale.US);
                searchQueryLowerCase = searchQueryLowerCase.trim();
                // Splits on every character outside ASCII letters and digits. For example, "le
                // van" gives ["le", "van"]. Doubled separators give empty tokens, which contains()
                // always accepts and the word-prefix loops skip.
                List<String> query_tokens = new ArrayList<>(Arrays.asList(searchQueryLowerCase.split("[^\\dA-Za-z]")));

                if (query_tokens.size() > 1) {
                    if (tokenOrder != null)
                        Collections.sort(query_tokens, tokenOrder);
                }

                // Records display names of type-0 threads that matched. A contact whose phone
                // number is in this map is left out, so the same person is not listed twice.
                Map found = new HashMap<String, Integer>();

                // filter out group names up front so we can skip names later
                ArrayList<ResponseItem> filtered_groups = new ArrayList<>();
                ArrayList<ResponseItem> filtered_contacts = new ArrayList<>();
                // First pass: a thread survives if its accent-free lowercase name contains the
                // whole query or every token.
                for (ResponseItem x : items) {
                    if (cancelled)
                        return;
                    if ((x == null) || !(x.value instanceof ThreadModel)) {
                        continue;
                    }
                    ThreadModel item = (ThreadModel) x.value;
                    String thread_name = MoneyFormatter.removeAccent(item.getThreadName());
                    thread_name = thread_name.toLowerCase(Locale.US);
                    thread_name = thread_name.trim();

                    if (thread_name.contains(searchQueryLowerCase)) {
                        filtered_groups.add(x);
                        continue;
                    }

                    boolean bFound = true;
                    for (String token : query_tokens) {
                        if (token == null)
                            continue;

                        if (!thread_name.contains(token)) {
                            bFound = false;
                            break;
                        }
                    }

                    if (bFound) {
                        filtered_groups.add(x);
                    }
                }

                // filter contacts with a phone number by name
                for (ResponseItem x : items) {
                    if (cancelled)
                        return;
                    if ((x == null) || !(x.value instanceof Contact)) {
                        continue;
                    }

                    Contact item = (Contact) x.value;

                    if (!AppUtils.isNotBlank(item.getPhoneNumber()))
                        continue;

                    String contact_name = MoneyFormatter.removeAccent(item.getName());
                    contact_name = contact_name.toLowerCase(Locale.US);
                    contact_name = contact_name.trim();

                    if (contact_name.contains(searchQueryLowerCase)) {
                        filtered_contacts.add(x);
                        continue;
                    }

                    boolean bFound = true;
                    for (String token : query_tokens) {
                        if (token == null)
                            continue;

                        if (!contact_name.contains(token)) {
                            bFound = false;
                            break;
                        }
                    }

                    if (bFound) {
                        filtered_contacts.add(x);
                        continue;
                    }
                }

                // Third pass ranks the surviving threads. The first tier that fits wins and the
                // loop moves on, so each thread lands in at most one tier.
                for (ResponseItem x : filtered_groups) {
                    if (cancelled)
                        return;

                    ThreadModel item = (ThreadModel) x.value;
                    String trimmed_name = item.getThreadName().trim();
                    String thread_name = trimmed_name.toLowerCase(Locale.US);
                    if (!AppUtils.isNotBlank(thread_name))
                        continue;

                    String stranger_phone = "";
                    if ((item.getThreadType() == 0) && AppUtils.isNotBlank(item.getDisplayName()))
                        stranger_phone = item.getDisplayName();

                    String name_remove_accent = MoneyFormatter.removeAccent(trimmed_name);
                    String name_remove_accent_lower = name_remove_accent.toLowerCase(Locale.US);

                    // find first the items that have a perfect match
                    if (thread_name.equalsIgnoreCase(query)) {
                        perfectMatch.add(x);

                        if (AppUtils.isNotBlank(stranger_phone)) {
                            found.put(stranger_phone, 1);
                        }
                        continue;
                    } else {
                        // check remove accent
                        if (name_remove_accent_lower.equalsIgnoreCase(
                                searchQueryLowerCase)) {
                            perfectMatchNoAccent.add(x);

                            if (AppUtils.isNotBlank(stranger_phone)) {
                                found.put(stranger_phone, 1);
                            }
                            continue;
                        }
                    }

                    if (thread_name.startsWith(query)) {
                        partialMatch.add(x);

                        if (AppUtils.isNotBlank(stranger_phone)) {
                            found.put(stranger_phone, 1);
                        }
                        continue;
                    } else {
                        if (name_remove_accent_lower.startsWith(searchQueryLowerCase)) {
                            partialMatch.add(x);

                            if (AppUtils.isNotBlank(stranger_phone)) {
                                found.put(stranger_phone, 1);
                            }
                            continue;
                        } else {
                            // split into words
                            List<String> parts = SearchUtils.splitByNonAlphanumeric(name_remove_accent);
                            boolean bSplitMatch = false;

                            int nparts = parts.size();
                            // Skipped when the name splits into a single part equal to the whole
                            // name, because the plain prefix test above already covered that case.
                            if ((nparts > 1) || ((nparts == 1) &&
                                    !name_remove_accent_lower.equalsIgnoreCase(parts.get(0)))) {

                                if ((phoneOrder != null) && (nparts > 1))
                                    Collections.sort(parts, phoneOrder);

                                for (String token : query_tokens) {
                                    if (!AppUtils.isNotBlank(token)) continue;

                                    bSplitMatch = false;
                                    for (String part : parts) {
                                        // A matched part is removed so two tokens cannot claim it.
                                        // For example, query "ng an" matches "ng van an", but "an
                                        // an" fails on "an van" because the second "an" finds no
                                        // part left. If every token is blank, bSplitMatch stays
                                        // false.
                                        if (!AppUtils.isNotBlank(part) || !part.startsWith(token)) {
                                            continue;
                                        }
                                        // found
                                        bSplitMatch = true;
                                        parts.remove(part);
                                        break;
                                    }

                                    if (!bSplitMatch)
                                        break;
                                }
                            }

                            if (bSplitMatch) {
                                partialMatch.add(x);

                                if (AppUtils.isNotBlank(stranger_phone)) {
                                    found.put(stranger_phone, 1);
                                }
                                continue;
                            } else {
                                // split camelcase
                                List<String> camel_parts = SearchUtils.splitCamelCaseWords(name_remove_accent);
                                bSplitMatch = false;

                                nparts = camel_parts.size();
                                if ((nparts > 1) || ((nparts == 1) &&
                                        !name_remove_accent_lower.equalsIgnoreCase(camel_parts.get(0)))) {

                                    if ((phoneOrder != null) && (nparts > 1))
                                        Collections.sort(camel_parts, phoneOrder);

                                    for (String token : query_tokens) {
                                        if (!AppUtils.isNotBlank(token)) continue;

                                        bSplitMatch = false;
                                        for (String part : camel_parts) {
                                            if (!AppUtils.isNotBlank(part) || !part.startsWith(token)) {
                                                continue;
                                            }
                                            // found
                                            bSplitMatch = true;
                                            camel_parts.remove(part);
                                            break;
                                        }

                                        if (!bSplitMatch)
                                            break;
                                    }
                                }

                                if (bSplitMatch) {
                                    partialMatch.add(x);

                                    if (AppUtils.isNotBlank(stranger_phone)) {
                                        found.put(stranger_phone, 1);
                                    }
                                    continue;
                                }
                            }
                        }
                    }
                }

                filtered_groups.clear();

                for (ResponseItem x : filtered_contacts) {
                    if (cancelled)
                        return;

                    Contact item = (Contact) x.value;

                    // if already found, skip
                    if (found.containsKey(item.getPhoneNumber()))
                        continue;

                    String trimmed_name = item.getName().trim();
                    String contact_name = trimmed_name.toLowerCase(Locale.US);

                    String name_remove_accent = MoneyFormatter.removeAccent(trimmed_name);
                    String name_remove_accent_lower = name_remove_accent.toLowerCase(Locale.US);

                    // find first the items that have a perfect match
                    if (contact_name.equalsIgnoreCase(query)) {
                        // Contacts use the same exact and accent-free exact tiers as threads.
                        perfectMatch.add(x);
                        continue;
                    } else {
                        // check remove accent
                        if (name_remove_accent_lower.equalsIgnoreCase(
                                searchQueryLowerCase)) {
                            perfectMatchNoAccent.add(x);
                            continue;
                        }
                    }

                    // Contact prefix and word-prefix matches go to phoneMatch, which is sorted by
                    // name and placed after the thread partial matches.
                    if (contact_name.startsWith(query)) {
                        phoneMatch.add(x);
                        continue;
                    } else {
                        if (name_remove_accent_lower.startsWith(searchQueryLowerCase)) {
                            phoneMatch.add(x);
                            continue;
                        } else {
                            // split into words
                            List<String> parts = SearchUtils.splitByNonAlphanumeric(name_remove_accent);
                            boolean bSplitMatch = false;

                            int nparts = parts.size();
                            if ((nparts > 1) || ((nparts == 1) &&
                                    !name_remove_accent_lower.equalsIgnoreCase(parts.get(0)))) {

                                if ((phoneOrder != null) && (nparts > 1))
                                    Collections.sort(parts, phoneOrder);

                                for (String token : query_tokens) {
                                    if (!AppUtils.isNotBlank(token)) continue;

                                    bSplitMatch = false;
                                    for (String part : parts) {
                                        if (!part.startsWith(token))
                                            continue;

                                        // found
                                        bSplitMatch = true;
                                        parts.remove(part);
                                        break;
                                    }

                                    if (!bSplitMatch)
                                        break;
                                }
                            }

                            if (bSplitMatch) {
                                phoneMatch.add(x);
                                continue;
                            } else {
                                // split camelcase
                                List<String> camel_parts = SearchUtils.splitCamelCaseWords(name_remove_accent);
                                bSplitMatch = false;

                                nparts = camel_parts.size();
                                if ((nparts > 1) || ((nparts == 1) &&
                                        !name_remove_accent_lower.equalsIgnoreCase(camel_parts.get(0)))) {

                                    if ((phoneOrder != null) && (nparts > 1))
                                        Collections.sort(camel_parts, phoneOrder);

                                    for (String token : query_tokens) {
                                        if (!AppUtils.isNotBlank(token)) continue;

                                        bSplitMatch = false;
                                        for (String part : camel_parts) {
                                            if (!part.startsWith(token))
                                                continue;

                                            // found
                                            bSplitMatch = true;
                                            camel_parts.remove(part);
                                            break;
                                        }

                                        if (!bSplitMatch)
                                            break;
                                    }
                                }

                                if (bSplitMatch) {
                                    phoneMatch.add(x);
                                    continue;
                                }
                            }
                        }
                    }
                }

                filtered_contacts.clear();
                // The working lists and the map are cleared once ranking is done; only results
                // carries the output.
                found.clear();

                // done matching, gather the results
                if (AppUtils.isNotEmptyList(perfectMatch)) {
                    // dateOrder casts to ThreadModel, so a tier holding Contact entries throws
                    // ClassCastException. The exception is caught and printed, and the list is
                    // then appended as it stands.
                    if (dateOrder != null) {
                        try {
                            Collections.sort(perfectMatch, dateOrder);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    results.addAll(perfectMatch);
                    perfectMatch.clear();
                }

                if (AppUtils.isNotEmptyList(perfectMatchNoAccent)) {
                    if (dateOrder != null) {
                        try {
                            Collections.sort(perfectMatch, dateOrder);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    results.addAll(perfectMatchNoAccent);
                    perfectMatchNoAccent.clear();
                }

                if (AppUtils.isNotEmptyList(partialMatch)) {
                    if (dateOrder != null) {
                        try {
                            Collections.sort(partialMatch, dateOrder);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    results.addAll(partialMatch);
                    partialMatch.clear();
                }

                if (AppUtils.isNotEmptyList(phoneMatch)) {
                    // nameOrder handles both value types, so the contact tier is sorted by display
                    // name.
                    if (nameOrder != null) {
                        try {
                            Collections.sort(phoneMatch, nameOrder);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    results.addAll(phoneMatch);
                    phoneMatch.clear();
                }
            }
        }

        private void searchByNumber(List<ResponseItem> results, List<ResponseItem> items) {
            // Number search ranks into six tiers: exact name, exact phone, name prefix, phone
            // prefix, phone contains, and group member id contains.
            final Map phoneMap = new HashMap<String, Integer>();

            if (AppUtils.isNotEmptyList(items)) {
                // look for numbers that start with the query and sort them
                ArrayList<ResponseItem> perfectMatch = new ArrayList<>();
                ArrayList<ResponseItem> perfectMatchName = new ArrayList<>();
                ArrayList<ResponseItem> partialMatch = new ArrayList<>();
                ArrayList<ResponseItem> partialNameMatch = new ArrayList<>();
                ArrayList<ResponseItem> aliasMatch = new ArrayList<>();
                ArrayList<ResponseItem> nameMatch = new ArrayList<>();

                ArrayList<ResponseItem> filtered_groups = new ArrayList<ResponseItem>();
                ArrayList<ResponseItem> filtered_contacts = new ArrayList<ResponseItem>();

                // The query is rewritten in place, and the formatted number replaces it only when
                // formatting returns a non-blank value.
                query = SearchUtils.normalizePhoneNumber(query);

                // use the formatted number when there is one
                String numberStr = ContactManager.getInstance().formatPhoneNumber(appController, query);
                if (AppUtils.isNotBlank(numberStr)) query = numberStr;

                // filter out threads up front
                for (ResponseItem x : items) {
                    if (cancelled)
                        return;
                    if ((x == null) || !(x.value instanceof ThreadModel)) {
                        continue;
                    }

                    ThreadModel thread = (ThreadModel) x.value;
                    String thread_name = thread.getThreadName();
                    if (thread_name == null) thread_name = "";
                    thread_name = thread_name.trim();

                    String stranger_phone = thread.getDisplayName();
                    if (stranger_phone == null) stranger_phone = "";

                    // Type-1 threads always pass this filter, so their member ids can be checked
                    // for an alias match later. Other threads need the query inside their name or
                    // display name.
                    if ((thread.getThreadType() == 1) ||
                            thread_name.contains(query) ||
                            stranger_phone.contains(query)) {
                        filtered_groups.add(x);
                    }
                }

                for (ResponseItem x : items) {
                    if (cancelled)
                        return;

                    if ((x == null) || !(x.value instanceof Contact)) {
                        continue;
                    }

                    Contact item = (Contact) x.value;
                    String contact_name = item.getName();
                    if (contact_name == null)
                        contact_name = "";

                    contact_name = contact_name.trim();
                    String phone = item.getPhoneNumber();
                    if (phone == null) phone = "";

                    // A contact with a phone number passes if its name or number contains the
                    // query.
                    if (AppUtils.isNotBlank(phone)
                            && (contact_name.contains(query) || phone.contains(query))) {
                        filtered_contacts.add(x);
                        continue;
                    }

                    // Applies only to a query starting with "+" and longer than three characters.
                    // A local number with a leading "0" is rebuilt with the prefix written here,
                    // so "0912345" becomes "+84912345". Any other number uses the contact's
                    // international form instead.
                    if (query.startsWith("+")) {
                        if (query.length() > 3) {
                            String alt_phone = "";
                            if (phone.startsWith("0")) {
                                // convert to international format
                                alt_phone = "+84" + phone.substring(1);
                            } else {
                                alt_phone = item.getInternationalNumber();
                            }

                            if (AppUtils.isNotBlank(alt_phone) && alt_phone.contains(query)) {
                                // A contact that matched only through its international form gets
                                // its trimmed name stored as its search name.
                                item.setSearchName(contact_name);
                                filtered_contacts.add(x);
                                continue;
                            }
                        }
                    }
                }

                // convenience map with canonical remote party
                Map currentThreads = new HashMap<String, Integer>();

                // currentThreads collects phone numbers of type-0 threads that matched. The
                // contact pass skips those numbers, so the same person is not listed twice.
                for (ResponseItem x : filtered_groups) {
                    if (cancelled)
                        return;

                    ThreadModel thread = (ThreadModel) x.value;
                    String thread_name = thread.getThreadName();
                    if (thread_name == null) thread_name = "";
                    thread_name = thread_name.trim();

                    // The first tier that fits wins. Phone-based tiers for threads apply only to
                    // type-0 threads that are not strangers.
                    int thread_type = thread.getThreadType();
                    String phone = thread.getDisplayName();
                    if (phone == null) phone = "";

                    // perfect match sort by timestamp
                    if (thread_name.equals(query)) {
                        perfectMatch.add(x);

                        if (thread_type == 0) {
                            if (AppUtils.isNotBlank(phone)) {
                                currentThreads.put(phone, 1);
                            }
                        }

                        continue;
                    }

                    if ((thread_type == 0) && !thread.isStranger() && phone.equals(query)) {
                        perfectMatchName.add(x);
                        currentThreads.put(phone, 1);
                        continue;
                    }

                    // partial match
                    if (thread_name.startsWith(query)) {
                        partialMatch.add(x);

                        if (thread_type == 0) {
                            if (AppUtils.isNotBlank(phone)) {
                                currentThreads.put(phone, 1);
                            }
                        }

                        continue;
                    }

                    if ((thread_type == 0) && !thread.isStranger() && phone.startsWith(query)) {
                        partialNameMatch.add(x);
                        currentThreads.put(phone, 1);
                        continue;
                    }

                    // intermediate
                    if ((thread_type == 0) && !thread.isStranger() && phone.contains(query)) {
                        nameMatch.add(x);
                        currentThreads.put(phone, 1);
                        continue;
                    }

                    // check if the alias will match
                    if (thread_type == 1) {
                        // Member ids are checked only for type-1 threads that matched no earlier
                        // tier; the first member id containing the query places the thread in
                        // aliasMatch.
                        for (String alias : thread.getMemberIds()) {
                            if (!AppUtils.isNotBlank(alias)) continue;

                            if (alias.contains(query)) {
                                aliasMatch.add(x);
                                break;
                            }
                        }
                    }
                }

                filtered_groups.clear();

                // Contacts are ranked into the same tiers by name equality, then phone equality,
                // then name prefix, phone prefix and phone contains. Contacts whose number already
                // matched through a thread are skipped.
                for (ResponseItem x : filtered_contacts) {
                    if (cancelled)
                        return;

                    Contact contact = (Contact) x.value;
                    String phone = contact.getPhoneNumber();
                    if (currentThreads.containsKey(phone))
                        continue;

                    String contact_name = contact.getName();
                    if (contact_name == null)
                        contact_name = "";
                    contact_name = contact_name.trim();

                    // perfect match
                    if (contact_name.equals(query)) {
                        perfectMatch.add(x);
                        phoneMap.put(phone, 1);
                        continue;
                    }
                    if (phone.equals(query)) {
                        perfectMatchName.add(x);
                        phoneMap.put(phone, 1);
                        continue;
                    }

                    // partial match
                    if (contact_name.startsWith(query)) {
                        partialMatch.add(x);
                        phoneMap.put(phone, 1);
                        continue;
                    }
                    if (phone.startsWith(query)) {
                        partialNameMatch.add(x);
                        phoneMap.put(phone, 1);
                        continue;
                    }

                    if (phone.contains(query)) {
                        nameMatch.add(x);
                        phoneMap.put(phone, 1);
                        continue;
                    }

                    // The international form is retried here, with the same rule as in the filter
                    // pass. A match goes to the phone-contains tier.
                    if (query.startsWith("+")) {
                        if (query.length() > 3) {
                            String alt_phone = "";
                            if (phone.startsWith("0")) {
                                // convert to international format
                                alt_phone = "+84" + phone.substring(1);
                            } else {
                                alt_phone = contact.getInternationalNumber();
                            }

                            if (AppUtils.isNotBlank(alt_phone) && alt_phone.contains(query)) {
                                nameMatch.add(x);
                                phoneMap.put(phone, 1);
                                continue;
                            }
                        }
                    }
                }

                currentThreads.clear();
                filtered_contacts.clear();

                // all done gather the results
                if (AppUtils.isNotEmptyList(perfectMatch)) {
                    // sort by Date newest lists
                    if (dateOrder != null) {
                        try {
                            Collections.sort(perfectMatch, dateOrder);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    results.addAll(perfectMatch);
                    perfectMatch.clear();
                }

                if (AppUtils.isNotEmptyList(perfectMatchName)) {
                    // sort by name
                    if (nameOrder != null) {
                        try {
                            Collections.sort(perfectMatchName, nameOrder);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    results.addAll(perfectMatchName);
                    perfectMatchName.clear();
                }

                if (AppUtils.isNotEmptyList(partialMatch)) {
                    // sort by name
                    if (nameOrder != null) {
                        try {
                            Collections.sort(partialMatch, nameOrder);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    results.addAll(partialMatch);
                    partialMatch.clear();
                }

                if (AppUtils.isNotEmptyList(partialNameMatch)) {
                    // sort by name
                    if (nameOrder != null) {
                        try {
                            Collections.sort(partialNameMatch, nameOrder);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    results.addAll(partialNameMatch);
                    partialNameMatch.clear();
                }

                if (AppUtils.isNotEmptyList(nameMatch)) {
                    // sort by name
                    if (nameOrder != null) {
                        try {
                            Collections.sort(nameMatch, nameOrder);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    results.addAll(nameMatch);
                    nameMatch.clear();
                }

                if (AppUtils.isNotEmptyList(aliasMatch)) {
                    if (dateOrder != null) {
                        try {
                            Collections.sort(aliasMatch, dateOrder);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    results.addAll(aliasMatch);
                    aliasMatch.clear();
                }
            }

            phoneMap.clear();
        }

        @Override
        public void run() {
            // do the search normalization method
            // 1. number filter starts with "+" or digits only
            // 2. name filter for letters
            query = MoneyFormatter.getInstance().normalizeText(query);
            // The query is trimmed and lowercased after normalization, so routing and every
            // comparison work on lowercase text.
            query = query.trim();
            query = query.toLowerCase(Locale.US);

            List<ResponseItem> results = new ArrayList<>();

            if ((allItems != null) && (allItems.size() > 0)) {
                // A leading "+" sends the query to number search only if the rest is all digits.
                // For example, "+8491" searches by number, while "+" alone or "+an" searches by
                // name.
                if (query.startsWith("+")) {
                    String alt_query = query.substring(1);

                    if (TextUtils.isEmpty(alt_query) || !TextUtils.isDigitsOnly(alt_query)) {
                        // name filter
                        searchByName(results, allItems);
                    } else {
                        // search by number
                        searchByNumber(results, allItems);
                    }
                } else if (TextUtils.isDigitsOnly(query)) {
                    // A query of plain digits, such as "0912", searches by number; anything else
                    // searches by name.
                    searchByNumber(results, allItems);
                } else {
                    // regular query
                    searchByName(results, allItems);
                }
            }

            // A search that was superseded before this point never reaches the UI. The flag is not
            // checked again inside the posted update.
            if (!cancelled && (resultList != null)) {
                resultList.post(() -> {
                    // update ui
                    updateResults(results);
                });
            }
        }

        // show the search results on the UI thread
        private void updateResults(List results) {
            // Runs on the UI thread. It hides the spinner that searchWatcher showed and replaces
            // the adapter's items with the results.
            progressView.setVisibility(View.GONE);

            resultAdapter.setItems(results);
            resultAdapter.notifyDataSetChanged();

            // show the empty view only for an empty result of a non-blank query
            if (results.isEmpty() && query.trim().length() != 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private TextWatcher nameWatcher =
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Shows the untrimmed character count out of 15. For example, "Work" shows
                    // "4/15". The watcher only reports the count and does not cut the text.
                    lengthLabel.setText(charSequence.length() + "/" + 15);
                    if (charSequence.length() > 0) {
                        clearNameButton.setVisibility(View.VISIBLE);
                    } else {
                        clearNameButton.setVisibility(View.GONE);
                    }

                    // Every edit re-checks Save, because the name is part of the rule.
                    updateSaveButton();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            };

    private TextWatcher searchWatcher =
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // The spinner appears at once and stays until updateResults hides it or the
                    // box is cleared.
                    if (!charSequence.toString().isEmpty()) {
                        clearSearchButton.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.VISIBLE);
                    } else {
                        clearSearchButton.setVisibility(View.GONE);
                        progressView.setVisibility(View.GONE);
                    }
                    emptyView.setVisibility(View.GONE);

                    // The old task is flagged so a running search stops at its next check, and it
                    // is removed from the queue so a pending one never starts.
                    if (searchTask != null) {
                        searchTask.cancelled = true;
                        searchHandler.removeCallbacks(searchTask);
                    }

                    // A blank query, even spaces only, shows allItems directly and starts no task.
                    if (charSequence.toString().trim().length() == 0) {
                        resultAdapter.setItems(allItems);
                        resultAdapter.notifyDataSetChanged();
                    } else {
                        searchTask = new SearchTask(charSequence.toString());
                        // Debounce: only text that stays unchanged for 500 ms is searched. For
                        // example, typing "a", "an" and "ann" quickly leaves only the "ann" task.
                        searchHandler.postDelayed(searchTask, 500L);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchThread != null) {
            // quit() discards anything still queued, so pending loads and searches are dropped.
            searchThread.quit();
        }

        // let the window resize for the keyboard again
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any search so it cannot post into a view that no longer exists.
        if (searchTask != null) {
            searchTask.cancelled = true;
            searchHandler.removeCallbacks(searchTask);
        }

        // The watchers are detached so later text changes on these views do not call back into
        // this fragment.
        nameEdit.removeTextChangedListener(nameWatcher);
        searchEdit.removeTextChangedListener(searchWatcher);

        // unset the state
        if(selectedItems != null) {
            // Clears the selected flag on the strip's entries when the view goes away.
            for (ResponseItem item : selectedItems) {
                item.selected = false;
            }
        }

        // show the group threads
        if((folder != null) && (folder.getItems() != null)) {
            // Clears the hidden flag on every thread of the loaded folder.
            for (ThreadModel thread : folder.getItems()) {
                thread.setHidden(false);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touching either edit field only marks focus. Touching any other watched view hides the
        // keyboard if an edit field was touched last.
        if((view.getId() == R.id.edtNameFolder) ||
                (view.getId() == R.id.edit_search)) {
            searchFocused = true;
        } else {
            if(searchFocused) {
                activity.hideKeyboardDelayed();
            }
            searchFocused = false;
        }

        // Returning false leaves the event unconsumed, so edit fields still take focus and lists
        // still scroll.
        return false;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
