/*
 * Shows local images from ImageLocalHolder in a three-column grid and tracks up to ten picked
 * items, handing send, edit and preview actions to an ImagePreviewListener. loadImages asks the
 * holder to load asynchronously and posts results to the root view, where setImageData builds the
 * adapter on first use and submits the first folder's images. onItemClick keeps selectedImages in
 * pick order, storing each item's 1-based position in its width field, and toggles the send and
 * edit buttons and a trailing grid placeholder. When the holder reports a media change while the
 * panel is visible, the list reloads with the loading view shown.
 */
package app.chat.media;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import toast.ToastUtil;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import feedback.GridSpacingItemDecoration;
import app.image.ImageBucket;
import app.image.ImageInfo;
import app.mediastore.ImageLocalHolder;
import app.util3.AppUtils;
import app.util3.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImagePreviewPanel implements MediaGridAdapter.OnMediaClickListener,
        ImageLocalHolder.MediaChangeListener {

    private final String tag = ImagePreviewPanel.class.getSimpleName();
    private final View rootView;
    private final Activity activity;
    private final Handler handler;
    private MediaGridAdapter adapter;
    private ArrayList<ImageInfo> selectedImages;
    private ArrayList<ImageInfo> imageList;
    private final ImagePreviewListener listener;
    private ProgressLoading loadingView;

    private final ImageView previewImage;
    private RecyclerView recyclerView;
    /**
     * One shared selectable ImageInfo used as padding at the end of the grid, added up to three
     * times as the same instance.
     */
    private ImageInfo placeholderItem;
    private View actionLayout;
    private RoundTextView sendButton, editButton;


    public ImagePreviewPanel(BaseSlidingFragmentActivity activity,
                             View rootView,
                             ImagePreviewListener listener) {
        this.activity = activity;
        this.rootView = rootView;
        this.listener = listener;
        imageList = new ArrayList<>();
        this.handler = new Handler();

        previewImage = rootView.findViewById(R.id.img_preview_all);
        loadingView = rootView.findViewById(R.id.progressLoading);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        actionLayout = rootView.findViewById(R.id.layoutAction);
        sendButton = rootView.findViewById(R.id.btnSend);
        editButton = rootView.findViewById(R.id.btnEdit);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        setupClickListeners();
        // Registers with the holder after the first load starts, so later media changes trigger
        // reloads; onDestroy unregisters.
        loadImages(false);
        ImageLocalHolder.getInstance().addObserver(this);
    }

    /**
     * Pads the list so its size leaves remainder 1 modulo 3 afterwards: 6 items get 1 placeholder
     * (7), 7 get 3 (10), and 8 get 2 (10).
     */
    private void addPlaceholder() {
        if (placeholderItem == null) {
            placeholderItem = new ImageInfo();
            placeholderItem.selectable = true;
        }
        if (adapter.getItems().size() % 3 == 0) {
            adapter.addItem(placeholderItem);
            adapter.notifyItemInserted(adapter.getItemCount() - 1);
        } else if (adapter.getItems().size() % 3 == 1) {
            adapter.addItem(placeholderItem);
            adapter.addItem(placeholderItem);
            adapter.addItem(placeholderItem);
            adapter.notifyItemRangeInserted(adapter.getItems().size() - 3, 3);
        } else {
            adapter.addItem(placeholderItem);
            adapter.addItem(placeholderItem);
            adapter.notifyItemRangeInserted(adapter.getItems().size() - 2, 2);
        }
    }

    private void reloadWithLoading() {
        loadImages(true);
    }

    /**
     * Unmarks and empties the selection, refreshes every cell, hides both buttons and drops the
     * trailing placeholder; with the list now empty, multi-select is turned off. Before the
     * adapter exists only the selection itself is cleared.
     */
    private void clearSelection() {
        if (selectedImages != null) {
            for (ImageInfo image : selectedImages) {
                image.setSelected(false);
            }
            selectedImages.clear();
        }

        // update UI
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            sendButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            removePlaceholder();
        }
        if (selectedImages != null) {
            if (adapter != null) {
                adapter.setMultiSelect(selectedImages.size() == 10);
            }
        }
    }

    private void onSendClick(View view) {
        if (listener != null) {
            // The listener receives the live selectedImages list, not a copy, and
            // clearSelectionLater empties that same list on a later turn of the message loop,
            // after onSend has returned.
            listener.onSend(selectedImages);
            clearSelectionLater();
        }
    }

    private void onEditClick(View view) {
        if (listener != null) {
            // The edit button is only shown when exactly one non-video item is selected, so index
            // 0 is that item.
            listener.onEdit(selectedImages.get(0).getImagePath());
        }
    }

    private void removePlaceholder() {
        // A last item with its selectable flag set counts as placeholder; only that one item is
        // removed per call.
        if (adapter.getItems().size() > 0 && adapter.getItems().get(adapter.getItemCount() - 1).selectable) {
            adapter.notifyItemRemoved(adapter.getItemCount() - 1);
            adapter.getItems().remove(adapter.getItemCount() - 1);
        }
    }

    private void setupClickListeners() {
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPreview(selectedImages);
            }
        });
        sendButton.setOnClickListener(this::onSendClick);
        editButton.setOnClickListener(this::onEditClick);
    }

    /**
     * Asks each visible cell holder to redraw its selection state instead of rebinding the whole
     * list.
     */
    private void refreshVisibleHolders() {
        LinearLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();

        int first = lm.findFirstVisibleItemPosition();
        int last  = lm.findLastVisibleItemPosition();

        for (int i = first; i <= last; i++) {
            RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(i);
            if (vh != null && vh instanceof MediaItemViewHolder) {
                ((MediaItemViewHolder) vh).refreshSelection();
            }
        }
    }

    // =====================================================
    // CLICK HANDLING
    // =====================================================

    @Override
    public void onItemClick(ImageInfo image) {
        // Items whose visible flag is set ignore taps.
        if (image.visible) return;
        if (selectedImages == null) selectedImages = new ArrayList<>();

        // At ten picks only deselecting is allowed; a new pick shows the maximum toast instead.
        if (selectedImages.size() == 10 && !image.isSelected()) {
            ToastUtil.showToast(activity, activity.getString(R.string.upload_image_maximum, 10));
            return;
        }

        image.setSelected(!image.isSelected());
        if (image.isSelected()) {
            selectedImages.add(image);
            // The width field holds the 1-based pick order: picking A, B and C gives 1, 2 and 3;
            // unpicking B (2) renumbers C to 2 while A keeps 1.
            image.setWidth(selectedImages.size());
        } else {
            selectedImages.remove(image);
            for (ImageInfo ci : selectedImages) {
                if (ci.getWidth() > image.getWidth()) {
                    ci.setWidth(ci.getWidth() - 1);
                }
            }
        }

        // Multi-select is on exactly when ten items are picked.
        this.adapter.setMultiSelect(selectedImages.size() == 10);

        // At 9 or 10 the multi-select flag may have just flipped, which touches every cell, so the
        // whole list is rebound instead of only the visible holders.
        if (selectedImages.size() == 9 || selectedImages.size() == 10) {
            this.adapter.notifyDataSetChanged();
        } else {
            refreshVisibleHolders();
            if (selectedImages.size() == 0) {
                sendButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                removePlaceholder();
            } else if (selectedImages.size() == 1) {
                // Skips padding when the list already ends in a placeholder with the remainder 1
                // that addPlaceholder leaves.
                if (!(adapter.getItemCount() % 3 == 1 && adapter.getItems().get(adapter.getItemCount() - 1).selectable)) {
                    addPlaceholder();
                }
                sendButton.setVisibility(View.VISIBLE);
                if (!selectedImages.get(0).isVideo()) {
                    editButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.GONE);
                }
            } else {
                editButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the live list, which is null until the first item tap.
     */
    public ArrayList<ImageInfo> getSelectedImages() {
        return selectedImages;
    }

    public void onDestroy() {
        ImageLocalHolder.getInstance().removeObserver(this);
    }

    public void loadImages(boolean forceRefresh) {
        ImageLocalHolder.getInstance().loadAsync(activity, forceRefresh,
                new ImageLocalHolder.LoadListener() {

                    @Override
                    public void onStart() {
                        // Listener callbacks are posted to rootView so view changes run on its UI
                        // thread.
                        rootView.post(() -> showLoading(true));
                    }

                    @Override
                    public void onLoaded(boolean changed) {

                        if (rootView != null) {
                            rootView.post(() -> {
                                showLoading(false);

                                if (ImageLocalHolder.getInstance().getFolders() != null
                                        && ImageLocalHolder.getInstance().getFolders().size() > 0) {

                                    // When the holder reports no change, the current selection is
                                    // passed to refreshItems before the first folder is shown.
                                    if (!changed && getSelectedImages() != null)
                                        ImageLocalHolder.getInstance().refreshItems(getSelectedImages());

                                    // Only the first folder is displayed; with no folders the grid
                                    // gets a null list.
                                    setImageData(ImageLocalHolder.getInstance().getFolders().get(0));
                                } else {
                                    setImageData(null);
                                }
                            });
                        }
                    }
                });
    }

    public void onPause() {

    }

    public void onResume() {
        LogHelper.logVerbose(tag, "onResume");
    }

    /**
     * Posted on recyclerView, so the clear runs after the current event finishes.
     */
    public void clearSelectionLater() {
        recyclerView.post(this::clearSelection);
    }

    public void setImageData(ImageBucket imageBucket) {

        if (imageBucket == null) {
            imageList = null;
        } else {
            imageList = imageBucket.getImages();
        }
        // Adapter and grid are built once: three columns with 1 dp spacing; the spacer height is
        // the action layout's height at that moment, which is 0 if it has not been laid out yet.
        if (adapter == null) {
            adapter = new MediaGridAdapter(new WeakReference<>((androidx.fragment.app.FragmentActivity) activity));
            adapter.setItemClickListener(this);

            final GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(AppUtils.dpToPx(1.0f), false, 3));
            adapter.setSpacerHeight(actionLayout.getHeight());
            recyclerView.setAdapter(adapter);

        }

        // A reload keeps the multi-select cap in step with any selection already made.
        adapter.setMultiSelect(selectedImages != null && selectedImages.size() == 10);
        adapter.submitList(imageList);
    }

    @Override
    public void onMediaChanged() {
        // Changes arriving while the panel is hidden are ignored; visible ones force a refresh
        // with loading shown.
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) rootView.post(this::reloadWithLoading);
    }

    public void setPreviewHeight(int height) {


        // A height of 0 keeps the current layout height.
        if (height != 0) {
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            params.height = height;
            rootView.requestLayout();
        }

        // Registers the observer again and starts a non-forced load.
        ImageLocalHolder.getInstance().addObserver(this);

        loadImages(false);

    }

    public void showLoading(boolean show) {
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * onPreview may receive null when nothing has been tapped yet, since selectedImages starts
     * null.
     */
    public interface ImagePreviewListener {
        void onPreview(List<ImageInfo> images);

        void onSend(ArrayList<ImageInfo> images);

        void onEdit(String path);
    }
}
