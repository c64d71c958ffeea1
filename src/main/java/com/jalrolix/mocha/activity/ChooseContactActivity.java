/*
 * Hosts one of several contact, member or share-target picker fragments, chosen by an integer
 * action type, and passes the picker's choice back to its caller or opens a chat thread. onCreate
 * either waits for the application to report its data ready, through the load listener and
 * onDataLoaded, or runs restoreArguments at once. restoreArguments fills the fields from a saved
 * bundle or, on a fresh launch, from the intent extras, and in that second case it also picks the
 * fragment. The fragments report back through the listener callbacks, which mostly set a RESULT_OK
 * intent and then finish or go back. onSaveInstanceState writes the same keys that
 * restoreArguments reads, so the two lists of keys must stay in step.
 */
package com.jalrolix.mocha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.MessageList;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import app.callbacks.RefreshListener;

import app.helper.ActivityNavigator;
import app.helper.EventDispatcher;
import app.helper.KeyboardUtils;
import app.helper.PermissionUtils;

import java.io.Serializable;
import java.util.ArrayList;

import app.profile.ChooseNumberFragment;
import app.profile.ChooseNumberFragment2;
import app.profile.CreateChatFragment;
import app.profile.FriendFragment;
import app.profile.ShareTargetFragment;

import app.util3.AppUtils;
import app.util3.LogHelper;

/**
 * Implements the listener interface of each picker fragment so any of them can report here; the
 * callbacks share the fields that restoreArguments fills.
 */
public class ChooseContactActivity extends BaseSlidingFragmentActivity
		implements ChooseNumberFragment2.ChooseNumberListener,
		ChooseNumberFragment.ChooseNumberListener, ShareTargetFragment.ShareActionListener,
		CreateChatFragment.ChatCreationListener, RefreshListener {
	private final String TAG = ChooseContactActivity.class.getSimpleName();
	/**
	 * Chooses the picker in restoreArguments; saved under "action_type" and set to 25 by
	 * onCloseRequested.
	 */
	private int actionType;
	private int threadId;
	/**
	 * Starts at -1, but restoreArguments overwrites it with Bundle.getInt, which returns 0 when
	 * "thread_type" is absent.
	 */
	private int threadType = -1;
	private String msg;
	private String packageId;
	/**
	 * Member numbers handed to the member pickers; null when the bundle has no "list_member"
	 * entry.
	 */
	private ArrayList<String> listMember;
	private MediaModel mediaModel;
	/**
	 * The single message given to the share picker and returned unchanged by onForwardMessage and
	 * onForwardToNumber.
	 */
	private ChatMessage2 reengMessage;
	/**
	 * Also passed on to ChatActivity by onOpenThread.
	 */
	private MessageList arrayMessage;
	private String roomId;
	private String deeplinkCampaign;
	/**
	 * Cast from the application context in onCreate; it supplies the data-ready state, the message
	 * and account business objects and contact reloading.
	 */
	private ApplicationController application7;
	private String guestBookId;
	private int guestBookPageId;
	/**
	 * Holds the onCreate bundle while app data is still loading, so that onDataLoaded can restore
	 * from it later.
	 */
	private Bundle savedState;
	/**
	 * Holds the result of the permission request in onCreate; while it is false, onResume checks
	 * again and starts one contact reload once the permission is present.
	 */
	private boolean storagePermissionGranted;
	/**
	 * When true, the messages in the intent's "list_reeng_message" extra are sent to the thread
	 * reported by onSingleNumberSelected or onBroadcastCreated.
	 */
	boolean autoForward;

	/**
	 * Each show helper swaps the fragment in R.id.fragment_container; the last flag is true only
	 * when onCloseRequested calls showGroupMemberFragment.
	 */
	private void showFragmentForReengMessage(int actionType, int threadType, ChatMessage2 reengMessage) {
		replaceFragment(ShareTargetFragment.newInstance(actionType, threadType, reengMessage), R.id.fragment_container, false, false);
	}

	private void showFragmentForArrayMessage(int actionType, int threadType, MessageList arrayMessage, boolean isShowShareOnMedia) {
		replaceFragment(ShareTargetFragment.newShareInstance(actionType, threadType, arrayMessage, isShowShareOnMedia), R.id.fragment_container, false, false);
	}

	private void showFragmentForMedia(int actionType, MediaModel mediaModel) {
		replaceFragment(ShareTargetFragment.newMusicInstance(actionType, mediaModel), R.id.fragment_container, false, false);
	}

	/**
	 * Callers pass -1 as threadId except for action types 22, 32 and 50, which pass the stored
	 * threadId.
	 */
	private void showGroupMemberFragment(int actionType, ArrayList<String> listMember, int threadId, boolean showImmediate) {
		replaceFragment(ChooseNumberFragment2.newInstance(listMember, actionType, threadId), R.id.fragment_container, false, showImmediate);
	}

	private void showGroupMemberFragmentWithMessage(int actionType, ArrayList<String> listMember, int threadId, boolean showImmediate, ChatMessage2 reengMessage) {
		replaceFragment(ChooseNumberFragment2.newInstanceWithMessage(listMember, actionType, threadId, reengMessage), R.id.fragment_container, false, showImmediate);
	}

	private void showContactFragment(int actionType, int threadType) {
		replaceFragment(ChooseNumberFragment.newInstance(actionType, threadType), R.id.fragment_container, false, false);
	}

	private void showDeeplinkFragment(int actionType, String deeplinkCampaign, boolean showImmediate) {
		replaceFragment(ChooseNumberFragment2.newInstanceWithCampaign(actionType, deeplinkCampaign), R.id.fragment_container, false, showImmediate);
	}

	/**
	 * Reads the roomId field instead of a parameter, so restoreArguments must have set it first.
	 */
	private void showRoomMemberFragment(int actionType, ArrayList<String> listMember, int threadId, boolean showImmediate) {
		replaceFragment(ChooseNumberFragment2.newInstanceWithRoom(listMember, actionType, threadId, roomId), R.id.fragment_container, false, showImmediate);
	}

	private void showAddFriendFragment() {
		replaceFragment(FriendFragment.newInstance(), R.id.fragment_container, false, false);
	}

	private void showContactGroupFragment() {
		replaceFragment(CreateChatFragment.newInstance(), R.id.fragment_container, false, false);
	}

	private void showSearchFragmentWithId(int actionType, String guestBookId, int guestBookPageId) {
		replaceFragment(ChooseNumberFragment.newInstanceForGuestBook(actionType, guestBookId, guestBookPageId), R.id.fragment_container, false, false);
	}

	private void showFragmentForActionType(int actionType) {
		replaceFragment(ChooseNumberFragment.newInstance(actionType), R.id.fragment_container, false, false);
	}

	private void showFragmentWithPackage(int actionType, String packageId, String msg) {
		replaceFragment(ChooseNumberFragment.newInstanceForPackage(actionType, packageId, msg), R.id.fragment_container, false, false);
	}

	private void showPrimaryFragment(int actionType) {
		replaceFragment(ChooseNumberFragment.newInstance(actionType), R.id.fragment_container, false, false);
	}

	private void showFragmentForThread(int actionType, int threadType, int threadId) {
		replaceFragment(ChooseNumberFragment.newInstanceForThread(actionType, threadType, threadId), R.id.fragment_container, false, false);
	}


	private void prepareData() {

	}

	/**
	 * Both sources use the same keys. With a saved bundle it only refills fields and shows no
	 * fragment. With no bundle it reads the intent extras and, if there are any, picks and shows
	 * the fragment. With neither, the fields keep their defaults and nothing is shown.
	 */
	private void restoreArguments(Bundle savedState) {
		if (savedState != null) {
			actionType = savedState.getInt("action_type");
			threadId = savedState.getInt("thread_id");
			threadType = savedState.getInt("thread_type");
			guestBookId = savedState.getString("guest_book_id");
			guestBookPageId = savedState.getInt("guest_book_page_id");
			listMember = savedState.getStringArrayList("list_member");
			// A missing key gives null, which is handed on to the fragment factories as it is.
			reengMessage = (ChatMessage2) savedState.getSerializable("reeng_message");
			arrayMessage = (MessageList) savedState.getSerializable("array_message");
			mediaModel = (MediaModel) savedState.getSerializable("data_together_music");
			roomId = savedState.getString("data_room_id");
			deeplinkCampaign = savedState.getString("deeplink_campaign");
			packageId = savedState.getString("package_id");
			msg = savedState.getString("msg");
			// The false default keeps auto-forwarding off when the key is absent.
			autoForward = savedState.getBoolean("auto_forward", false);
		} else {
			Bundle b = getIntent().getExtras();
			if (b != null) {
				actionType = b.getInt("action_type");
				threadId = b.getInt("thread_id");
				threadType = b.getInt("thread_type");
				guestBookId = b.getString("guest_book_id");
				guestBookPageId = b.getInt("guest_book_page_id");
				listMember = b.getStringArrayList("list_member");
				reengMessage = (ChatMessage2) b.getSerializable("reeng_message");
				arrayMessage = (MessageList) b.getSerializable("array_message");
				mediaModel = (MediaModel) b.getSerializable("data_together_music");
				roomId = b.getString("data_room_id");
				deeplinkCampaign = b.getString("deeplink_campaign");
				packageId = b.getString("package_id");
				msg = b.getString("msg");
				autoForward = b.getBoolean("auto_forward", false);
				// Used only by action type 29 and not stored by onSaveInstanceState.
				boolean isShowShareOnMedia = b.getBoolean("data_show_share_onmedia");
				// the action type decides which picker fragment is shown
				switch (actionType) {
					case 20:
						LogHelper.logDebug(TAG, actionType + "," + threadType);
						showContactFragment(actionType, threadType);
						break;
					// Action types 21, 25, 30, 31, 34, 35 and 40 all open the member picker with
					// threadId -1; only the actionType the picker receives differs.
					case 21:
						showGroupMemberFragment(actionType, listMember, -1, false);
						break;
					// Unlike 21, these two pass the stored threadId.
					case 22:
					case 50:
						showGroupMemberFragment(actionType, listMember, threadId, false);
						break;
					case 23:
						showFragmentForThread(actionType, threadType, threadId);
						break;
					// Same picker as 20, but threadType is forced to -1 instead of the stored
					// value.
					case 24:
						showContactFragment(actionType, -1);
						break;
					case 25:
					case 34:
					case 35:
						showGroupMemberFragment(actionType, listMember, -1, false);
						break;
					case 26:
						showFragmentForReengMessage(actionType, threadType, reengMessage);
						break;
					case 27:
						showGroupMemberFragmentWithMessage(actionType, listMember, -1, false, reengMessage);
						break;
					case 28:
						showFragmentForMedia(actionType, mediaModel);
						break;
					case 29:
						showFragmentForArrayMessage(actionType, threadType, arrayMessage, isShowShareOnMedia);
						break;
					case 30:
						showGroupMemberFragment(actionType, listMember, -1, false);
						break;
					case 31:
						showGroupMemberFragment(actionType, listMember, -1, false);
						break;
					case 32:
						showGroupMemberFragment(actionType, listMember, threadId, false);
						break;
					case 33:
						showRoomMemberFragment(actionType, listMember, -1, false);
						break;
					case 36:
						showDeeplinkFragment(actionType, deeplinkCampaign, false);
						break;
					case 37:
						showSearchFragmentWithId(actionType, guestBookId, guestBookPageId);
						break;
					case 38:
						showFragmentForActionType(actionType);
						break;
					case 39:
						showContactGroupFragment();
						break;
					case 40:
						showGroupMemberFragment(actionType, listMember, -1, false);
						break;
					case 41:
						showFragmentForActionType(actionType);
						break;
					case 43:
						showAddFriendFragment();
						break;
					case 45:
						showFragmentWithPackage(actionType, packageId, msg);
						break;
					case 46:
						showFragmentWithPackage(actionType, packageId, msg);
						break;
					case 47:
						showFragmentForActionType(actionType);
						break;
					case 49:
						showPrimaryFragment(actionType);
						break;
					// Any other action type adds no fragment.
					default:
						break;
				}
			}
		}
	}

	/**
	 * Sets up the toolbar with a search box view, then takes one of three paths. A relaunch from
	 * history calls onInfoSaved. If data is not loaded yet, setup moves to onDataLoaded. Otherwise
	 * restoreArguments runs at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarWhite();
		setContentView(R.layout.activity_detail);
		setToolBar(findViewById(R.id.tool_bar));
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent, so the view is attached only by setCustomViewToolBar.
		View customView = inflater.inflate(R.layout.ab_search_box, null);
		setCustomViewToolBar(customView);
		application7 = (ApplicationController) getApplicationContext();

		LogHelper.logVerbose(TAG, "intent: " + (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
				+ " data: " + application7.isDataReady());
		// opened again from the recent apps list
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			LogHelper.logVerbose(TAG, "gotohome");
			onInfoSaved();
		} else {
			// Until app data is ready, the activity listens for the load event and shows a modal
			// loading dialog. onDataLoaded finishes the setup later with the stored bundle.
			if (!application7.isDataReady()) {
				LogHelper.logVerbose(TAG, "data not ready");
				EventDispatcher.getInstance().addLoadListener(this);
				showDialog("", getResources().getString(R.string.loading), false);
				savedState = savedInstanceState;
			} else {
				prepareData();
				restoreArguments(savedInstanceState);
				onEmptyEvent(TAG);
			}
		}
		// Runs after every branch above, so the request is also made on the history relaunch path.
		storagePermissionGranted = PermissionUtils.requestContactsPermission(this);
	}

	@Override
	protected void onDestroy() {
		LogHelper.logDebug(TAG, "onDestroy: ");
		// Runs on every destroy, including when onCreate never added the listener.
		EventDispatcher.getInstance().removeLoadListener(this);
		super.onDestroy();
	}

	/**
	 * Returns the picked contact's phone id. With null, no result is set and the activity only
	 * goes back.
	 */
	@Override
	public void onContactSelected(Contact contact) {
		if (contact != null) {
			Intent in = new Intent();
			in.putExtra("phone_id", contact.getPhoneId());
			setResult(RESULT_OK, in);
		}
		onBackPressed();
	}

	/**
	 * Returns name and number under the same keys as onAssignSelected; onNumberSelected uses the
	 * same number key.
	 */
	@Override
	public void onContactAction(Contact contact) {
		if (contact != null) {
			Intent in = new Intent();
			in.putExtra("contact_name", contact.getName());
			in.putExtra("contact_number", contact.getNumber());
			setResult(RESULT_OK, in);
		}
		onBackPressed();
	}

	/**
	 * Returns the chosen thread together with the message from the launch extras or saved state,
	 * and finishes instead of going back.
	 */
	@Override
	public void onForwardMessage(ThreadModel threadModel) {
		Intent intent = new Intent();
		intent.putExtra("thread_message", threadModel);
		intent.putExtra("reeng_message", reengMessage);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Like onForwardMessage, but the target is a bare number under "contact_number".
	 */
	@Override
	public void onForwardToNumber(String number) {
		Intent intent = new Intent();
		intent.putExtra("contact_number", number);
		intent.putExtra("reeng_message", reengMessage);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Opens the thread but does not finish, so the picker stays on the back stack.
	 */
	@Override
	public void onThreadUpdated(ThreadModel threadModel) {
		ActivityNavigator.openThread(this, threadModel);
	}

	/**
	 * Returns only the thread's id and type, not the thread object.
	 */
	@Override
	public void onMembersAdded(ThreadModel threadModel) {
		Intent intent = new Intent();
		intent.putExtra("thread_id", threadModel.getId());
		intent.putExtra("thread_type", threadModel.getThreadType());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Starts ChatActivity directly instead of returning a result; the thread type goes under
	 * "THREAD_IS_GROUP" and arrayMessage, which may be null, travels along.
	 */
	@Override
	public void onOpenThread(ThreadModel threadMessage) {
		Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
		Bundle args = new Bundle();
		args.putInt("id", threadMessage.getId());
		args.putInt("THREAD_IS_GROUP", threadMessage.getThreadType());
		args.putSerializable("thread_message", threadMessage);
		args.putSerializable("array_message", arrayMessage);
		intent.putExtras(args);
		startIntent(intent, true);
	}

	@Override
	public void onContactSelected(ThreadModel threadMessage) {
		// A contact picked in the new-chat list: its thread opens and the picker closes.
		ActivityNavigator.openThread(this, threadMessage);
		finish();
	}

	/**
	 * Switches to the member picker for action type 25 with an empty list. actionType is updated
	 * too, so a later onSaveInstanceState records 25 instead of the launch value.
	 */
	@Override
	public void onCloseRequested() {
		// The keyboard is hidden before the fragment is swapped.
		KeyboardUtils.hideSoftKeyboard(this);
		actionType = 25;
		showGroupMemberFragment(25, new ArrayList<>(), -1, true);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onNumberSelected(String number) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("contact_number", number);
		setResult(RESULT_OK, resultIntent);
		onBackPressed();
	}

	/**
	 * Reports success with an empty intent, so the caller gets RESULT_OK but no extras.
	 */
	@Override
	public void onInviteDone() {
		setResult(RESULT_OK, new Intent());
		finish();
	}

	@Override
	public void onAssignSelected(Contact contact) {
		if (contact != null) {
			Intent in = new Intent();
			in.putExtra("contact_name", contact.getName());
			in.putExtra("contact_number", contact.getNumber());
			setResult(RESULT_OK, in);
		}
		onBackPressed();
	}

	/**
	 * Only the first entry of numbers is used, so the list must not be empty or get(0) throws. The
	 * thread for that number is fetched or created first so that auto-forwarded messages have a
	 * target.
	 */
	@Override
	public void onSingleNumberSelected(ArrayList<String> numbers) {
		ThreadModel threadMessage = application7.getMessageBusiness().getOrCreateThread(numbers.get(0));
		if(autoForward) {
			// The message list comes from the launching intent, not the saved bundle, because
			// onSaveInstanceState does not store it; Android keeps the intent across recreation.
			Intent intent = getIntent();
			ArrayList<ChatMessage2> listMessage = null;
			if (intent != null) {
				// A failure while reading the extra is only printed; listMessage then stays null
				// and nothing is sent.
				try {
					Serializable serializable = intent.getSerializableExtra("list_reeng_message");
					if (serializable != null) {
						listMessage = (ArrayList<ChatMessage2>) serializable;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (AppUtils.isNotEmpty(listMessage)) {
					// Null entries are skipped. A message flagged as forwarding is sent with
					// sendForwardingMessage, any other with sendNewMessage, and the boolean
					// results are only logged.
					for(ChatMessage2 chatMessage2: listMessage){
						if(chatMessage2 != null) {
							if(chatMessage2.isForwardingMessage()){
								boolean isSendForwardingMessage = application7.getMessageBusiness().sendForwardingMessage(this, threadMessage, chatMessage2, null);
								LogHelper.logInfo(TAG, "returnCreatedThread sendForwardingMessage: " + isSendForwardingMessage);
							} else {
								boolean isSendNewMessage = application7.getMessageBusiness().sendNewMessage(this, threadMessage, chatMessage2, null);
								LogHelper.logInfo(TAG, "returnCreatedThread sendNewMessage: " + isSendNewMessage);
							}
						}
					}
				}
			}
		}

		// If the number is the user's own, a toast is shown and the activity stays open; otherwise
		// the thread opens and the picker finishes. When autoForward is set, the messages have
		// already been sent by this point.
		String myNumber = application7.getAccountBusiness().getMyNumber();
		if (myNumber != null && myNumber.equals(numbers.get(0))) {
			showToastOnUi(R.string.msg_not_send_me);
		} else {
			ActivityNavigator.openThread(this, threadMessage);
			finish();
		}
	}

	/**
	 * Shows the member picker for the given action type with an empty list and no thread; the
	 * actionType field is left unchanged.
	 */
	@Override
	public void onSelectAction(int actionType) {
		showGroupMemberFragment(actionType, new ArrayList<String>(), -1, false);
	}

	/**
	 * Sends the auto-forward messages to the new thread in the same way as onSingleNumberSelected,
	 * then returns the thread's type and id with RESULT_OK.
	 */
	@Override
	public void onBroadcastCreated(ThreadModel threadMessage) {
		if(autoForward) {
			Intent intent = getIntent();
			ArrayList<ChatMessage2> listMessage = null;
			if (intent != null) {
				try {
					Serializable serializable = intent.getSerializableExtra("list_reeng_message");
					if (serializable != null) {
						listMessage = (ArrayList<ChatMessage2>) serializable;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (AppUtils.isNotEmpty(listMessage)) {
					for(ChatMessage2 chatMessage2: listMessage){
						if(chatMessage2 != null) {
							if(chatMessage2.isForwardingMessage()){
								boolean isSendForwardingMessage = application7.getMessageBusiness().sendForwardingMessage(this, threadMessage, chatMessage2, null);
								LogHelper.logInfo(TAG, "returnCreatedThread sendForwardingMessage: " + isSendForwardingMessage);
							} else {
								boolean isSendNewMessage = application7.getMessageBusiness().sendNewMessage(this, threadMessage, chatMessage2, null);
								LogHelper.logInfo(TAG, "returnCreatedThread sendNewMessage: " + isSendNewMessage);
							}
						}
					}
				}
			}
		}

		Intent intent = new Intent();
		intent.putExtra("thread_type", threadMessage.getThreadType());
		intent.putExtra("thread_id", threadMessage.getId());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Reacts only to request code 104 and checks the permission through PermissionUtils instead of
	 * reading grantResults. When it is present, setting the flag stops onResume from starting a
	 * second reload.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 104) {
			if (PermissionUtils.hasContactsPermissions(getApplicationContext())) {
				storagePermissionGranted = true;
				application7.startContactReload();
			}
		}
	}

	/**
	 * Catches a permission that becomes available without this activity's request callback; the
	 * flag limits the reload to once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!storagePermissionGranted) {
			if (PermissionUtils.hasContactsPermissions(getApplicationContext())) {
				storagePermissionGranted = true;
				application7.startContactReload();
			}
		}
	}

	/**
	 * "data_show_share_onmedia" and "list_reeng_message" are not stored here; they are read only
	 * from the launch intent.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These fields are saved so that restoreArguments can refill them on recreation.
		outState.putInt("action_type", actionType);
		outState.putInt("thread_id", threadId);
		outState.putInt("thread_type", threadType);
		outState.putString("guest_book_id", guestBookId);
		outState.putInt("guest_book_page_id", guestBookPageId);
		outState.putStringArrayList("list_member", listMember);
		outState.putSerializable("data_together_music", mediaModel);
		outState.putSerializable("reeng_message", reengMessage);
		outState.putSerializable("array_message", arrayMessage);
		outState.putString("data_room_id", roomId);
		outState.putString("deeplink_campaign", deeplinkCampaign);
		outState.putString("package_id", packageId);
		outState.putString("msg", msg);
		outState.putBoolean("auto_forward", autoForward);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Completes the setup that onCreate deferred: it closes the loading dialog and runs
	 * restoreArguments with the bundle kept then. A null bundle means a fresh launch, so the
	 * intent extras pick the fragment.
	 */
	@Override
	public void onDataLoaded() {
		LogHelper.logVerbose(TAG, "onDataReady");
		dismissProgress();
		prepareData();
		restoreArguments(savedState);
	}
}
