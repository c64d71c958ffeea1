/*
 * A confirmation dialog fragment is fully described by an argument Bundle, filled by the static
 * factories or by ConfirmDialogBuilder. bindContentView reads that Bundle after the parent binds
 * its views and sets the title, message and button labels. It chooses a two-button layout for type
 * 0 and a single full-width confirm button for any other type. Optional extras are a shortcut icon
 * with a caption whose long press confirms, a recoloured confirm button, and a checkbox whose
 * presence redirects the confirm button to the checkbox listener. Cancelability is applied later,
 * in onActivityCreated.
 */
package app.dialog2;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.jalrolix.mocha35.R;

import app.util3.LogHelper;
import app.dialog.ActionDialog;

public class ConfirmDialog extends ActionDialog {

    /**
     * Color resource id for the right button; 0 keeps the layout's color, and it is only read when
     * type is 0.
     */
    private int buttonColor;

    /**
     * Omits the cancel key, so the dialog stays cancelable by the default in onActivityCreated.
     * Optional extras stay hidden because absent ints read as 0 and absent strings as null.
     */
    public static ConfirmDialog newInstance(String title, String message, int type, int leftButton, int rightButton) {
        Bundle args = new Bundle();
        args.putString("title_key", title);
        args.putString("message_key", message);
        args.putInt("type_key", type);
        args.putInt("left_button_key", leftButton);
        args.putInt("right_button_key", rightButton);
        ConfirmDialog fragment = new ConfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance plus a right-button color resource, which bindContentView applies only
     * when type is 0.
     */
    public static ConfirmDialog newInstanceWithColor(String title, String message, int type, int leftButton, int rightButton, int colorButton) {
        Bundle args = new Bundle();
        args.putString("title_key", title);
        args.putString("message_key", message);
        args.putInt("type_key", type);
        args.putInt("left_button_key", leftButton);
        args.putInt("right_button_key", rightButton);
        args.putInt("color_button_right", colorButton);
        ConfirmDialog fragment = new ConfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets every key bindContentView reads; ConfirmDialogBuilder.build funnels into this factory.
     */
    public static ConfirmDialog newInstanceFull(String title, String message, int type, int leftButton, int rightButton,
                                                int srcIcon, int titleShortCut, int colorButton, String checkBox, String contentCheckBox, boolean isChecked, boolean isCancelAble) {
        Bundle args = new Bundle();
        args.putString("title_key", title);
        args.putString("message_key", message);
        args.putInt("type_key", type);
        args.putInt("left_button_key", leftButton);
        args.putInt("right_button_key", rightButton);
        args.putInt("ic_short_cut_key", srcIcon);
        args.putInt("title_short_cut_key", titleShortCut);
        args.putInt("color_button_right", colorButton);
        args.putString("check_box", checkBox);
        args.putString("content_checkbox", contentCheckBox);
        args.putBoolean("checkbox_checked", isChecked);
        args.putBoolean("cancel_able", isCancelAble);
        ConfirmDialog fragment = new ConfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing cancel_able key reads as true, so dialogs from newInstance or
        // newInstanceWithColor are cancelable.
        if(getArguments() != null) {
            setCancelable(getArguments().getBoolean("cancel_able", true));
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_confirm_v5;
    }

    @Override
    protected void bindContentView(View view) {
        super.bindContentView(view);

        // Default confirm behaviour: cancel the dialog, then report confirm with 0. The checkbox
        // branch below replaces this listener when a checkbox label is given.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
                if (actionListener != null) {
                    actionListener.onConfirm(0);
                }
            }
        });

        if (getArguments() != null) {
            // An absent or empty title or message hides its view.
            if (!TextUtils.isEmpty(getArguments().getString("title_key"))) {
                titleView.setText(getArguments().getString("title_key"));
            } else {
                titleView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(getArguments().getString("message_key"))) {
                ((AppCompatTextView) view.findViewById(com.jalrolix.mocha35.R.id.tvMessage)).setText(getArguments().getString("message_key"));

            } else {
                view.findViewById(com.jalrolix.mocha35.R.id.tvMessage).setVisibility(View.GONE);
            }
            // A right button id of 0 keeps the layout's text.
            if (getArguments().getInt("right_button_key", 0) != 0) {
                rightButton.setText(getArguments().getInt("right_button_key"));
            }
            // getInt returns 0 when type_key is absent, so a missing type gives the two-button
            // layout.
            if (getArguments().getInt("type_key") == 0) {
                // A left button id of 0 keeps the layout's own text.
                if (getArguments().getInt("left_button_key", 0) != 0) {
                    leftButton.setText(getArguments().getInt("left_button_key"));
                }
                // The shortcut row is shown based on the caption id alone; the icon image comes
                // from the separate ic_short_cut_key.
                if (getArguments().getInt("title_short_cut_key") != 0) {
                    final AppCompatImageView icShortCut = view.findViewById(com.jalrolix.mocha35.R.id.icShortcut);
                    icShortCut.setImageResource(getArguments().getInt("ic_short_cut_key"));
                    icShortCut.setVisibility(View.VISIBLE);
                    // A long press confirms with 0 and then cancels, the reverse order of the
                    // right button, and returns true to consume the gesture.
                    icShortCut.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (actionListener != null) {
                                actionListener.onConfirm(0);
                            }
                            getDialog().cancel();
                            return true;
                        }
                    });
                    final AppCompatTextView tvShortCut = view.findViewById(com.jalrolix.mocha35.R.id.tvShortCut);
                    tvShortCut.setVisibility(View.VISIBLE);
                    tvShortCut.setText(getArguments().getInt("title_short_cut_key"));
                }

                // An invalid color id throws Resources.NotFoundException, which is logged so the
                // dialog still shows with the default text color.
                buttonColor = getArguments().getInt("color_button_right", 0);
                if (buttonColor != 0) {
                    try {
                        rightButton.setTextColor(ContextCompat.getColor(getContext(), buttonColor));
                    } catch (Resources.NotFoundException e) {
                        LogHelper.logInfo("Dialog confirm", e.getMessage());
                    }
                }
            } else {
                // Any non-zero type hides the left button and the divider and stretches the
                // confirm button across the row; the color argument is not applied in this branch.
                leftButton.setVisibility(View.GONE);
                view.findViewById(com.jalrolix.mocha35.R.id.lineVertical).setVisibility(View.GONE);
                rightButton.getLayoutParams().width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            }

            // A non-empty checkbox label shows the checkbox row. The label text comes from
            // content_checkbox only when that is non-empty; otherwise the layout's text stays.
            if (!TextUtils.isEmpty(getArguments().getString("check_box"))) {
                final ConstraintLayout layoutCheckBox = (ConstraintLayout) view.findViewById(com.jalrolix.mocha35.R.id.layout_checkbox);
                CheckBox checkBox = (CheckBox) view.findViewById(com.jalrolix.mocha35.R.id.checkbox);
                AppCompatTextView tvCheckBox = (AppCompatTextView) view.findViewById(com.jalrolix.mocha35.R.id.tv_checkbox);
                final String checkBoxContent = getArguments().getString("content_checkbox");
                final boolean isChecked = getArguments().getBoolean("checkbox_checked");
                layoutCheckBox.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(checkBoxContent)) {
                    tvCheckBox.setText(checkBoxContent);
                }
                // The initial state is set before the change listener is attached, so restoring it
                // does not fire onCheckedChange.
                checkBox.setChecked(isChecked);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (checkboxListener != null) {
                            checkboxListener.onCheckedChange(isChecked);
                        }
                    }
                });
                // This replaces the default confirm listener set above. With a checkbox, a confirm
                // tap goes to checkboxListener.onConfirm(0) and actionListener is not told.
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().cancel();
                        if (checkboxListener != null) {
                            checkboxListener.onConfirm(0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Collects the same values as newInstanceFull. Unset fields pass their defaults: 0 ids and
     * null strings skip the matching view changes, and cancelable stays true.
     */
    public static final class ConfirmDialogBuilder {
        private String title;
        private String message;
        private int type;
        private int leftButton;
        private int rightButton;
        private int shortcutIcon;
        private int shortcutTitle;
        private int colorRight;
        private String checkboxText;
        private String checkboxContent;
        private boolean checkboxChecked;
        private boolean cancelable = true;

        /**
         * type is required because it decides the layout: 0 for two buttons, anything else for a
         * single confirm button.
         */
        public ConfirmDialogBuilder(int type) {
            this.type = type;
        }

        public ConfirmDialog build() {
            return newInstanceFull(title, message, type, leftButton, rightButton, shortcutIcon, shortcutTitle, colorRight, checkboxText, checkboxContent, checkboxChecked, cancelable);
        }

        public ConfirmDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ConfirmDialogBuilder setCheckboxContent(String checkboxContent) {
            this.checkboxContent = checkboxContent;
            return this;
        }

        public ConfirmDialogBuilder setShortcutIcon(int shortcutIcon) {
            this.shortcutIcon = shortcutIcon;
            return this;
        }

        public ConfirmDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ConfirmDialogBuilder setCheckboxText(String checkboxText) {
            this.checkboxText = checkboxText;
            return this;
        }

        public ConfirmDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ConfirmDialogBuilder setLeftButton(int leftButton) {
            this.leftButton = leftButton;
            return this;
        }

        public ConfirmDialogBuilder setRightButton(int rightButton) {
            this.rightButton = rightButton;
            return this;
        }

        public ConfirmDialogBuilder setShortcutTitle(int shortcutTitle) {
            this.shortcutTitle = shortcutTitle;
            return this;
        }
    }

}
