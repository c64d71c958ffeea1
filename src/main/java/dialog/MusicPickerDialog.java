package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import model.memory.Song;

/**
 * Lists the guest book songs by name; picking one hands it to the listener and closes the dialog.
 */
public class MusicPickerDialog extends DialogFragment {

    public interface MusicSelectListener {
        void onMusicSelected(Song song);
    }

    private static final String ARG_SONGS = "songs";

    private ArrayList<Song> songs = new ArrayList<>();
    private MusicSelectListener listener;

    public static MusicPickerDialog newInstance(ArrayList<Song> songs, MusicSelectListener listener) {
        MusicPickerDialog dialog = new MusicPickerDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SONGS, songs == null ? new ArrayList<Song>() : songs);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null && getArguments().getSerializable(ARG_SONGS) != null) {
            songs = (ArrayList<Song>) getArguments().getSerializable(ARG_SONGS);
        }
        String[] names = new String[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            names[i] = songs.get(i).getName();
        }
        return new AlertDialog.Builder(requireContext())
                .setItems(names, (d, which) -> {
                    // The listener is not kept across re-creation, so a restored dialog only closes.
                    if (listener != null) {
                        listener.onMusicSelected(songs.get(which));
                    }
                    dismiss();
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
