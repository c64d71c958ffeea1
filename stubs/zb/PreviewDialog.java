// Stand-in for the sticker-editor library (no registry serves it): not the real library.
// Shows the page as the sticker view draws it; closing it tells the activity (a DismissListener).
package zb;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.editor.sticker.StickerView;

public class PreviewDialog extends DialogFragment {
    private StickerView stickerView;

    public static PreviewDialog newInstance(StickerView stickerView, String id) {
        PreviewDialog dialog = new PreviewDialog();
        dialog.stickerView = stickerView;
        Bundle args = new Bundle();
        args.putString("id", id);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImageView image = new ImageView(requireContext());
        if (stickerView != null && stickerView.getWidth() > 0 && stickerView.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
            stickerView.draw(new Canvas(bitmap));
            image.setImageBitmap(bitmap);
        }
        return new AlertDialog.Builder(requireContext()).setView(image).create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof DismissListener) {
            ((DismissListener) getActivity()).onDismissEditor();
        }
    }
}
