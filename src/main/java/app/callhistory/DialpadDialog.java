/*
 * Builds a bottom-of-screen dialog in code: a number field that only the pad's buttons can fill, a
 * delete key, a 3-column key grid and a call button. Key presses append to the field, delete
 * removes the last character or (on long press) all of it, and call formats the trimmed number,
 * closes the dialog and hands the number to the report manager's callFriend.
 */
package app.callhistory;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import app.helper.ContactManager;

/**
 * Number pad shown at the bottom of the screen: the keys build a number, the call key calls it
 * (in its standard form) and closes the pad.
 */
public class DialpadDialog extends Dialog implements View.OnClickListener {
    /**
     * Order matters: with three columns the grid fills row by row, giving 1 2 3 / 4 5 6 / 7 8 9 /
     * * 0 #.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};

    private final BaseSlidingFragmentActivity activity;
    private final String initialNumber;
    private EditText numberView;

    /**
     * The number may be null; onCreate then starts with an empty field.
     */
    public DialpadDialog(BaseSlidingFragmentActivity activity, String number) {
        super(activity);
        this.activity = activity;
        this.initialNumber = number;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout numberRow = new LinearLayout(getContext());
        numberRow.setOrientation(LinearLayout.HORIZONTAL);
        numberView = new EditText(getContext());
        // the pad is the only input: no soft keyboard
        numberView.setInputType(InputType.TYPE_NULL);
        numberView.setGravity(Gravity.CENTER);
        numberView.setText(initialNumber == null ? "" : initialNumber);
        // Width 0 with weight 1 lets the field take all the row's width the delete button leaves.
        numberRow.addView(numberView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button deleteButton = new Button(getContext());
        deleteButton.setText("\u232B");
        deleteButton.setOnClickListener(v -> deleteLast());
        // Returning true consumes the long press, so the click handler does not also run and
        // delete a character.
        deleteButton.setOnLongClickListener(v -> {
            numberView.setText("");
            return true;
        });
        numberRow.addView(deleteButton);
        root.addView(numberRow);

        GridLayout keys = new GridLayout(getContext());
        keys.setColumnCount(3);
        for (String key : KEYS) {
            Button button = new Button(getContext());
            button.setText(key);
            // The tag holds the key's text, which onClick appends.
            button.setTag(key);
            button.setOnClickListener(this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            // With width 0 and a weight of 1 on every column, each row's three keys share the
            // width equally.
            params.width = 0;
            keys.addView(button, params);
        }
        root.addView(keys);

        Button callButton = new Button(getContext());
        callButton.setText(R.string.call);
        callButton.setOnClickListener(v -> call());
        root.addView(callButton);
        setContentView(root);

        Window window = getWindow();
        // The window is resized only when present: full width, content height, pinned to the
        // bottom.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void onClick(View v) {
        // Only key buttons use this listener, so every tag here is a key string.
        numberView.append((String) v.getTag());
    }

    private void deleteLast() {
        CharSequence text = numberView.getText();
        // On an empty field nothing happens.
        if (text.length() > 0) {
            numberView.setText(text.subSequence(0, text.length() - 1));
        }
    }

    private void call() {
        String number = numberView.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            // A blank or all-space entry does nothing and the pad stays open.
            return;
        }
        ApplicationController app = (ApplicationController) activity.getApplication();
        String standard = ContactManager.getInstance().formatPhoneNumber(app, number);
        dismiss();
        // If formatting yields an empty result, the trimmed number as typed is called instead.
        app.getReportManager().callFriend(activity, TextUtils.isEmpty(standard) ? number : standard);
    }
}
