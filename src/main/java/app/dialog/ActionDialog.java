package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalrolix.mocha35.R;

/**
 * Base of the app's dialogs with a title and a left (cancel) and right (confirm) button. A
 * subclass gives its layout and fills it in bindContentView; the left button cancels, and the
 * right button is wired by the subclass to report to the listeners.
 */
public abstract class ActionDialog extends DialogFragment {

    /** Told which button closed the dialog. */
    public interface ButtonListener {
        /** The right button; value is the dialog's result (e.g. the chosen option). */
        void onConfirm(int value);

        /** The left button, whatever its label (often cancel, sometimes the action itself). */
        void onCancel();
    }

    /** For dialogs with a checkbox: the checkbox changes as well as the buttons. */
    public interface DialogListener {
        void onCancel();

        void onConfirm(int value);

        void onCheckedChange(boolean checked);
    }

    protected TextView titleView;
    protected TextView leftButton;
    protected TextView rightButton;
    protected ButtonListener actionListener;
    protected DialogListener checkboxListener;

    /** The layout of the dialog; it may hold tvTitle, btnLeft and btnRight. */
    protected abstract int getLayoutResId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindContentView(view);
    }

    /** Finds the title and buttons; the left button cancels the dialog and tells the listeners. */
    protected void bindContentView(View view) {
        titleView = view.findViewById(R.id.tvTitle);
        leftButton = view.findViewById(R.id.btnLeft);
        rightButton = view.findViewById(R.id.btnRight);
        if (leftButton != null) {
            leftButton.setOnClickListener(v -> {
                if (getDialog() != null) {
                    getDialog().cancel();
                }
                if (actionListener != null) {
                    actionListener.onCancel();
                }
                if (checkboxListener != null) {
                    checkboxListener.onCancel();
                }
            });
        }
    }

    public void setButtonListener(ButtonListener listener) {
        this.actionListener = listener;
    }

    public void setListener(ButtonListener listener) {
        setButtonListener(listener);
    }

    public void setCallback(ButtonListener listener) {
        setButtonListener(listener);
    }

    public void setPositiveCallback(ButtonListener listener) {
        setButtonListener(listener);
    }

    public void setDialogListener(DialogListener listener) {
        this.checkboxListener = listener;
    }
}
