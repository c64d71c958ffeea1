/*
 * Shows media directories in a 3-column grid, with an image shown in place of the grid when there
 * are no items. The adapter reports taps back to this fragment, which rejects videos over the size
 * limit with a toast. Accepted selections go to an externally set listener, tagged with the
 * activity's current category. onAttach must store the host activity first, because onCreateView
 * reads the application from it.
 */
package app.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ModelSelectListener;
import app.helper.FileUtils;
import app.image.ImageBucket;
import app.image.ImageInfo;
import app.util3.LogHelper;

import com.jalrolix.mocha.activity.ImageBrowserActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import feedback.GridSpacingItemDecoration;

import browser.DirectoryAdapter;

import video.convert.VideoCompressor;

import java.io.File;

public class DirectoryViewerFragment extends Fragment implements ModelSelectListener {

    private static String tag = DirectoryViewerFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private DirectoryAdapter adapter;
    private ImageView emptyView;
    private ApplicationController app;
    private ImageBrowserActivity activity;
    private ModelSelectListener listener;

    /**
     * Needs both adapter and emptyView, so it only works after setupRecyclerView has run.
     */
    private void updateEmptyView() {
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_directory);
        GridLayoutManager layoutManager = new GridLayoutManager(app, 3);
        recyclerView.setLayoutManager(layoutManager);
        // Adds spacing between the 3 grid columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(10, false, 3));
        // The fragment passes itself as the selection listener, so adapter taps come back to
        // onModelSelect.
        adapter = new DirectoryAdapter(activity, this);
        recyclerView.setAdapter(adapter);
        emptyView = (ImageView) view.findViewById(R.id.imgNoMedia);
    }

    /**
     * Does nothing before the view and adapter exist.
     */
    public void refreshAdapter() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void setListener(ModelSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity2) {
        // The activity is stored before super.onAttach, and onCreateView relies on it.
        activity = (ImageBrowserActivity) activity2;
        super.onAttach(activity2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.logDebug(tag, "onCreate ImageViewerFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_directory_viewer, container, false);
        app = (ApplicationController) activity.getApplicationContext();
        setupRecyclerView(view);
        updateEmptyView();
        return view;
    }

    @Override
    public void onModelSelect(ImageBucket album, ImageInfo image, int position) {
        // An oversized video stops here, so neither the listener nor the adapter refresh runs. The
        // toast shows the byte limit converted to whole megabytes.
        if (image.isVideo()) {
            File file = new File(image.getImagePath());
            if (!VideoCompressor.fitsSizeLimit(file)) {
                int limitMb = (int) FileUtils.bytesToMegabytes(314572800L);
                activity.showToastOnUiThread(String.format(activity.getResources().getString(R.string.video_size_limit), limitMb), Toast.LENGTH_SHORT);
                return;
            }
        }
        if (listener != null) {
            // The album argument is ignored. The activity's current category is forwarded instead.
            listener.onModelSelect(activity.getCurrentCategory(), image, position);
        }
        // The grid and the empty view are refreshed even when no listener is set.
        if (adapter != null) adapter.notifyDataSetChanged();
        updateEmptyView();
    }
}
