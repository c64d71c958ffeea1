/*
 * Shows a bottom sheet with a five-second countdown and deletes a thread's messages, or one
 * message, when it runs out. Tapping the undo area dismisses the sheet, and onDismiss cancels the
 * timer so the deletion never starts. When the timer finishes, deleteType "1" first sends the
 * deletion to the server and deletes locally only on a 200 code, while any other type deletes
 * locally at once. Local deletion runs in DeleteMessageTask on the thread pool, and a whole-thread
 * deletion then posts StateHolder(6) on EventBus.
 */
package chat.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.message.MessageManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import http.ResponseCallback;

import chat.callback.StateHolder;

import app.group.api.GroupBackendRequest;

import app.common.imageutil.AppLogger;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;

/**
 * Bottom sheet offering a 5-second undo window before a thread's messages, or one of them, are
 * deleted.
 */
public class DeleteMessageDialog extends BottomSheetDialogFragment {

    /**
     * The thread being deleted from, despite the field's name; deleteMessage does nothing while it
     * is null.
     */
    private ThreadModel message;
    /** The one message to delete (the chat's delete), or null for all of the thread's. */
    private ChatMessage2 chatMessage;
    /**
     * Only "1" takes the server-first path; the default "" and any other value delete locally
     * only. It is also sent to the server unchanged for a whole-thread deletion.
     */
    private String deleteType = "";

    private LinearLayout layoutUndo;
    private AppCompatTextView countDownText;
    private CountDownTimer countDownTimer;
    /**
     * Set in setupDialog before the timer starts, and read by DeleteMessageTask on a background
     * thread.
     */
    private MessageManager messageHandler;

    public static DeleteMessageDialog newInstance(ThreadModel message, String deleteType) {
        DeleteMessageDialog dialogFragment = new DeleteMessageDialog();
        dialogFragment.setMessage(message);
        dialogFragment.setDeleteType(deleteType);
        return dialogFragment;
    }

    /**
     * Setting chatMessage switches every later step, both the server request and the local
     * deletion, from the whole thread to this one message.
     */
    public static DeleteMessageDialog newInstance(ThreadModel thread, ChatMessage2 chatMessage, String deleteType) {
        DeleteMessageDialog dialogFragment = newInstance(thread, deleteType);
        dialogFragment.chatMessage = chatMessage;
        return dialogFragment;
    }

    public void setDeleteType(String deleteType) {
        this.deleteType = deleteType;
    }

    public void setMessage(ThreadModel message) {
        this.message = message;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Cancelling here is what makes undo work: the undo tap only dismisses, and a cancelled
        // timer never reaches onFinish. After onFinish's own dismiss the timer has already
        // finished, so this cancel does nothing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDismiss(dialog);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.dialog_delete_message, null);
        layoutUndo = contentView.findViewById(R.id.layout_undo);
        countDownText = contentView.findViewById(R.id.tv_count_down);

        layoutUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.setContentView(contentView);
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        messageHandler = ApplicationController.getInstance().getMessageManager();

        // Runs for 5,000 ms with a tick every 1,000 ms, starting as soon as the dialog is set up.
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 4,990 ms left shows "4".
                String time = String.valueOf(millisUntilFinished / 1000);
                if (countDownText != null) {
                    countDownText.setText(time);
                }
            }

            @Override
            public void onFinish() {
                // The fields stay set after dismiss, so deleteMessage can still run once the sheet
                // closes.
                dismiss();
                deleteMessage();
            }
        }.start();
    }

    private void deleteMessage() {
        if (message == null) {
            return;
        }
        String threadCode;
        String threadType;

        // Thread type 0 is sent as "chat" keyed by display name; every other type is "groupchat"
        // keyed by thread code. Both values are used only by the whole-thread server request.
        if (message.getThreadType() == 0) {
            threadType = "chat";
            threadCode = message.getDisplayName();
        } else {
            threadType = "groupchat";
            threadCode = message.getThreadCode();
        }
        if (!"1".equals(deleteType)) {
            new DeleteMessageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
        } else {
            ResponseCallback deleted = new ResponseCallback() {
                @Override
                public void onError(String error) {
                    super.onError(error);
                    AppLogger.logDebug("DeleteMessage", "onFailure");
                    Toast.makeText(ApplicationController.getInstance().getCurrentActivity(),
                            ApplicationController.getInstance().getCurrentActivity().getString(R.string.e500_internal_server_error),
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String response) throws Exception {
                    AppLogger.logDebug("DeleteMessage", "response: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt gives 0 when "code" is missing or not a number, so such a response
                    // counts as a failure and only shows the error toast.
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        // Local rows are removed only after the server confirms with code 200.
                        new DeleteMessageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
                    } else {
                        Toast.makeText(ApplicationController.getInstance().getCurrentActivity(),
                                ApplicationController.getInstance().getCurrentActivity().getString(R.string.e500_internal_server_error),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // one message goes for the other side too (the server's restore/del_message)
            if (chatMessage != null) {
                new GroupBackendRequest(ApplicationController.getInstance()).restoreDeletedMessage(true, chatMessage, message, deleted);
            } else {
                new GroupBackendRequest(ApplicationController.getInstance()).deleteMessage(threadType, threadCode,
                        deleteType, deleted);
            }
        }

    }

    /**
     * Inner class, so it reads the dialog's chatMessage and messageHandler when it runs; only the
     * first argument of doInBackground is used.
     */
    private class DeleteMessageTask extends AsyncTask<ThreadModel, Void, Void> {
        private ThreadModel message;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(ThreadModel... message) {
            this.message = message[0];
            if (chatMessage != null) {
                // Same chatMessage test as the server branch, so the server and local deletions
                // cover the same scope.
                messageHandler.deleteMessage(this.message, chatMessage);
            } else {
                messageHandler.deleteThreadMessage(this.message);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Posted even though no result is checked, so listeners refresh after every completed
            // run of a thread's deletion (the chat closes); one message's row leaves the chat as the
            // store tells the thread changed.
            if (chatMessage == null) {
                EventBus.getDefault().post(new StateHolder(6));
            }
            super.onPostExecute(result);
        }

    }
}
