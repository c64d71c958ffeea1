// Stand-in for the sticker-editor library (no registry serves it): not the real library.
// The colour and font dialogs: a titled list; the choice picked goes to the activity (a TextInputListener).
package e0;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

abstract class ChoiceDialog extends DialogFragment {

    /** What the list offers, each handed on as it is written. */
    protected abstract String[] choices();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] choices = choices();
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString("title"))
                .setItems(choices, (d, which) -> {
                    if (getActivity() instanceof TextInputListener) {
                        ((TextInputListener) getActivity()).onTextChanged(choices[which]);
                    }
                })
                .create();
    }
}
