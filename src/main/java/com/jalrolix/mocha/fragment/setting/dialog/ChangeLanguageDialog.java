/*
 * Shows a bottom sheet that lists the languages from the setting_language string array with the
 * current one marked, and applies a tapped language by saving it and restarting the app. onCreate
 * inflates the layout, binds the views, parses the array into two parallel lists of codes and
 * names, then adds one row per entry in the same order. The click handler relies on that order to
 * map a row back to its code. The restart schedules HomeActivityV2 through AlarmManager and then
 * ends the process.
 */
package com.jalrolix.mocha.fragment.setting.dialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import app.util4.LanguageHelper;
import app.util4.ScreenUtil;

import app.util3.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChangeLanguageDialog extends BottomSheetDialog {

    @BindView(R.id.list_group)
    LinearLayout listGroup;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    private final Activity activity;
    private View bottomSheetView;
    /**
     * These are parallel lists, where index i in both describes one language; addLanguage creates
     * them on first use and always appends to both together.
     */
    private ArrayList<String> languageCodes, languageNames;

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listGroup != null) {
                int index = listGroup.indexOfChild(v);
                // indexOfChild returns -1 for a view that is not a child; the clamp maps that to 0
                // and caps the index at the last code, so the lookup below stays in range when at
                // least one language was loaded.
                index = Math.min(Math.max(index, 0), languageCodes.size() - 1);

                LanguageHelper.setLanguage(activity, languageCodes.get(index));

                // Restart the app so the chosen language is applied
                Intent intent = new Intent(activity, HomeActivityV2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The alarm relaunches HomeActivityV2 about 100 ms after the process exits. The
                // new-task and clear flags start it as a fresh task with no old back stack.
                final PendingIntent pendingIntent = PendingIntent.getActivity(activity, 123456, intent, AppUtils.getPendingIntentFlags());
                final AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                // System.exit ends the process here, so dismiss below runs only when listGroup is
                // null.
                System.exit(0);
            }

            dismiss();
        }
    };

    public ChangeLanguageDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void addLanguage(String code, String name) {
        if (languageCodes == null) {
            languageCodes = new ArrayList<>();
        }
        if (languageNames == null) {
            languageNames = new ArrayList<>();
        }
        languageCodes.add(code);
        languageNames.add(name);
    }

    /**
     * Does nothing when no languages were loaded. Rows are added in list order, so child i of
     * listGroup holds language i; the row whose code equals LanguageHelper's current code gets
     * markSelected, and the others keep the layout's look.
     */
    private void inflateLanguageItems() {
        if (languageCodes != null && languageCodes.size() > 0) {
            String currentLanguageCode = LanguageHelper.getLanguage(activity);

            for (int i = 0; i < languageCodes.size(); i++) {
                String code = languageCodes.get(i);
                String name = languageNames.get(i);
                View itemLayout = LayoutInflater.from(activity).inflate(R.layout.layout_radio_button, null, false);
                itemLayout.setOnClickListener(itemClickListener);
                ImageView imbCheckBox = itemLayout.findViewById(R.id.iv_check_box);
                TextView tvCheckBox = itemLayout.findViewById(R.id.tv_check_box);
                tvCheckBox.setText(name);
                if (currentLanguageCode.equals(code)) {
                    markSelected(imbCheckBox, tvCheckBox);
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                listGroup.addView(itemLayout, params);
            }
        }
    }

    private void markSelected(ImageView icon, TextView label) {
        icon.setImageResource(R.drawable.ic_checkbox_video);
        label.setTextColor(ContextCompat.getColor(activity, R.color.videoColorSelect));
    }

    /**
     * Each array entry must read name;code. A split with limit 2 puts everything before the first
     * ';' into the name and the rest into the code, so "A;b;c" gives name "A" and code "b;c". An
     * entry without ';' throws ArrayIndexOutOfBoundsException at items[1].
     */
    private void loadLanguages() {
        List<String> languages = Arrays.asList(activity.getResources().getStringArray(R.array.setting_language));

        if (AppUtils.isNotEmptyList(languages)) {
            for (String language : languages) {
                String[] items = language.split(";", 2);
                addLanguage(items[1], items[0]);
            }
        }
    }

    /**
     * The sheet container is looked up after setContentView. On show, the peek height is capped
     * only when the sheet is wider than it is tall, and the cap is the smaller of half the screen
     * height and the sheet height: with a 1920 px screen the cap is 960, so a 700 px sheet peeks
     * at 700 and a 1200 px one at 960.
     */
    private void setupBottomSheet() {
        bottomSheetView = findViewById(com.jalrolix.mocha35.R.id.design_bottom_sheet);

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Resources res = getContext().getResources();
                if (bottomSheetView != null && res != null && bottomSheetView.getWidth() > bottomSheetView.getHeight()) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetView);
                    int  peekHeight = ScreenUtil.getScreenHeight(activity) / 2;
                    if (behavior != null) {
                        if (peekHeight > bottomSheetView.getHeight()) {
                            behavior.setPeekHeight(bottomSheetView.getHeight());
                        } else {
                            behavior.setPeekHeight(peekHeight);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_change_language);
        // The window spans the full width, and its height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Binding must follow setContentView because ButterKnife finds listGroup and tvTitle in
        // the inflated layout; loadLanguages must come before inflateLanguageItems, which reads
        // the lists.
        ButterKnife.bind(this);

        loadLanguages();
        inflateLanguageItems();

        setupBottomSheet();
    }
}
