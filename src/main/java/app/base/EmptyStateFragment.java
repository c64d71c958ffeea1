/*
 * Overlays a shared empty-state layout on the parent of a RecyclerView and switches it between
 * three states: a loading spinner, a text message, or retry controls. attachEmptyView must run
 * before any show or hide method, because those methods use the inflated views without null
 * checks. The context saved in onAttach is what showEmptyListMessage reads its string from.
 * Pressing retry switches back to loading before calling the listener, so the subclass only has to
 * call showEmptyMessage or showRetry when its reload finishes.
 */
package app.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha35.R;

public class EmptyStateFragment extends Fragment {
    private Context context;
    private EmptyRetryListener listener;
    private View emptyView;
    private TextView emptyTextView;
    private ImageView retryButton;
    private TextView retryText1;
    private TextView retryText2;
    protected ProgressLoading progressView;

    public interface EmptyRetryListener {
        void onRetry();
    }

    protected void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * This returns true only in the loading state, because showEmptyMessage and showRetry both set
     * the progress view to GONE. It is false before attachEmptyView has run.
     */
    protected boolean isEmptyShown() {
        return emptyView != null && progressView != null && emptyView.getVisibility() == View.VISIBLE
                && progressView.getVisibility() == View.VISIBLE;
    }

    protected void showEmptyListMessage() {
        showEmptyMessage(context.getResources().getString(R.string.list_empty));
    }

    /**
     * The message text is set after the visibility changes, so any string, including an empty one,
     * leaves the container visible with the retry controls hidden.
     */
    protected void showEmptyMessage(String message) {
        emptyView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        retryText1.setVisibility(View.GONE);
        retryText2.setVisibility(View.GONE);
        emptyTextView.setText(message);
    }

    protected void showLoading() {
        emptyView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        retryText1.setVisibility(View.GONE);
        retryText2.setVisibility(View.GONE);
    }

    protected void showRetry() {
        emptyView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryText1.setVisibility(View.VISIBLE);
        retryText2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    protected void attachEmptyView(LayoutInflater inflater, RecyclerView root, EmptyRetryListener listener) {
        this.listener = listener;
        // The layout is inflated with a null parent, so its own root layout params are dropped and
        // the MATCH_PARENT params built below apply instead.
        emptyView = inflater.inflate(R.layout.view_empty, null);
        progressView = emptyView.findViewById(R.id.empty_progress);
        emptyTextView = emptyView.findViewById(R.id.empty_text);
        retryButton = emptyView.findViewById(R.id.empty_retry_button);
        retryText1 = emptyView.findViewById(R.id.empty_retry_text1);
        retryText2 = emptyView.findViewById(R.id.empty_retry_text2);
        // The RecyclerView must already have a ViewGroup parent. The empty view is added after the
        // existing children, so in a stacking parent such as a FrameLayout it covers the whole
        // list area.
        ViewGroup parent = (ViewGroup) root.getParent();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(emptyView, params);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the click is ignored, and the retry controls stay on
                // screen.
                if (EmptyStateFragment.this.listener != null) {
                    showLoading();
                    EmptyStateFragment.this.listener.onRetry();
                }
            }
        });
        // trường hợp Fragment dc tạo -> hiện thị trạng thái loading
        showLoading();
    }
}
