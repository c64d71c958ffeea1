/*
 * Runs a combined search screen made of a text field, a list of saved search history, and a tabbed
 * pager of result pages, one per enabled content kind. initTabs builds the pages from account and
 * app settings and records the slot each page landed in. initListeners wires the field so that
 * each new trimmed keyword becomes a SearchFilter handed to the pager adapter, while an empty
 * field switches back to the history panel. The items list holds the history entry that
 * refreshHistory rebuilds and searchAdapter shows, and showHistory tracks which panel is up.
 * History callbacks reopen keywords, contacts or threads and save them back into history.
 */
package com.jalrolix.mocha.module.search.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.message.AppSettings;

import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.module.search.fragment.SearchAllSubmitFragment;
import com.jalrolix.mocha.module.search.fragment.SearchAllSuggestFragment;
import com.jalrolix.mocha35.R;

import app.search.adapter.SearchAllAdapter;
import app.search.adapter.SearchPagerAdapter;

import chat.callback.extended.GroupChatCallback;

import searchmodel.HistoryItem;
import searchmodel.KeywordHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.search.SearchUtils;

import adapter.BaseRecyclerAdapter;

import app.util3.ControllerHelper;
import app.util3.LogHelper;
import app.util3.AppUtils;

import app.helper.ActivityNavigator;
import app.helper.KeyboardUtils;
import app.helper.TopActivityChecker;

import filter.SearchFilter;

/**
 * Listens to its own pager, tabs and history adapter; the page and tab callbacks are left empty.
 */
public class SearchAllActivity extends BaseSlidingFragmentActivity implements
    ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener, GroupChatCallback {
  @BindView(R.id.layout_result)
  View viewResult;
  @BindView(R.id.tab_layout)
  TabLayout tabLayout;
  @BindView(R.id.view_pager)
  ViewPager viewPager;
  @BindView(R.id.edit_search)
  EditText editSearch;
  @BindView(R.id.button_back)
  View btnBack;
  @BindView(R.id.button_clear)
  View btnClear;
  @BindView(com.jalrolix.mocha35.R.id.recycler_view)
  RecyclerView recyclerView;
  @BindView(R.id.layout_no_history_search)
  View viewNoHistory;

  /**
   * Used as the tag for every debug log line in the text watcher.
   */
  private final String className = this.getClass().getSimpleName();
  private SearchPagerAdapter pagerAdapter;
  private SearchAllAdapter searchAdapter;
  private ApplicationController appController;
  private String keySearch;
  /**
   * Backs searchAdapter; refreshHistory keeps at most one KeywordHistory entry in it, at index 0.
   */
  private ArrayList<Object> items;
  private boolean showHistory = true;
  /**
   * Launch position from the intent, copied into every page's arguments and every search filter.
   */
  private int position;
  /**
   * Pager slots of the optional pages; each stays -1 when its page is not added, which
   * selectChatTab relies on.
   */
  private int chatTabIndex = -1;
  private int videoTabIndex = -1;
  private int channelTabIndex = -1;
  private int moviesTabIndex = -1;
  private int musicTabIndex = -1;
  private int newsTabIndex = -1;
  private int mvTabIndex = -1;
  private int tiinTabIndex = -1;
  /**
   * Stays false for the first 500 ms so focus changes during setup do not pop the keyboard early.
   */
  private boolean searchReady = false;

  @OnClick({R.id.button_back, R.id.button_clear})
  public void onClickView(View view) {
    // Briefly disables the tapped button so a quick double tap cannot run the action twice.
    SearchUtils.disableViewTemporarily(view);
    int id = view.getId();
    if (id == R.id.button_back) {
      onBackPressed();
    } else if (id == R.id.button_clear) {
      // Clearing the text also reaches the text watcher, which hides the clear button; history is
      // still shown directly here.
      editSearch.setText("");
      showHistoryOrEmpty();
      KeyboardUtils.showKeyboard(this, editSearch);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_all);
    // Binding must come before initTabs and initListeners, since both use the bound views.
    ButterKnife.bind(this);
    appController = (ApplicationController) getApplication();
    try {
      // getIntExtra returns 0 when the extra is absent, so position falls back to 0.
      position = getIntent().getIntExtra("POSITION", 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // initListeners must run before refreshHistory, because it creates the items list that
    // refreshHistory adds to.
    initTabs();
    initListeners();
    refreshHistory();
  }

  private void initTabs() {
    pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
    int tabIndex = 0;
    // Tab opened first, chosen from the screen that started the search
    int selectedTab = 0;

    Bundle suggestBundle = new Bundle();
    suggestBundle.putInt("POSITION", position);
    suggestBundle.putInt("TYPE", 1);
    SearchAllSuggestFragment.newInstance(suggestBundle);

    // The chat page is added only when the account has chat enabled.
    if (!appController.getAccountManager().isChatDisabled()) {
      // The count is read before addPage, so it is the slot this page is about to take.
      chatTabIndex = pagerAdapter.getCount();
      Bundle chatBundle = new Bundle();
      chatBundle.putInt("POSITION", position);
      chatBundle.putInt("TYPE", 2);
      SearchAllSubmitFragment chatFragment = SearchAllSubmitFragment.newInstance(chatBundle);
      // The last argument is the page id; setTabTitle maps it back to a slot through
      // findPositionById, for example id 2 for chat.
      pagerAdapter.addPage(chatFragment, getString(R.string.search_tab_chat), 2);
      tabIndex++;
    }

    AppSettings appSettings = appController.getSettingsManager();

    if (appSettings.isVideoEnabled()) {
      videoTabIndex = pagerAdapter.getCount();
      Bundle videoBundle = new Bundle();
      videoBundle.putInt("POSITION", position);
      videoBundle.putInt("TYPE", 3);
      SearchAllSubmitFragment videoFragment = SearchAllSubmitFragment.newInstance(videoBundle);
      pagerAdapter.addPage(videoFragment, getString(R.string.search_tab_video), 3);
      tabIndex++;
    }

    if (appSettings.isMovieEnabled()) {
      moviesTabIndex = pagerAdapter.getCount();
      Bundle videoBundle = new Bundle();
      videoBundle.putInt("POSITION", position);
      videoBundle.putInt("TYPE", 5);
      SearchAllSubmitFragment moviesFragment = SearchAllSubmitFragment.newInstance(videoBundle);
      pagerAdapter.addPage(moviesFragment, getString(R.string.search_tab_movies), 5);

      tabIndex++;
    }

    if (appSettings.isMusicEnabled()) {
      musicTabIndex = pagerAdapter.getCount();
      Bundle videoBundle = new Bundle();
      videoBundle.putInt("POSITION", position);
      videoBundle.putInt("TYPE", 6);
      SearchAllSubmitFragment musicFragment = SearchAllSubmitFragment.newInstance(videoBundle);
      pagerAdapter.addPage(musicFragment, getString(R.string.search_tab_music), 6);

      tabIndex++;
    }

    if (appSettings.isMusicEnabled()) {
      mvTabIndex = pagerAdapter.getCount();
      Bundle videoBundle = new Bundle();
      videoBundle.putInt("POSITION", position);
      videoBundle.putInt("TYPE", 8);
      SearchAllSubmitFragment musicFragment = SearchAllSubmitFragment.newInstance(videoBundle);
      pagerAdapter.addPage(musicFragment, getString(R.string.search_tab_mv), 8);

      tabIndex++;
    }

    if (appSettings.isVideoEnabled()) {
      channelTabIndex = pagerAdapter.getCount();
      Bundle videoBundle = new Bundle();
      videoBundle.putInt("POSITION", position);
      videoBundle.putInt("TYPE", 4);
      SearchAllSubmitFragment musicFragment = SearchAllSubmitFragment.newInstance(videoBundle);
      pagerAdapter.addPage(musicFragment, getString(R.string.search_tab_channel), 4);

      tabIndex++;
    }

    if (appSettings.isTiinEnabled()) {
      tiinTabIndex = pagerAdapter.getCount();
      Bundle videoBundle = new Bundle();
      videoBundle.putInt("POSITION", position);
      videoBundle.putInt("TYPE", 9);
      SearchAllSubmitFragment musicFragment = SearchAllSubmitFragment.newInstance(videoBundle);
      pagerAdapter.addPage(musicFragment, getString(R.string.tab_tiin), 9);

      tabIndex++;

      // Launching from position 268 opens the search on the tiin page.
      if (position == 268) {
        // selectedTab is tiin's own slot, as recorded before addPage.
        selectedTab = tiinTabIndex;
      }
    }

    if (appSettings.isNewsEnabled()) {
      newsTabIndex = pagerAdapter.getCount();
      Bundle videoBundle = new Bundle();
      videoBundle.putInt("POSITION", position);
      videoBundle.putInt("TYPE", 7);
      SearchAllSubmitFragment newsFragment = SearchAllSubmitFragment.newInstance(videoBundle);
      pagerAdapter.addPage(newsFragment, getString(R.string.search_tab_news), 7);

      tabIndex++;

      if (position == 240) {
        // This points one slot past the news page. News is the last tab, so when
        // every tab is enabled the value equals the page count and ViewPager clamps it to the last
        // page.
        selectedTab = tabIndex;
      }
    }
    // The adapter is set before setupWithViewPager so the tab strip is built from the adapter's
    // page titles.
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);

    pagerAdapter.notifyDataSetChanged();

    if (pagerAdapter != null) {
      int count = pagerAdapter.getCount();
      // Keeping every page within the offscreen limit stops ViewPager from destroying pages, so
      // each keeps its results when the user switches tabs.
      viewPager.setOffscreenPageLimit(count);
      // With 5 pages the tabs scroll and are centred; with 4 or fewer they are fixed and share the
      // full width.
      if (count > 4) {
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
      } else {
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
      }
    }
    viewPager.setCurrentItem(selectedTab);
    viewPager.addOnPageChangeListener(this);
  }

  private void initListeners() {
    KeyboardUtils.setupKeyboardHiding(recyclerView, this);
    KeyboardUtils.setupKeyboardHiding(viewResult, this);
    // The DONE action is caught in onEditorAction, which only hides the keyboard.
    editSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
    // After 500 ms the keyboard is shown and searchReady is set, which turns on the focus
    // listener.
    editSearch.postDelayed(this::onSearchReady, 500);
    editSearch.setOnFocusChangeListener(this::onEditFocusChanged);
    editSearch.setOnClickListener(this::onEditClicked);
    editSearch.addTextChangedListener(new TextWatcher() {
      // Starts as null, so the first non-empty keyword always triggers a search.
      private String lastKeyword;

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        LogHelper.logDebug(className, "beforeTextChanged s: " + s);
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogHelper.logDebug(className, "onTextChanged s: " + s);
        // Whitespace-only input trims to "", so it counts as empty and brings back the history
        // panel.
        if (TextUtils.isEmpty(s)) {
          keySearch = "";
        } else {
          keySearch = s.toString().trim();
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        LogHelper.logDebug(className, "afterTextChanged s: " + s + ", keySearch: " + keySearch);
        if (TextUtils.isEmpty(keySearch)) {
          btnClear.setVisibility(View.GONE);
          showHistoryOrEmpty();
        } else {
          btnClear.setVisibility(View.VISIBLE);
          // Typing a trailing space after "cat" still trims to "cat", which matches lastKeyword,
          // so no new search starts.
          if (!keySearch.equals(lastKeyword)) {
            searchKeyword();
          }
        }
        // This also runs on empty text, so clearing "cat" and typing "cat" again compares against
        // "" and searches again.
        lastKeyword = keySearch;
      }
    });
    editSearch.setOnEditorActionListener(this::onEditorAction);
    items = new ArrayList<>();
    searchAdapter = new SearchAllAdapter(this);
    searchAdapter.setItems(items);
    searchAdapter.setListener(this);
    BaseRecyclerAdapter.setupVerticalRecyclerDefaultDivider(this, recyclerView, null, searchAdapter,
        false);
  }

  private void onSearchReady() {
    KeyboardUtils.showKeyboard(SearchAllActivity.this, editSearch);
    searchReady = true;
  }

  private void onEditFocusChanged(View v, boolean hasFocus) {
    if (hasFocus && searchReady) {
      KeyboardUtils.showKeyboard(this, editSearch);
    }
  }

  private void onEditClicked(View view) {
    KeyboardUtils.showKeyboard(this, editSearch);
  }

  private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      hideKeyboard();
    }
    // Returning false leaves the event unconsumed, so the default editor action handling still
    // runs.
    return false;
  }

  private void searchKeyword() {
    SearchFilter filter = new SearchFilter();
    // The filter gets the raw field text, not the trimmed keySearch.
    filter.setKeyword(editSearch.getText().toString());
    filter.setPosition(position);
    // Only the flag changes here; the panels themselves are switched by showResult.
    setShowHistory(false);

    if (pagerAdapter != null) {
      pagerAdapter.applySearchFilter(filter);
    }
  }

  public void saveKeywordHistory(HistoryItem item) {
    // The event is tracked and the list refreshed only when addToSearchHistory reports a change.
    if (SearchUtils.addToSearchHistory(item)) {
      Map<String, Object> parameters = new HashMap<>();
      parameters.put("keyword_search", item.getKeyword());
      ControllerHelper.trackEvent(appController, "keyword_search", parameters);
      refreshHistory();
    }
  }

  public String getSearchText() {
    // The view checks cover calls that arrive after the bindings were cleared.
    if (editSearch != null && editSearch.getText() != null) {
      return editSearch.getText().toString();
    }
    return "";
  }

  public void hideKeyboard() {
    // Skipped while the activity is finishing.
    if (isFinishing()) return;

    KeyboardUtils.hideKeyboard(editSearch, this);
  }

  /** Shows the keyboard on the search field, or hides it. */
  public void showKeyboard(boolean show) {
    if (show) {
      if (editSearch != null) {
        KeyboardUtils.showKeyboard(this, editSearch);
      }
    } else {
      hideKeyboard();
    }
  }

  /** True while the screen is not in the foreground (between onPause and onResume). */
  public boolean isPaused() {
    return !getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED);
  }

  public boolean isShowHistory() {
    return showHistory;
  }

  @Override
  public void onHistoryItemRemoved(HistoryItem item) {
    // The list is rebuilt only when removeFromSearchHistory reports a removal.
    if (SearchUtils.removeFromSearchHistory(item)) {
      refreshHistory();
    }
  }

  public void refreshHistory() {
    if (AppUtils.isNotEmptyList(items)) {
      // Walking backwards keeps the indices that are still unvisited valid while entries are
      // removed.
      for (int index = items.size() - 1; index >= 0; index--) {
        if (items.get(index) instanceof KeywordHistory) {
          items.remove(index);
        }
      }
    }
    KeywordHistory historyPayload = SearchUtils.getSearchHistory();
    if (historyPayload != null && AppUtils.isNotEmptyList(historyPayload.getItems())) {
      // The fresh history entry goes first, ahead of any other items.
      items.add(0, historyPayload);
    }
    if (searchAdapter != null) {
      searchAdapter.notifyDataSetChanged();
    }
    // The panels are redrawn only while history is on screen, so a refresh during a search leaves
    // the results panel up.
    if (showHistory) {
      showHistoryOrEmpty();
    }
  }

  @Override
  public void onHistoryItemClicked(HistoryItem item) {
    hideKeyboard();
    // setText reaches the text watcher, which runs the search for this keyword.
    if (item.getType() == HistoryItem.TYPE_KEYWORD && editSearch != null) {
      editSearch.setText(item.getKeyword());
      // Moves the cursor to the end of the restored keyword.
      editSearch.setSelection(editSearch.getText().length());
    } else if (item.getType() == HistoryItem.TYPE_CONTACT && item.getContact() != null) {
      ThreadModel threadModel = appController.getMessageManager()
          .getThreadByNumber(item.getContact().getPhoneNumber());
      // With no existing thread for that number, the contact or stranger screen opens instead.
      if (threadModel == null) {
        ActivityNavigator.openStrangerOrContact(this, item.getContact());
      } else {
        ActivityNavigator.openThread(this, threadModel);
      }
    } else if (item.getType() == HistoryItem.TYPE_THREAD && item.getThread() != null) {
      ThreadModel timelineThread = appController.getMessageManager()
          .getThreadById(item.getThread().getThreadId());

      // A thread that no longer exists is dropped from history, and the early return skips saving
      // it again.
      if (timelineThread == null) {
        if (SearchUtils.removeFromSearchHistory(item)) {
          refreshHistory();
        }
        return;
      } else {
        ActivityNavigator.openThread(this, timelineThread);
      }
    }
    // Keyword, contact and opened-thread picks are saved back into history.
    saveKeywordHistory(item);
  }

  public void selectChatTab() {
    hideKeyboard();
    // Does nothing when the chat page was not added.
    if (chatTabIndex >= 0) {
      try {
        viewPager.setCurrentItem(chatTabIndex);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {

  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {

  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {

  }

  public void resetTabTitles() {
    // Passing "" for each tab's page id restores every plain, result-free title.
    for (int index = 0; index < tabLayout.getTabCount(); index++) {
      setTabTitle(pagerAdapter.getPageIdAt(index), "");
    }
  }

  public void setShowHistory(boolean showHistory) {
    this.showHistory = showHistory;
  }

  public void showHistoryOrEmpty() {
    showHistory = true;
    // INVISIBLE rather than GONE keeps the results panel's layout space while history is shown.
    if (viewResult != null) {
      viewResult.setVisibility(View.INVISIBLE);
    }
    // With no items the list is hidden and the no-history placeholder is shown instead.
    if (AppUtils.isListEmpty(items)) {
      if (recyclerView != null) {
        recyclerView.setVisibility(View.GONE);
      }
      if (viewNoHistory != null) {
        viewNoHistory.setVisibility(View.VISIBLE);
      }
    } else {
      if (recyclerView != null) {
        recyclerView.setVisibility(View.VISIBLE);
      }
      if (viewNoHistory != null) {
        viewNoHistory.setVisibility(View.GONE);
      }
    }
  }

  /**
   * The reverse of showHistoryOrEmpty: hides the history list and placeholder and shows the
   * results.
   */
  public void showResult() {
    showHistory = false;
    if (recyclerView != null) {
      recyclerView.setVisibility(View.GONE);
    }
    if (viewNoHistory != null) {
      viewNoHistory.setVisibility(View.GONE);
    }
    if (viewResult != null) {
      viewResult.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onBackPressed() {
    TopActivityChecker activityChecker = TopActivityChecker
        .getInstance();

    // When no other activity is below this one, back goes to onInfoSaved instead of the default
    // handling.
    if (activityChecker.isLastActivity(getApplication(), SearchAllActivity.class.getName())) {
      onInfoSaved();
    } else {
      super.onBackPressed();
    }
  }

  public void setTabTitle(int tabPos, String search) {
    if (pagerAdapter == null || tabLayout == null) {
      return;
    }

    // This local position shadows the field and holds the pager slot found for the page id.
    int position = pagerAdapter.findPositionById(tabPos);

    TabLayout.Tab tab = tabLayout.getTabAt(position);
    if (tab == null) {
      return;
    }

    // tabPos is the page id given to addPage; an empty search sets the plain title, and anything
    // else is formatted into the result title, while unknown ids leave the tab unchanged.
    switch (tabPos) {
      case 2:
        if (search.isEmpty()) {
          tab.setText(getString(R.string.search_tab_chat));
        } else {
          tab.setText(getString(R.string.search_tab_chat_result, search));
        }
        break;

      case 4:
        if (search.isEmpty()) {
          tab.setText(getString(R.string.search_tab_channel));
        } else {
          tab.setText(getString(R.string.search_tab_channel_result, search));
        }
        break;

      case 3:
        if (search.isEmpty()) {
          tab.setText(getString(R.string.search_tab_video));
        } else {
          tab.setText(getString(R.string.search_tab_video_result, search));
        }
        break;

      case 7:
        if (search.isEmpty()) {
          tab.setText(getString(R.string.search_tab_news));
        } else {
          tab.setText(getString(R.string.search_tab_news_result, search));
        }
        break;

      case 5:
        if (search.isEmpty()) {
          tab.setText(getString(R.string.search_tab_movies));
        } else {
          tab.setText(getString(R.string.search_tab_movies_result, search));
        }
        break;

      case 6:
        if (search.isEmpty()) {
          tab.setText(getString(R.string.search_tab_music));
        } else {
          tab.setText(getString(R.string.search_tab_music_result, search));
        }
        break;

      case 8:
        if (search.isEmpty()) {
          tab.setText(getString(R.string.search_tab_mv));
        } else {
          tab.setText(getString(R.string.search_tab_mv_result, search));
        }
        break;

      case 9:
        if (search.isEmpty()) {
          tab.setText(getString(R.string.tab_tiin));
        } else {
          tab.setText(getString(R.string.search_tab_tiin_result, search));
        }
        break;

      default:
        break;
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {

  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  public void onCleared() {
    // refreshHistory then drops the old history entry from the list and updates the panels.
    SearchUtils.clearSearchHistory();
    refreshHistory();
  }

  @Override
  protected void onPause() {
    // The keyboard is hidden before the pause goes on to the superclass.
    hideKeyboard();
    super.onPause();
  }
}
