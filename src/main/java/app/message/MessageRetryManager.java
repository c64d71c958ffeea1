/*
 * Tracks sent chat messages and delivery packets that wait for confirmation in waitingConfirmMap,
 * and resends or fails them on a timer. Adding a tracked message starts a Timer whose
 * RetryTimerTask runs after 60 s and then every 30 s. Each run fails messages older than 10
 * minutes, resends those at least 2 s old while the connection is authenticated, and resends
 * queued delivery packets. Confirmed items leave through removeWaitingMessage, which stops the
 * timer once the map is empty. onPickImage, called through the XmppManager listener, forces an
 * immediate run that skips the 2 s minimum.
 */
package app.message;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;

import app.call.model.DeliveryMessage;
import app.call.model.Packet;
import app.callbacks.PickerListener;
import app.chat.message.MessageImageDb;
import app.notification.NotificationHelper;
import app.util3.LogHelper;
import app.xmpp.XmppManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import constants.MessageEnums;

import org.json.JSONObject;

public class MessageRetryManager implements PickerListener {
	private static final String TAG = "MessageRetryManager";
	private static MessageRetryManager instance;
	/**
	 * Messages are keyed by content text and packets by packet id. Two messages with the same
	 * content text share one entry, and the later one replaces the earlier.
	 */
	private final ConcurrentHashMap<String, Object> waitingConfirmMap = new ConcurrentHashMap<>();
	private final ApplicationController application;
	private final XmppManager xmppConnection;
	/**
	 * These three scratch lists are cleared and refilled on every retry run.
	 */
	private final CopyOnWriteArrayList<ChatMessage2> expiredMessages;
	private final CopyOnWriteArrayList<ChatMessage2> retryMessages;
	private final CopyOnWriteArrayList<Packet> retrySeenPackets;
	private final NotificationHelper threadManager;
	private RetryTimerTask retryTask;
	private Timer retryTimer;
	private MessageManager chatDao;
	private MessageEnums.MessageType lastMessageType;
	/**
	 * Set true by onPickImage for a single run and cleared at the end of RetryTimerTask.run.
	 */
	private boolean skipMinCheck = false;

	private MessageRetryManager(ApplicationController application, XmppManager xmppConnection) {
		this.application = application;
		this.xmppConnection = xmppConnection;
		XmppManager.addListener(this);
		expiredMessages = new CopyOnWriteArrayList<>(); //thời gian quá lâu
		retryMessages = new CopyOnWriteArrayList<>();
		retrySeenPackets = new CopyOnWriteArrayList<>();
		threadManager = NotificationHelper.getInstance(application);
	}

	/**
	 * Notification, file, voicemail, music-share and video-share messages are not tracked. Tracked
	 * messages start the timer, which does nothing if a timer is already running.
	 */
	private void addMessageToWaitingMap(ChatMessage2 message) {
		lastMessageType = message.getMessageType();
		// add to retry list
		if (lastMessageType != MessageEnums.MessageType.notification
				&& lastMessageType != MessageEnums.MessageType.file

				&& lastMessageType != MessageEnums.MessageType.voicemail
				&& lastMessageType != MessageEnums.MessageType.inviteShareMusic
				&& lastMessageType != MessageEnums.MessageType.actionShareMusic
				&& lastMessageType != MessageEnums.MessageType.shareVideo
		) {
			this.waitingConfirmMap.put(message.getContentText(), message);

			LogHelper.logDebug(TAG, "add mMessageWaitingConfirmMap: " + message.getContentText());
			startRetryTimer(60 * 1000);
		}
	}

	/**
	 * The timer is cancelled only when nothing is left waiting, so remaining items keep being
	 * retried.
	 */
	private void stopTimerIfIdle() {
		if (waitingConfirmMap.isEmpty()) {
			LogHelper.logDebug(TAG, "destroy Timer & RetryTimerTask");
			if (retryTask != null) {
				retryTask.cancel();
				retryTask = null;
			}
			if (retryTimer != null) {
				retryTimer.cancel();
				retryTimer = null;
			}
		}
	}

	public static synchronized MessageRetryManager getInstance(ApplicationController applicationController, XmppManager connection) {
		if (instance == null) {
			instance = new MessageRetryManager(applicationController, connection);
		}
		return instance;
	}

	/**
	 * Each message is removed from the waiting map, set to status 2, saved, and its unread count
	 * is updated. Messages are then grouped by group type so each thread gets one error
	 * notification; for example, three expired messages across two threads produce two
	 * notifications.
	 */
	private void removeAndMarkError(CopyOnWriteArrayList<ChatMessage2> listMessage) {
		LogHelper.logDebug(TAG, "removeListMessageAndMarkError " + listMessage.size() + " messages");
		chatDao = application.getMessageManager();
		if (chatDao == null) {
			return;
		}
		for (ChatMessage2 message : listMessage) {
			removeWaitingMessage(message.getContentText());
			message.updateStatus(2);
			chatDao.saveMessage(message);
			chatDao.notifyUnreadCount(message.getGroupType());
		}
		Map<Integer, ChatMessage2> messageListMap = new HashMap();
		for (ChatMessage2 message : listMessage) {
			messageListMap.put(message.getGroupType(), message);
		}
		Iterator<Map.Entry<Integer, ChatMessage2>> iterator = messageListMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, ChatMessage2> entry = iterator.next();
			ChatMessage2 message = entry.getValue();
			ThreadModel thread = chatDao.getThreadById2(message.getGroupType());
			if (thread != null) {
				threadManager.notifySendMessagesError(application, thread);
			}
		}
	}

	/**
	 * A message whose thread no longer exists is dropped from the waiting map. Messages that are
	 * resent stay in the map until confirmed. An image is rebuilt from its cached upload response;
	 * without a cache entry, the timer manager is told the retry failed.
	 */
	private void resendMessages(CopyOnWriteArrayList<ChatMessage2> listMessage) {
		chatDao = application.getMessageManager();
		if (chatDao == null) {
			return;
		}
		ThreadModel thread;
		for (ChatMessage2 message : listMessage) {
			thread = chatDao.getThreadById(message.getGroupType());
			if (thread == null) {
				LogHelper.logDebug(TAG, "thread of message not found --> not retry --> remove");
				removeWaitingMessage(message.getContentText());
			} else {
				LogHelper.logVerbose(TAG, "resend message  " + message);
				if (message.getMessageType() == MessageEnums.MessageType.image) {
					LogHelper.logVerbose(TAG, "retry message image");
					MessageImageDb messageImage = chatDao.getCachedFile(message.getStickerItemsText());
					if (messageImage != null) {
						LogHelper.logVerbose(TAG, "msgImage: " + messageImage.toString());
						message.setFilePath(messageImage.getRatio());
						try {
							// If the cached response is not valid JSON, the exception is printed,
							// the image is not sent in this run, and it stays waiting.
							JSONObject jsImage = new JSONObject(messageImage.getResponse());
							String desc = jsImage.optString("desc", null);
							String thumbUrl = jsImage.optString("thumb", null);
							String link = jsImage.optString("link", null);
							message.replaceAttachmentsJson(thumbUrl);
							message.setMediaUrl(desc);
							message.setMediaJson(link);
							chatDao.sendMessage(message, thread);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						application.getTimerManager().onMessageRetryFailed(message);
					}
				} else {
					LogHelper.logVerbose(TAG, "retry message text");
					chatDao.sendMessage(message, thread);
				}
			}
		}
	}

	/**
	 * Nothing is sent unless the connection is authenticated. A failing packet is logged and the
	 * loop moves on to the next one. Packets stay waiting until removeWaitingMessage removes them.
	 */
	private void resendSeenPackets(CopyOnWriteArrayList<Packet> seenPackets) {
		LogHelper.logVerbose(TAG, "resendListSeenMessage");
		chatDao = application.getMessageManager();
		if (chatDao == null) {
			return;
		}
		if (!xmppConnection.isAuthenticated()) {
			return;
		}
		for (Packet packet : seenPackets) {
			try {
				xmppConnection.sendPacket(packet);
			} catch (Exception ex) {
				LogHelper.logInfo(TAG, "Exception", ex);
			}
		}
	}

	@Override
	public void onPickVideo() {
	}

	@Override
	public void onPickImage() {
		// co message cho xac nhan gui khong
		if (!waitingConfirmMap.isEmpty()) {
			LogHelper.logVerbose(TAG, "onXMPPConnected retry send message");
			// Reuses the scheduled task if there is one. The task runs synchronously on the
			// caller's thread, not on the timer thread.
			RetryTimerTask task = retryTask != null ? retryTask : new RetryTimerTask();
			skipMinCheck = true;
			task.run();
		} else {
			LogHelper.logVerbose(TAG, "onXMPPConnected don't need to retry send message");
		}
	}

	@Override
	public void onPickFile() {

	}

	/**
	 * Adding a packet does not start the timer, so packets are only retried once some message has
	 * started it.
	 */
	public void addSeenPacketToWaitingMap(Packet packet) {
		// add to retry list
		LogHelper.logVerbose(TAG, "addToSendingSeenMap " + packet.getPacketID());
		this.waitingConfirmMap.put(packet.getPacketID(), packet);
	}

	public void addWaitingItem(Object item) {
		if (item instanceof ChatMessage2) {
			addMessageToWaitingMap((ChatMessage2) item);
		} else if (item instanceof DeliveryMessage) {
			addSeenPacketToWaitingMap((Packet) item);
		}
	}

	/**
	 * The delay is in milliseconds and the period is fixed at 30 s. While a task exists, later
	 * calls and their delays are ignored.
	 */
	public void startRetryTimer(int delay) {
		if (retryTask == null) {
			LogHelper.logDebug(TAG, "start Timer & RetryTimerTask");
			retryTask = new RetryTimerTask();
			retryTimer = new Timer();
			retryTimer.scheduleAtFixedRate(retryTask, delay, 30000L);
		}
	}

	/**
	 * Returns the removed item, or null if the id was not waiting. An empty map returns null
	 * without checking whether the timer should stop.
	 */
	public Object removeWaitingMessage(String itemId) {
		Object removedItem = null;
		if (waitingConfirmMap != null && waitingConfirmMap.size() > 0) {
			removedItem = this.waitingConfirmMap.get(itemId);
			boolean removed = this.waitingConfirmMap.remove(itemId, removedItem);
			if (removed) {
				LogHelper.logDebug(TAG, "removed " + removed + " - " + itemId + "size = " + waitingConfirmMap.size() + removedItem);
			}
			stopTimerIfIdle();
		}
		return removedItem;
	}

	private class RetryTimerTask extends TimerTask { // task gui lai
		@Override
		public void run() {
			// One timestamp is used for the whole pass, so every message is aged against the same
			// moment.
			long currentTime = System.currentTimeMillis();
			LogHelper.logVerbose(TAG, "RetryTimerTask running");
			expiredMessages.clear();
			retryMessages.clear();
			retrySeenPackets.clear();
			if (!waitingConfirmMap.isEmpty()) {
				LogHelper.logVerbose(TAG, "mMessageWaitingConfirmMap not null size: " + waitingConfirmMap.size());
				Iterator it = waitingConfirmMap.entrySet().iterator();
				Map.Entry pair;
				ChatMessage2 message;
				DeliveryMessage deliveryMessage;
				Object value;
				long passedTime;
				while (it.hasNext()) {
					pair = (Map.Entry) it.next();
					value = pair.getValue();
					if (value instanceof ChatMessage2) {
						message = (ChatMessage2) value;
						// kiem tra cac tin nhan qua lau
						passedTime = currentTime - message.getTimestamp();
						LogHelper.logVerbose(TAG, "passedTime " + passedTime);
						// Example: a message sent 11 minutes ago (660000 ms) expires. One sent 5
						// minutes ago is retried. One sent 1 s ago is retried only when
						// skipMinCheck is set.
						if (passedTime > 600000L) {
							expiredMessages.add(message);
						} else {
							LogHelper.logVerbose(TAG, "isNotCheckMin " + skipMinCheck);
							if (skipMinCheck) {
								retryMessages.add(message);
							} else {
								if (passedTime >= 2000L) {
									retryMessages.add(message);
								}
							}
						}
					} else if (value instanceof DeliveryMessage) {
						deliveryMessage = (DeliveryMessage) value;
						retrySeenPackets.add(deliveryMessage);
					}
				}
				// xu ly cac tin nhan het han
				if (!expiredMessages.isEmpty()) {
					removeAndMarkError(expiredMessages);
				}
				// resend messages
				if (!retryMessages.isEmpty()) {
					// When the connection is not authenticated, the messages stay in the map and
					// are tried again on the next run.
					if (xmppConnection.isAuthenticated()) {
						resendMessages(retryMessages);
					} else {
						LogHelper.logVerbose(TAG, "have " + retryMessages.size() + " messages to retry but not connect to server");
					}
				}
				// retry seen packet
				if (!retrySeenPackets.isEmpty()) {
					if (xmppConnection.isAuthenticated()) {
						resendSeenPackets(retrySeenPackets);
					} else {
						LogHelper.logVerbose(TAG, "have " + retrySeenPackets.size() + " packet to retry but not connect to server");
					}
				}
			}
			// Cleared here so that only the run started by onPickImage skips the 2 s minimum.
			skipMinCheck = false;
		}
	}
}
