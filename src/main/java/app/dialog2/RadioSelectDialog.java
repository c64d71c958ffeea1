/*
 * A single-choice dialog fragment offers up to five radio options whose labels and count come from
 * a type code. onCreate reads the type and the initial selection from the arguments.
 * bindContentView looks up the radios, sets the title, labels and visibility for the type, and
 * wires the confirm button. onActivityCreated then checks the radio matching the initial value.
 * Confirming maps the checked radio back to an index from 0 to 4 and hands it to the listener
 * once.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.jalrolix.mocha35.R;

import app.util3.AppUtils;
import app.dialog.ActionDialog;

public class RadioSelectDialog extends ActionDialog {
    private AppCompatRadioButton radioOne;
    private AppCompatRadioButton radioTwo;
    private AppCompatRadioButton radioThree;
    private AppCompatRadioButton radioFour;
    private AppCompatRadioButton radioFive;
    private RadioGroup radioGroup;
    /**
     * Index 0 to 4 of the option to pre-check; any other value leaves checkSelectedOption checking
     * nothing.
     */
    private int selectedValue;
    /**
     * Picks the labels: 0 gives off/daily/weekly/monthly, 1 two backup network choices, 3 five
     * lock delays and 4 three font sizes. Any other value keeps the layout's labels with radioFive
     * hidden.
     */
    private int type;

    public static RadioSelectDialog newInstance(int type, int selectedValue, int titleKey) {
        Bundle args = new Bundle();
        args.putInt("type_key", type);
        args.putInt("value_key", selectedValue);
        args.putInt("title_key", titleKey);
        RadioSelectDialog fragment = new RadioSelectDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public static RadioSelectDialog newInstanceWithCancel(int type, int selectedValue, int titleKey, int cancelTypeKey) {
        Bundle args = new Bundle();
        args.putInt("type_key", type);
        args.putInt("value_key", selectedValue);
        args.putInt("title_key", titleKey);
        args.putInt("text_cancel_type_key", cancelTypeKey);
        RadioSelectDialog fragment = new RadioSelectDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Relies on bindContentView having already assigned the radio fields, which is why it runs
     * from onActivityCreated.
     */
    private void checkSelectedOption() {
        switch (selectedValue) {
            case 0:
                radioOne.setChecked(true);
                break;
            case 1:
                radioTwo.setChecked(true);
                break;
            case 2:
                radioThree.setChecked(true);
                break;
            case 3:
                radioFour.setChecked(true);
                break;
            case 4:
                radioFive.setChecked(true);
                break;
        }

    }

    /**
     * radioOne and an empty selection both map to 0, since getCheckedRadioButtonId returns -1 when
     * nothing is checked and the default stays 0. Example: radioFour checked gives 3, the same
     * index checkSelectedOption uses for it.
     */
    private int mapCheckedIdToValue(int checkId) {
        int value = 0;
        switch (checkId) {
            case com.jalrolix.mocha35.R.id.radioTwo:
                value = 1;
                break;
            case com.jalrolix.mocha35.R.id.radioThree:
                value = 2;
                break;
            case com.jalrolix.mocha35.R.id.radioFour:
                value = 3;
                break;
            case com.jalrolix.mocha35.R.id.radioFive:
                value = 4;
                break;
        }
        return value;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkSelectedOption();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so that type is already known when bindContentView sets the labels.
        type = getArguments().getInt("type_key");
        selectedValue = getArguments().getInt("value_key");
    }

    @Override
    protected int getLayoutResId() {
        return com.jalrolix.mocha35.R.layout.dialog_radio_select_v5;
    }

    @Override
    protected void bindContentView(View view) {
        super.bindContentView(view);
        if (getArguments() != null) {
            // The cancel label override exists only for newInstanceWithCancel; leftButton comes
            // from the parent and is null-checked.
            if(getArguments().containsKey("text_cancel_type_key") && this.leftButton != null) {
                this.leftButton.setText(getArguments().getInt("text_cancel_type_key"));
            }
        }
        radioGroup = (RadioGroup) getView().findViewById(com.jalrolix.mocha35.R.id.radioGroup);
        radioOne = (AppCompatRadioButton) getView().findViewById(com.jalrolix.mocha35.R.id.radioOne);
        radioTwo = (AppCompatRadioButton) getView().findViewById(com.jalrolix.mocha35.R.id.radioTwo);
        radioThree = (AppCompatRadioButton) getView().findViewById(com.jalrolix.mocha35.R.id.radioThree);
        radioFour = (AppCompatRadioButton) getView().findViewById(com.jalrolix.mocha35.R.id.radioFour);
        radioFive = (AppCompatRadioButton) getView().findViewById(com.jalrolix.mocha35.R.id.radioFive);

        titleView.setText(getArguments().getInt("title_key"));

        if (type == 0) {
            radioFive.setVisibility(View.GONE);
            radioOne.setText(com.jalrolix.mocha35.R.string.off);
            radioTwo.setText(com.jalrolix.mocha35.R.string.daily);
            radioThree.setText(com.jalrolix.mocha35.R.string.weekly);
            radioFour.setText(com.jalrolix.mocha35.R.string.monthly);
            // The last visible option gets the margin_5 dimension, converted to pixels, as its
            // bottom margin; for type 0 that is radioFour because radioFive is hidden.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) radioFour.getLayoutParams();
            layoutParams.bottomMargin = AppUtils.resDimenToPx(com.jalrolix.mocha35.R.dimen.margin_5, getResources());
        } else if (type == 1) {
            // type backup
            radioThree.setVisibility(View.GONE);
            radioFour.setVisibility(View.GONE);
            radioFive.setVisibility(View.GONE);
            radioOne.setText(com.jalrolix.mocha35.R.string.bk_wifi_only);
            radioTwo.setText(com.jalrolix.mocha35.R.string.bk_wifi_or_cellular);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) radioTwo.getLayoutParams();
            layoutParams.bottomMargin = AppUtils.resDimenToPx(com.jalrolix.mocha35.R.dimen.margin_5, getResources());
        } else if (type == 3) {
            radioOne.setText(R.string.lock_app_option_now);
            radioTwo.setText(R.string.lock_app_option_5_seconds);
            radioThree.setText(R.string.lock_app_option_10_seconds);
            radioFour.setText(R.string.lock_app_option_30_seconds);
            radioFive.setText(R.string.lock_app_option_minute);
        }else if(type == 4){
            radioFour.setVisibility(View.GONE);
            radioFive.setVisibility(View.GONE);
            radioOne.setText(R.string.setting_font_size_small);
            radioTwo.setText(R.string.setting_font_size_medium);
            radioThree.setText(R.string.setting_font_size_large);
        } else {
            radioFive.setVisibility(View.GONE);
        }

        // Acts only when a listener is set. After confirming it clears actionListener, so a second
        // tap before the dialog is gone does nothing.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onConfirm(mapCheckedIdToValue(radioGroup.getCheckedRadioButtonId()));
                    getDialog().cancel();
                    actionListener = null;
                }
            }
        });
    }

}
