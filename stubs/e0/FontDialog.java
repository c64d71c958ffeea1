// Stand-in for the sticker-editor library (no registry serves it): not the real library.
// A list of the system's font families; the one picked goes to the activity (a TextInputListener).
package e0;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class FontDialog extends DialogFragment {
    private static final String[] FONTS = {"sans-serif", "serif", "monospace", "cursive"};

    public static FontDialog newInstance(String font, String title, String sample) {
        FontDialog dialog = new FontDialog();
        Bundle args = new Bundle();
        args.putString("font", font);
        args.putString("title", title);
        args.putString("sample", sample);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setItems(FONTS, (d, which) -> {
                    if (getActivity() instanceof TextInputListener) {
                        ((TextInputListener) getActivity()).onTextChanged(FONTS[which]);
                    }
                })
                .create();
    }
}
