/*
 * Sends a reply typed into a message notification's inline reply field. createReplyIntent builds
 * the intent with REPLY_ACTION and the notification and thread ids. onReceive reads the reply text
 * and starts SendReplyTask. The task waits in the background until application data is ready and
 * looks up the thread. Then, on the main thread, it sends a text message, marks the thread's
 * messages read and cancels its notification.
 */
package com.jalrolix.mocha.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.ChatMessage2;

import app.notification.MessageNotifier;

import java.lang.ref.WeakReference;

import app.util3.LogHelper;

import app.chat.message.TextMessage;

public class ReplyNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = ReplyNotificationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MessageNotifier.REPLY_ACTION.equals(intent.getAction())) {
            CharSequence replyText = MessageNotifier.getReplyText(intent);
            if (replyText != null) {
                // The thread id falls back to 0 when the extra is absent. The "noticiation_id" key
                // must match the spelling in createReplyIntent; here it is only logged.
                int threadId = intent.getIntExtra("thread_id", 0);
                int notifyId = intent.getIntExtra("noticiation_id", -1);
                LogHelper.logDebug(TAG, "onReceive: --- REPLY_ACTION: " + threadId + " notifyId: " + notifyId + " message: " + replyText);
                // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks
                // instead of queuing on the serial default executor.
                new SendReplyTask((ApplicationController) context.getApplicationContext(),
                        replyText.toString(), threadId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else
                LogHelper.logDebug(TAG, "onReceive: --- message null");
        } else {
            LogHelper.logDebug(TAG, "onReceive: --- action: " + intent.getAction());
        }
    }

    /**
     * This is an explicit intent aimed at this receiver; onReceive reads id and threadId back
     * under the same keys.
     */
    public static Intent createReplyIntent(Context context, int id, int threadId) {
        Intent intent = new Intent(context, ReplyNotificationReceiver.class);
        intent.setAction(MessageNotifier.REPLY_ACTION);
        intent.putExtra("noticiation_id", id);
        intent.putExtra("thread_id", threadId);
        return intent;
    }

    /**
     * As a non-static inner class it holds the receiver instance, while the application is held
     * only through a WeakReference.
     */
    private class SendReplyTask extends AsyncTask<Void, Void, ThreadModel> {

        final private WeakReference<ApplicationController> controllerRef;
        private final int threadId;
        private final String message;

        private SendReplyTask(ApplicationController application, String message, int threadId) {
            this.controllerRef = new WeakReference<ApplicationController>(application);
            this.threadId = threadId;
            this.message = message;
        }

        @Override
        protected ThreadModel doInBackground(Void... params) {
            LogHelper.logDebug(TAG, "ReplyMessageAsyncTask: " + threadId + " message: " + message);
            // An empty message, a collected application or an invalid account returns null, and
            // onPostExecute then does nothing.
            if (TextUtils.isEmpty(message)) return null;
            try {
                ApplicationController application = controllerRef.get();
                if (application == null) return null;

                if (!application.getAccountManager().isValidAccount()) return null;

                // wait until the application data has been loaded
                while (!application.isDataReady()) {
                    // The loop polls every 200 ms and ends only when isDataReady() turns true; an
                    // interrupt is logged and the wait goes on.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                    }
                }

                return application.getMessageManager().findThreadById(threadId);
            } catch (Exception e) {
                LogHelper.logInfo(TAG, "Exception", e);
                return null;
            }

        }

        @Override
        protected void onPostExecute(ThreadModel threadMessage) {
            super.onPostExecute(threadMessage);
            ApplicationController application = controllerRef.get();
            // A null thread or an application that has been collected means nothing is sent.
            if (threadMessage != null && application != null) {
                LogHelper.logDebug(TAG, "ReplyMessageAsyncTask onPostExecute: "
                        + threadMessage.getThreadId()
                        + " --- " + threadMessage.getThreadName());
                // The message is inserted and sent first, and only then are the thread's messages
                // marked read and its notification cancelled.
                sendReplyMessage(application, message, threadMessage);
                application.getMessageManager().markMessagesAsRead(threadMessage, threadMessage.getMessages());
                MessageNotifier.getInstance(application).cancelThreadNotification(threadMessage);
            }
        }

        private void sendReplyMessage(ApplicationController application, String message, ThreadModel threadMessage) {
            String myNumber = application.getAccountManager().getPhoneNumber();
            String friendPhoneNumber;
            // Thread type 0 uses the thread code as the recipient; any other type uses the display
            // name.
            if (threadMessage.getThreadType() == 0) {
                friendPhoneNumber = threadMessage.getThreadCode();
            } else {
                friendPhoneNumber = threadMessage.getDisplayName();
            }

            if (!TextUtils.isEmpty(friendPhoneNumber)) {
                ChatMessage2 chatMessage = new TextMessage(threadMessage,
                        myNumber,
                        friendPhoneNumber,
                        message);

                chatMessage.setReadCount(1);
                application.getMessageManager().insertMessage(threadMessage, threadMessage.getThreadType(), chatMessage);
                chatMessage.setProgress(-1);
                application.getMessageManager().sendMessage(chatMessage, threadMessage);
            } else {
                // An empty recipient only logs. onPostExecute still marks the messages read and
                // cancels the notification.
                LogHelper.logInfo(TAG, "send message receiver is null");
            }
        }

    }
}
