/*
 * Builds a security dashboard list of at most two section rows, and each row hosts its own nested
 * RecyclerView driven by a SecurityItemAdapter. The mode flag decides the layout. In vulnerability
 * mode, row 0 is the vulnerability section, or a no-vulnerability view when that list is null or
 * empty, and row 1 is the news section. Otherwise only a news row exists. The setters store state
 * without notifying, so callers set the mode, lists and listener and then refresh.
 * onBindViewHolder hands the stored lists and the listener to fresh nested adapters.
 */
package app.security;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.module.kg.widget.CustomLinearLayoutManager;
import com.jalrolix.mocha.module.security.model.NewsModel;
import com.jalrolix.mocha.module.security.model.VulnerabilityModel;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.holder.GenericViewHolder;
import listener.ItemClickListener;

public class SecurityCenterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used as the context for the nested adapters and their layout managers; app is used only for
     * inflating rows here.
     */
    private final BaseSlidingFragmentActivity activity;
    private final ApplicationController app;
    /**
     * Held as Object lists so they can be passed straight to SecurityItemAdapter, which takes
     * ArrayList<Object>. Each stays null until its setter is first called.
     */
    private ArrayList<Object> news;
    private ArrayList<Object> vulnerabilities;
    private ItemClickListener listener;
    private boolean vulnerabilityMode;

    /**
     * These view type values are compared only within this adapter. Any position outside the cases
     * in getItemViewType yields -1, which onCreateViewHolder maps to the plain empty layout.
     */
    private final int viewTypeVulnerabilityHeader = 1;
    private final int viewTypeNewsHeader = 2;
    private final int viewTypeEmpty = 3;

    public SecurityCenterAdapter(BaseSlidingFragmentActivity activity) {
        this.activity = activity;
        app = (ApplicationController) activity.getApplication();
    }

    @Override
    public int getItemCount() {
        // Vulnerability mode always has the vulnerability row, plus a news row when news is
        // non-empty. For example, mode on with 3 news items gives 2 rows, mode on with no news
        // gives 1, and mode off with no news gives 0.
        if (vulnerabilityMode) {
            if (news != null && !news.isEmpty()) return 2;
            return 1;
        } else {
            if (news != null && !news.isEmpty()) return 1;
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (vulnerabilityMode) {
            if (position == 0) {
                // A null or empty vulnerability list switches row 0 to the no-vulnerability layout
                // instead of an empty nested list.
                if (vulnerabilities != null && !vulnerabilities.isEmpty()) {
                    return viewTypeVulnerabilityHeader;
                }
                return viewTypeEmpty;
            } else if (position == 1) {
                return viewTypeNewsHeader;
            }
        } else {
            if (position == 0) {
                return viewTypeNewsHeader;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public GenericViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == viewTypeVulnerabilityHeader || viewType == viewTypeNewsHeader) {
            // Both section types share one layout, and onBindViewHolder tells them apart by the
            // button label and by the nested adapter's category.
            view = LayoutInflater.from(app).inflate(R.layout.holder_security_center, parent, false);
        } else if (viewType == viewTypeEmpty) {
            view = LayoutInflater.from(app).inflate(R.layout.holder_security_no_vulnerability, parent, false);
        } else {
            view = LayoutInflater.from(app).inflate(R.layout.holder_empty, parent, false);
        }
        return new GenericViewHolder(view);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setNews(ArrayList<NewsModel> news) {
        // After the first call, the same list instance is cleared and refilled, so nested adapters
        // built from it keep pointing at this list. The argument must be non-null, because addAll
        // reads it.
        if (this.news == null) {
            this.news = new ArrayList<>();
        } else {
            this.news.clear();
        }
        this.news.addAll(news);
    }

    public void setVulnerabilityMode(boolean vulnerable) {
        this.vulnerabilityMode = vulnerable;
    }

    public void setVulnerabilities(ArrayList<VulnerabilityModel> vulnerabilities) {
        if (this.vulnerabilities == null) {
            this.vulnerabilities = new ArrayList<>();
        } else {
            this.vulnerabilities.clear();
        }
        this.vulnerabilities.addAll(vulnerabilities);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (holder instanceof GenericViewHolder) {
            GenericViewHolder holderObj = (GenericViewHolder) holder;
            if (viewType == viewTypeVulnerabilityHeader) {
                // The divider line shows only on rows below the first, for example the news row at
                // position 1 in vulnerability mode.
                holderObj.setVisible(R.id.line, (position != 0));
                holderObj.setTextRes(R.id.button_more, R.string.security_threat);
                RecyclerView rv = (RecyclerView) holderObj.findView(com.jalrolix.mocha35.R.id.recycler_view);
                // The nested list is set up as a vertical, fixed-size list with nested scrolling
                // off, so the outer list does the scrolling, whenever it has no item decorations.
                if (rv.getItemDecorationCount() <= 0) {
                    rv.setHasFixedSize(true);
                    rv.setNestedScrollingEnabled(false);
                    rv.setLayoutManager(new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                }
                // 228: vulnerability list
                SecurityItemAdapter adapter = new SecurityItemAdapter(activity, 228, vulnerabilities);
                // A fresh nested adapter is built on every bind and wired to the shared listener,
                // so item taps from both sections reach one ItemClickListener.
                adapter.setClickListener(listener);
                rv.setAdapter(adapter);
            } else if (viewType == viewTypeNewsHeader) {
                // The news section repeats the vulnerability setup with its own label and category
                // 227.
                holderObj.setVisible(R.id.line, (position != 0));
                holderObj.setTextRes(R.id.button_more, R.string.security_news);
                RecyclerView rv = (RecyclerView) holderObj.findView(com.jalrolix.mocha35.R.id.recycler_view);
                if (rv.getItemDecorationCount() <= 0) {
                    rv.setHasFixedSize(true);
                    rv.setNestedScrollingEnabled(false);
                    rv.setLayoutManager(new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                }
                // 227: news list
                SecurityItemAdapter adapter = new SecurityItemAdapter(activity, 227, news);
                adapter.setClickListener(listener);
                rv.setAdapter(adapter);
            }
        }
    }
}
