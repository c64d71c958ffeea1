/*
 * Shows a cancellable dialog whose only content is a list of songs built in code. The songs travel
 * in the fragment arguments, while the selection listener is held in a plain field that
 * newInstance sets. Each row is a SongViewHolder bound to its song. A tap on a row passes that
 * song to the listener and then dismisses the dialog.
 */
package dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.chat.threads.ClickableViewHolder;
import guestbook.SongViewHolder;
import listener.ItemClickListener;
import model.memory.Song;

/**
 * Lists the guest book songs (SongViewHolder rows); picking one hands it to the listener and closes
 * the dialog.
 */
public class MusicPickerDialog extends DialogFragment {

    public interface MusicSelectListener {
        void onMusicSelected(Song song);
    }

    private static final String ARG_SONGS = "songs";

    /**
     * Starts empty, so getItemCount returns 0 when the arguments carry no list.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private MusicSelectListener listener;

    public static MusicPickerDialog newInstance(ArrayList<Song> songs, MusicSelectListener listener) {
        MusicPickerDialog dialog = new MusicPickerDialog();
        Bundle args = new Bundle();
        // A null list is stored as an empty one, so onCreateDialog always finds a list under the
        // key.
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
        // Built in code rather than inflated; it is vertical by LinearLayoutManager's default.
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(new RecyclerView.Adapter<ClickableViewHolder>() {
            @NonNull
            @Override
            public ClickableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new SongViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_guest_book_song, parent, false), parent.getContext());
            }

            @Override
            public void onBindViewHolder(@NonNull ClickableViewHolder holder, int position) {
                holder.bind(songs.get(position));
                // A fresh listener is attached at every bind and is tied to no fixed position. The
                // tapped item arrives as the third argument and is cast to Song.
                holder.setListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos, Object item) {
                        // The listener is not kept across re-creation, so a restored dialog only closes.
                        if (listener != null) {
                            listener.onMusicSelected((Song) item);
                        }
                        dismiss();
                    }
                });
                // Passes the row's position and song, which the holder reports back as the pos and
                // item of onItemClick.
                holder.setupClickListeners(position, songs.get(position));
            }

            @Override
            public int getItemCount() {
                return songs.size();
            }
        });
        // A null listener on the negative button still closes the dialog, which is AlertDialog's
        // default for its buttons.
        return new AlertDialog.Builder(requireContext())
                .setView(list)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
