// Stand-in for the sticker-editor library (no registry serves it): not the real library.
// Asks for a text; OK hands it to the activity (a TextInputListener) with the action it is for.
package e0;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import f0.EditAction;

public class TextInputDialog extends DialogFragment {

    public static TextInputDialog newInstance(String text, EditAction.EditActionType type, String ok, String cancel, String hint) {
        TextInputDialog dialog = new TextInputDialog();
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putSerializable("type", type);
        args.putString("ok", ok);
        args.putString("cancel", cancel);
        args.putString("hint", hint);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        EditText input = new EditText(requireContext());
        input.setId(android.R.id.edit);
        input.setText(args.getString("text"));
        input.setHint(args.getString("hint"));
        EditAction.EditActionType type = (EditAction.EditActionType) args.getSerializable("type");
        return new AlertDialog.Builder(requireContext())
                .setView(input)
                .setPositiveButton(args.getString("ok"), (d, which) -> {
                    if (getActivity() instanceof TextInputListener && input.getText().length() > 0) {
                        ((TextInputListener) getActivity()).onTextConfirmed(input.getText().toString(), type);
                    }
                })
                .setNegativeButton(args.getString("cancel"), null)
                .create();
    }
}
