// Stand-in for the sticker-editor library (no registry serves it): not the real library.
// A list of colours; the one picked goes to the activity (a TextInputListener) as "#rrggbb".
package e0;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ColorDialog extends DialogFragment {
    private static final String[] COLORS = {"#000000", "#FFFFFF", "#E53935", "#1E88E5", "#43A047", "#FDD835"};

    public static ColorDialog newInstance(int color, String title) {
        ColorDialog dialog = new ColorDialog();
        Bundle args = new Bundle();
        args.putInt("color", color);
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setItems(COLORS, (d, which) -> {
                    if (getActivity() instanceof TextInputListener) {
                        ((TextInputListener) getActivity()).onTextChanged(COLORS[which]);
                    }
                })
                .create();
    }
}
