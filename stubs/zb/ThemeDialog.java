// Stand-in for the sticker-editor library (no registry serves it): not the real library.
// A list of the page backgrounds (themes); the one picked goes to the activity (a DismissListener).
package zb;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import model.memory.BackgroundInfo;

public class ThemeDialog extends DialogFragment {

    public static ThemeDialog newInstance(ArrayList<BackgroundInfo> themes) {
        ThemeDialog dialog = new ThemeDialog();
        Bundle args = new Bundle();
        args.putSerializable("themes", themes);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<BackgroundInfo> themes = (ArrayList<BackgroundInfo>) requireArguments().getSerializable("themes");
        String[] names = new String[themes.size()];
        for (int i = 0; i < names.length; i++) names[i] = themes.get(i).getPath();
        return new AlertDialog.Builder(requireContext())
                .setItems(names, (d, which) -> {
                    if (getActivity() instanceof DismissListener) {
                        ((DismissListener) getActivity()).onBackgroundItemSelected(themes.get(which));
                    }
                })
                .create();
    }
}
