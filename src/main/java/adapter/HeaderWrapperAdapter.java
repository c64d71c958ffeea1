/*
 * Wraps another RecyclerView adapter, adding fixed header views before its rows and footer views
 * after them, and answers SectionIndexer queries from a list of section items. Positions run
 * headers, then wrapped rows, then footers. View types fall into three ranges so
 * onCreateViewHolder can tell them apart: headers start at Integer.MIN_VALUE, footers start at
 * -1073741823, and wrapped types are shifted up by 1073741823. An observer on the wrapped adapter
 * re-sends its change notifications with positions moved past the headers.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.util3.LogHelper;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.SectionItem;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class HeaderWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {
    private final ArrayList<View> headers;
    private final ArrayList<View> footers;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;
    /**
     * Forwards every change from the wrapped adapter, adding the current header count to each
     * position. For example, with two headers an insert at inner position 0 is announced at outer
     * position 2.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        public void onChanged() {
            super.onChanged();
            HeaderWrapperAdapter.this.notifyDataSetChanged();
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            HeaderWrapperAdapter.this.notifyItemRangeChanged(positionStart + HeaderWrapperAdapter.this.getHeaderCount(), itemCount);
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            HeaderWrapperAdapter.this.notifyItemRangeInserted(positionStart + HeaderWrapperAdapter.this.getHeaderCount(), itemCount);
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            int headerCount = HeaderWrapperAdapter.this.getHeaderCount();
            HeaderWrapperAdapter.this.notifyItemMoved(fromPosition + headerCount, toPosition + headerCount);
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            HeaderWrapperAdapter.this.notifyItemRangeRemoved(positionStart + HeaderWrapperAdapter.this.getHeaderCount(), itemCount);
        }
    };

    private String[] sectionTitles;
    private ArrayList<SectionItem> sectionItems;
    private ApplicationController app;

    /**
     * wrappedAdapter is still null here, so setWrappedAdapter only registers the observer and
     * announces the new rows.
     */
    public HeaderWrapperAdapter(RecyclerView.Adapter adapter, ApplicationController app) {
        this.headers = new ArrayList();
        this.footers = new ArrayList();
        this.setWrappedAdapter(adapter, app);
    }

    /**
     * Rebuilds the index titles from sectionItems. A first section whose title is longer than one
     * character is shown as the char_mocha string, and a last such section as char_not_support;
     * all other titles are copied as they are. With no sections, the result is an empty array and
     * sectionItems becomes an empty list.
     */
    private void updateSections() {
        if (this.sectionItems == null || this.sectionItems.isEmpty()) {
            this.sectionItems = new ArrayList<>();
            this.sectionTitles = new String[0];
        } else {
            int size = this.sectionItems.size();
            this.sectionTitles = new String[size];
            for (int i = 0; i < size; i++) {
                if (i == 0 && this.sectionItems.get(i).getTitle().length() > 1)
                    this.sectionTitles[0] = app.getResources().getString(R.string.char_mocha);
                else
                if (i == size - 1 && this.sectionItems.get(i).getTitle().length() > 1)
                    this.sectionTitles[i] = app.getResources().getString(R.string.char_not_support);
                else
                    this.sectionTitles[i] = this.sectionItems.get(i).getTitle();
                LogHelper.logVerbose("PhoneNumberRecycler", "secti\u00f3n: " + this.sectionTitles[i]);
            }
        }
    }

    public int getItemCount() {
        return this.getHeaderCount() + this.getFooterCount() + this.wrappedAdapter.getItemCount();
    }

    /**
     * Example with 2 headers, 3 wrapped rows and 1 footer: position 1 gives Integer.MIN_VALUE + 1,
     * and position 3 gives the inner type plus 1073741823. Position 5 gives 5 - 1073741823 - 2 -
     * 3, which is -1073741823, the first footer's type.
     */
    public int getItemViewType(int position) {
        int itemCount = HeaderWrapperAdapter.this.wrappedAdapter.getItemCount();
        int headerCount = this.getHeaderCount();
        if (position < headerCount) {
            return position + Integer.MIN_VALUE;
        } else if (position < headerCount + itemCount) {
            int inner = HeaderWrapperAdapter.this.wrappedAdapter.getItemViewType(position - headerCount);
            // Rejecting inner types of 1073741823 or more keeps every shifted type at or below
            // 2147483646, clear of Integer.MAX_VALUE.
            if (inner >= 1073741823) {
                throw new IllegalArgumentException("your adapter's return value of getViewTypeCount() must < Integer.MAX_VALUE / 2");
            } else {
                return inner + 1073741823;
            }
        } else {
            int footerIndex = position - 1073741823 - headerCount - itemCount;
            return footerIndex;
        }
    }

    public int getPositionForSection(int sectionIndex) {
        // Maps a section index to the adapter position of its first row by adding the header count
        // to the section's stored position, and returns 0 when there are no sections. An index
        // outside sectionItems throws.
        return this.sectionItems != null && !this.sectionItems.isEmpty() ? this.sectionItems.get(sectionIndex).getPosition() + this.getHeaderCount() : 0;
    }

    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    /**
     * Titles are recomputed on every call, so a list given to setSectionItems shows on the next
     * query.
     */
    public Object[] getSections() {
        this.updateSections();
        return this.sectionTitles;
    }

    public void addFooter(View view) {
        if (view == null) {
            throw new RuntimeException("footer is null");
        } else {
            this.footers.add(view);
            this.notifyDataSetChanged();
        }
    }

    /**
     * A new header shifts every wrapped and footer position by one, so the whole list is
     * refreshed. A null view is rejected with a RuntimeException.
     */
    public void addHeader(View view) {
        if (view == null) {
            throw new RuntimeException("header is null");
        } else {
            this.headers.add(view);
            this.notifyDataSetChanged();
        }
    }

    public void addHeaderView(View view) {
        addHeader(view);
    }

    public void addFooterView(View view) {
        addFooter(view);
    }

    public int getFooterCount() {
        return this.footers.size();
    }

    public int getHeaderCount() {
        return this.headers.size();
    }

    /**
     * The old adapter's rows are announced as removed before its observer is dropped. The new
     * adapter's rows are announced as inserted after its observer is added, so outer positions
     * stay in step with the swap.
     */
    public void setWrappedAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, ApplicationController app) {
        if (this.wrappedAdapter != null) {
            this.notifyItemRangeRemoved(this.getHeaderCount(), this.wrappedAdapter.getItemCount());
            this.wrappedAdapter.unregisterAdapterDataObserver(this.observer);
        }

        this.wrappedAdapter = adapter;
        if (this.wrappedAdapter != null) {
            this.wrappedAdapter.registerAdapterDataObserver(this.observer);
            this.notifyItemRangeInserted(this.getHeaderCount(), this.wrappedAdapter.getItemCount());
        }
        this.app = app;
    }

    public void setSectionItems(ArrayList<SectionItem> sectionItems) {
        this.sectionItems = sectionItems;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headerCount = this.getHeaderCount();
        // Header and footer rows are only made full-span under a staggered grid; the wrapped
        // adapter is never asked to bind them.
        if (position < headerCount || position >= headerCount + this.wrappedAdapter.getItemCount()) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                lp.setFullSpan(true);
            }
        } else {
            this.wrappedAdapter.onBindViewHolder(holder, position - headerCount);
        }

    }

    /**
     * Reverses the ranges from getItemViewType. A type below Integer.MIN_VALUE plus the header
     * count picks headers.get(type - Integer.MIN_VALUE), and a type from -2147483647 up to just
     * below 1073741823 picks footers.get(type + 1073741823). Anything else is shifted back down by
     * 1073741823 for the wrapped adapter.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType < this.getHeaderCount() + Integer.MIN_VALUE) {
            return new HeaderWrapperAdapter.HeaderFooterViewHolder(this.headers.get(viewType - Integer.MIN_VALUE));
        } else if (viewType >= -2147483647 && viewType < 1073741823) {
            return new HeaderWrapperAdapter.HeaderFooterViewHolder(this.footers.get(viewType - -1073741823));
        } else
            return this.wrappedAdapter.onCreateViewHolder(parent, viewType - 1073741823);
    }

    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }

    }
}
