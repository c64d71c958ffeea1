/*
 * Confirmation dialog for deleting either one chat message or a whole conversation, reporting the
 * choice through ViewItemListener.onViewClick with a numeric action code. The constructor used
 * sets isGroup, onCreate picks texts and the checkbox state from the thread type, and the confirm
 * button turns isGroup plus the checkbox state into one of four codes before dismissing. The
 * cancel button only dismisses and sends nothing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import app.callbacks.ViewItemListener;
import app.helper.MessageHelper;

public class ConfirmDeleteDialog extends Dialog {

    private ChatMessage2 chatMessage;
    private ThreadModel thread;
    private AppCompatButton btnRight;
    private AppCompatButton btnLeft;
    private AppCompatCheckBox deleteAllCheckBox;
    private AppCompatTextView title;
    private AppCompatTextView message;
    /**
     * Chooses the layout branch and which pair of action codes is sent. In the whole-conversation
     * constructor chatMessage stays null.
     */
    private boolean isGroup = false;
    private ViewItemListener listener;

    /**
     * Single-message constructor: isGroup keeps its false default, so confirm sends 170 or 115.
     */
    public ConfirmDeleteDialog(@NonNull Context context, ThreadModel thread, ChatMessage2 chatMessage, ViewItemListener listener) {
        super(context, R.style.DialogFullscreen);
        this.listener = listener;
        this.chatMessage = chatMessage;
        this.thread = thread;

    }

    /**
     * Whole-conversation constructor; the message stays null and is passed as null to onViewClick.
     */
    public ConfirmDeleteDialog(@NonNull Context context, ThreadModel thread, boolean isGroup, ViewItemListener listener) {
        super(context, R.style.DialogFullscreen);
        this.listener = listener;
        this.isGroup = isGroup;
        this.thread = thread;

    }

    private void onCancelClick(View view) {
        dismiss();
    }


    /**
     * A ticked box selects the first code of each pair and an unticked one the second; for example
     * a group deletion with the box ticked sends 239.
     */
    private void onConfirmClick(View view) {
        if (isGroup) {
            listener.onViewClick(btnRight, chatMessage, deleteAllCheckBox.isChecked() ? 239 : 678);
        } else {
            listener.onViewClick(btnRight, chatMessage, deleteAllCheckBox.isChecked() ? 170 : 115);
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_delete_message);
        title = findViewById(R.id.txtTitle);
        message = findViewById(R.id.tvMessage);
        deleteAllCheckBox = findViewById(R.id.cb);
        btnLeft = findViewById(R.id.btnLeft);
        btnRight = findViewById(R.id.btnRight);

        btnLeft.setOnClickListener(this::onCancelClick);
        btnRight.setOnClickListener(this::onConfirmClick);

        // For thread type 0 the checkbox names the contact, resolved from the thread's display
        // name; any other type hides the box but ticks it, so confirm always sends 239 there.
        if (isGroup) {
            if (thread.getThreadType() == 0) {
                title.setText(R.string.delete_conversation);
                message.setText(R.string.content_delete_conversation);
                String name = ApplicationController.getInstance().getMessageManager().getContactName(thread.getDisplayName());
                deleteAllCheckBox.setText(getContext().getString(R.string.also_delete_for, name));
            } else {
                title.setText(R.string.delete_all_msg_in_group);
                message.setText(R.string.content_delete_conversation_admin);
                deleteAllCheckBox.setText(getContext().getString(R.string.delete_for_all_member));
                deleteAllCheckBox.setVisibility(View.GONE);
                deleteAllCheckBox.setChecked(true);
            }
        } else {
            // True only for a type-1 thread whose user is admin.
            boolean isAdminAndRoom = (1 == thread.getThreadType() && thread.isAdmin()) ? true : false;
            // The box is hidden, and stays unticked so confirm sends 115, when the message cannot
            // be restored and the user is not an admin of a type-1 thread; otherwise its label
            // depends on whether the thread is type 0.
            if (!MessageHelper.canRestore(chatMessage, thread.getThreadType()) && !isAdminAndRoom) {
                deleteAllCheckBox.setVisibility(View.GONE);
            } else {
                if (thread.getThreadType() == 0) {
                    String name = ApplicationController.getInstance().getMessageManager().getContactName(thread.getDisplayName());
                    deleteAllCheckBox.setText(getContext().getString(R.string.also_delete_for, name));
                } else {
                    deleteAllCheckBox.setText(getContext().getString(R.string.delete_for_all_member));
                }
            }
        }
    }


}
