/*
 * Feeds a ViewPager with one view per Page. instantiateItem builds and binds a fresh
 * PreviewViewHolder, adds its view to the container and returns that view as the page key.
 * destroyItem removes that key, and isViewFromObject matches it by identity.
 */
package app.guestbook2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import guestbook.PreviewViewHolder;
import model.memory.Page;

/**
 * The pages of a guest book in the preview pager, one PreviewViewHolder view per page.
 */
public class BookPagerAdapter extends PagerAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<Page> pages;

    public BookPagerAdapter(Context context, ArrayList<Page> pages) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, giving a page count of 0.
        this.pages = pages != null ? pages : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Holders are not recycled, so a page scrolled back into range is inflated and bound
        // again.
        PreviewViewHolder holder = new PreviewViewHolder(context);
        holder.createView(container, null, position, inflater);
        holder.bind(pages.get(position));
        View view = holder.getItemView();
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
