package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import butterknife.ButterKnife;

/**
 * A RecyclerView adapter over a list of items, for lists whose rows are BaseHolders (views bound
 * with ButterKnife). LM is the layout manager the list is shown with.
 */
public abstract class BaseRecyclerAdapter<T, LM extends RecyclerView.LayoutManager, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    protected final Context context;
    protected final LayoutInflater inflater;
    protected ArrayList<T> items = new ArrayList<>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<T> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /** A row whose fields are bound by ButterKnife; bind gives it its item. */
    public static class BaseHolder extends RecyclerView.ViewHolder {

        protected int boundPosition = RecyclerView.NO_POSITION;

        public BaseHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(ArrayList<Object> items, int position) {
            bindData(items, position);
        }

        public void bindData(ArrayList<Object> items, int position) {
            boundPosition = position;
        }

        public Context getContext() {
            return itemView.getContext();
        }
    }
}
