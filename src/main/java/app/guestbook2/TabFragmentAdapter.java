/*
 * Pages the vote list fragments, with the count taken from the titles list. Each position gets a
 * new GuestBookVoteListFragment built from that position, and its tab title is the entry at the
 * same index.
 */
package app.guestbook2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import app.guestbook.GuestBookVoteListFragment;

/**
 * The vote tabs: one vote list per title, the tab index being the list type (0 this week,
 * 1 all time).
 */
public class TabFragmentAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private ArrayList<String> titles;

    public TabFragmentAdapter(FragmentManager fragmentManager, Context context, ArrayList<String> titles) {
        // With this behaviour only the visible tab's fragment is resumed; the others stop at
        // started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.titles = titles != null ? titles : new ArrayList<>();
    }

    /**
     * Does not notify the pager, so the caller must call notifyDataSetChanged for the new count to
     * be read.
     */
    public void setTitles(ArrayList<String> titles) {
        this.titles = titles != null ? titles : new ArrayList<>();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return GuestBookVoteListFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
