/*
 * Builds its whole layout in code: a text field, a horizontal strip of colour swatches and a Done
 * button, stacked vertically. Picking a swatch stores the colour and recolours the typed text at
 * once, so the field previews the result. Done reads the text and the last picked colour and
 * reports them.
 */
package colorpicker;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha35.R;

/**
 * Asks for a text and its colour (picked from ColorPickerAdapter's swatches); Done hands both to
 * the listener. newInstance shows it at once.
 */
public class ColorPickerDialog extends DialogFragment {
    /**
     * Tag of the fragment in the activity's fragment manager.
     */
    private static final String TAG = "ColorPickerDialog";

    private OnColorSelectedListener listener;
    /**
     * White until a swatch is picked, so pressing Done without a pick reports white.
     */
    private int colorCode = Color.WHITE;

    public interface OnColorSelectedListener {
        void onColorSelected(String text, int colorCode);
    }

    public static ColorPickerDialog newInstance(@NonNull AppCompatActivity activity) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        // The dialog is shown before the caller sets a listener on the returned object. This works
        // because the listener is only read when Done is tapped.
        dialog.show(activity.getSupportFragmentManager(), TAG);
        return dialog;
    }

    public ColorPickerDialog setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(requireContext());
        // Sizes are given in dp and turned into pixels: at density 2.0, the 16 dp padding is 32
        // pixels and the 48 dp strip is 96 pixels high.
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        final EditText input = new EditText(requireContext());
        input.setTextColor(colorCode);
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView colors = new RecyclerView(requireContext());
        colors.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        ColorPickerAdapter adapter = new ColorPickerAdapter(requireContext());
        adapter.setOnColorSelectedListener(new ColorPickerAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // The colour is kept in the field because Done needs it as an int and cannot read
                // it back from the input.
                colorCode = color;
                input.setTextColor(color);
            }
        });
        colors.setAdapter(adapter);
        root.addView(colors, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * density)));

        TextView done = new TextView(requireContext());
        done.setText(R.string.ok);
        done.setPadding(padding, padding, padding, 0);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                // Text that is empty or only whitespace is not reported, but the dialog still
                // closes; text that is not blank is passed untrimmed.
                if (listener != null && !text.trim().isEmpty()) {
                    listener.onColorSelected(text, colorCode);
                }
                dismiss();
            }
        });
        root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
        return dialog;
    }
}
