/*
 * Hosts searching inside one message thread. The thread id comes from saved state or the intent,
 * and the thread and its message-id list are loaded from MessageManager; the activity finishes if
 * the thread is not found. A results fragment is shown first. Picking a result adds a detail
 * fragment and hides the search button, and back removes that fragment and shows the button again
 * before it would finish. The activity is also the results fragment's listener, opening
 * ContactDetailActivity or MessageDetailActivity for contact, stranger and thread actions.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.message.MessageManager;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import app.chat2.SearchMessageDetailFragment;
import app.chat2.SearchMessageResultsFragment;

import app.helper.PopupManager;

import java.util.ArrayList;

import app.util3.LogHelper;

public class SearchMessageActivity extends BaseSlidingFragmentActivity implements
        SearchMessageResultsFragment.SearchResultListener {
    public static final String TAG = "SearchMessageActivity";
    private ApplicationController appController;
    private MessageManager messageManager;

    /**
     * threadType is copied from the loaded thread and passed to the results fragment.
     */
    private int threadMessageId, threadType;
    private ThreadModel threadMessage;

    private SearchMessageDetailFragment searchFragment;
    private SearchMessageResultsFragment resultFragment;
    /**
     * The same list object is handed to both fragments and is cleared in onDestroy.
     */
    private ArrayList<Integer> listIdMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.logVerbose(TAG, " onCreate ... ");
        setStatusBarTheme(true);
        this.setContentView(R.layout.activity_detail);
        View tollBar = findViewById(R.id.tool_bar);
        setToolBar(tollBar);
        LayoutInflater inflater = getLayoutInflater();
        View viewToolBar = inflater.inflate(R.layout.ab_search_message, null);
        setCustomViewToolBar(viewToolBar);

        appController = (ApplicationController) getApplication();
        messageManager = appController.getMessageManager();

        // Saved state takes priority, so the same thread is reopened after recreation. It pairs
        // with onSaveInstanceState.
        if (savedInstanceState != null) {
            threadMessageId = savedInstanceState.getInt("thread_message_id");
        } else {
            Intent intent = getIntent();
            if (intent == null) {
                finish();
                return;
            }
            // A missing extra gives -1. If the lookup then returns no thread, the activity
            // finishes below.
            threadMessageId = intent.getIntExtra("thread_message_id", -1);
        }
        // The id list is fetched before the null check, so it is loaded even when the activity
        // then finishes.
        listIdMessage = messageManager.getThreadIdList(threadMessageId);
        threadMessage = messageManager.getThreadById(threadMessageId);
        if (threadMessage == null) {
            finish();
            return;
        }
        threadType = threadMessage.getThreadType();
        setupToolbar();

        showResults(threadMessageId);
        onEmptyEvent(TAG);
    }

    private void setupToolbar() {
        View toolBarView = getToolBar();
        if (toolBarView == null) {
            return;
        }
        TextView mTvwTitle = toolBarView.findViewById(R.id.ab_title);
        // The title and both buttons are set up only once a thread is loaded.
        if (mTvwTitle != null && threadMessage != null) {
            mTvwTitle.setText(threadMessage.getThreadName());
        }
        ImageView mImgSearch = toolBarView.findViewById(R.id.ab_search_btn);
        if (mImgSearch != null && threadMessage != null) {
            mImgSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The search button reopens the search dialog of the current results fragment,
                    // if one exists.
                    if (resultFragment != null) {
                        resultFragment.showSearchDialog(false);
                    }
                }
            });
        }
        ImageView mImgBack = toolBarView.findViewById(R.id.ab_back_btn);
        if (mImgBack != null && threadMessage != null) {
            mImgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * The search button is hidden while details are shown. The fragment reference is kept so
     * onBackPressed can remove it.
     */
    private void searchMessages(final String keyword, ChatMessage2 message) {
        setSearchButtonVisible(false);
        searchFragment = SearchMessageDetailFragment.newInstance(threadMessageId,
                threadMessage.getThreadType(), keyword, message, listIdMessage);
        addFragmentAnimated(searchFragment, R.id.fragment_container, false,
                false);
    }

    /**
     * Shows the search button and adds the results fragment, with this activity as its listener.
     */
    private void showResults(int threadId) {
        setSearchButtonVisible(true);
        resultFragment = SearchMessageResultsFragment.newInstance(threadId,
                threadType, this, listIdMessage);
        addFragmentAnimated(resultFragment, R.id.fragment_container, false,
                false);
    }

    @Override
    public void onSearchResultClick(String keyword, ChatMessage2 message) {
        searchMessages(keyword, message);
    }

    void setSearchButtonVisible(boolean visible) {
        View toolBarView = getToolBar();
        if (toolBarView != null) {
            ImageView searchButton = toolBarView.findViewById(R.id.ab_search_btn);
            if (searchButton != null) {
                searchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onThreadSelected(ThreadModel chatModel) {

    }

    @Override
    public void onNewChat(String number) {
        // A number without a chat room is first added as a non-contact, named by the number
        // itself, before its detail screen opens by number.
        if (appController.getContactManager().findChatRoom(number) == null) {
            Contact contact = new Contact(number, number);
            appController.getContactManager().addNonContact(contact, false);
        }
        Intent contactIntent = new Intent(appController, ContactDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("CONTACT_DETAIL_TYPE", 1);
        bundle.putString("number", number);
        contactIntent.putExtras(bundle);
        startIntent(contactIntent, true);
    }

    @Override
    public void openFriendProfile(String userId) {
        // Uses the same detail type as onNewChat but passes a user id under number_id instead of a
        // number.
        Intent contactIntent = new Intent(appController, ContactDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("CONTACT_DETAIL_TYPE", 1);
        bundle.putString("number_id", userId);
        contactIntent.putExtras(bundle);
        startIntent(contactIntent, true);
    }

    @Override
    public void openStrangerChat(StrangerChatInfo info, String numberPhoneOther, String myNumber) {
        Intent contactIntent = new Intent(appController, ContactDetailActivity.class);
        Bundle bundle = new Bundle();
        // With stranger info the screen gets type 3 and the info's phone, avatar and token.
        // Without it, type 4 gets my number, the other number and "1" under lc_avatar.
        if (info != null) {
            bundle.putInt("CONTACT_DETAIL_TYPE", 3);
            bundle.putString("name", info.getPhone());
            bundle.putString("STRANGER_PHONE_NUMBER", info.getAvatar());
            bundle.putString("lc_avatar", info.getToken());

        } else {
            bundle.putInt("CONTACT_DETAIL_TYPE", 4);
            bundle.putString("name", myNumber);
            bundle.putString("STRANGER_PHONE_NUMBER", numberPhoneOther);
            bundle.putString("lc_avatar", "1");
        }
        contactIntent.putExtras(bundle);
        startIntent(contactIntent, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. For request 26 the returned data is tagged with
        // action_type 26 and passed back to this activity's caller before finishing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 26:
                data.putExtra("action_type", 26);
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the detail fragment and restores the search button. Only when no
        // detail fragment is shown does it finish.
        if (searchFragment != null) {
            removeFragment(searchFragment);
            searchFragment = null;
            setSearchButtonVisible(true);
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any open popups are dismissed when the configuration changes.
        PopupManager.getInstance().dismissAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Clears the id list that was shared with the fragments, along with the fragment
        // references.
        searchFragment = null;
        resultFragment = null;
        if (listIdMessage != null) {
            listIdMessage.clear();
        }
        super.onDestroy();
        LogHelper.logDebug(TAG, "on Destroy");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The thread id is written before super, so the activity reopens on the same thread.
        outState.putInt("thread_message_id", threadMessageId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void openThread(int thread_id, int messageId, String searchKeyWord) {
        // Opens the thread at the given message, with the search keyword passed in the ab_status
        // extra.
        Intent intent = new Intent(getApplicationContext(), MessageDetailActivity.class);
        intent.putExtra("ab_status", searchKeyWord);
        intent.putExtra("thread_id", thread_id);
        intent.putExtra("id", messageId);
        startIntent(intent, true);
    }
}
