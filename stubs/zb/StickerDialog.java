// Stand-in for the sticker-editor library (no registry serves it): not the real library.
// A list of the stickers (EmoItem) of the categories given; the one picked goes to the activity
// (a DismissListener).
package zb;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import w6.EmoItem;

public class StickerDialog extends DialogFragment {
    private final ArrayList<EmoItem> emos = new ArrayList<>();

    public static StickerDialog newInstance(ArrayList<?> categories) {
        StickerDialog dialog = new StickerDialog();
        for (Object item : categories) {
            if (item instanceof EmoItem) dialog.emos.add((EmoItem) item);
        }
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[emos.size()];
        for (int i = 0; i < names.length; i++) names[i] = emos.get(i).getName();
        return new AlertDialog.Builder(requireContext())
                .setItems(names, (d, which) -> {
                    if (getActivity() instanceof DismissListener) {
                        ((DismissListener) getActivity()).onEmoItemSelected(emos.get(which));
                    }
                })
                .create();
    }
}
