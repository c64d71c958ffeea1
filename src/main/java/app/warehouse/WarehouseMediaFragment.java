/*
 * Hosts the media archive of one chat thread as three tabs for pictures, links and files. Each tab
 * is a child fragment created for the thread id that newInstance stores in the arguments.
 * onCreateView binds the layout, replaces the host activity's toolbar with a centered title bar,
 * builds the pager and wires the back button, in that order. The host activity must be a
 * BaseSlidingFragmentActivity, since every toolbar and keyboard call casts to it.
 */
package app.warehouse;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha35.R;

import app.pager2.TabPagerAdapter;

import app.warehouse2.WarehouseImageFragment;

import thread.links.ThreadLinksFragment;

import ui.files.FileListFragment;

public class WarehouseMediaFragment extends Fragment implements View.OnClickListener{
    private int threadId;
    private Activity activity;
    private View toolbarView;
    private LayoutInflater inflater;
    private AppCompatImageView backButton;
    private EllipsisTextView titleView;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;

    public static WarehouseMediaFragment newInstance(int threadId) {
        WarehouseMediaFragment fragment = new WarehouseMediaFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("thread_id", threadId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_warehouse_media, container, false);
        activity = (BaseSlidingFragmentActivity) getActivity();
        bindViews(root);
        setupViewPager();
        setupBackClick();
        return root;
    }

    /**
     * Installs the custom toolbar view before finding the back button and title inside the
     * toolbar, then hides the keyboard as the screen opens.
     */
    private void bindViews(View root) {
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        toolbarView = ((BaseSlidingFragmentActivity) activity).getToolBar();
        ((BaseSlidingFragmentActivity) activity).setCustomViewToolBar(inflater.inflate(R.layout.ab_title_center, null));
        backButton = toolbarView.findViewById(R.id.ab_back_btn);
        titleView = toolbarView.findViewById(R.id.ab_title);
        ((BaseSlidingFragmentActivity) activity).hideKeyboard();
    }

    private void setupViewPager() {
        // Without arguments threadId stays 0, and all three tabs load for that id.
        if (getArguments() != null) {
            threadId = getArguments().getInt("thread_id");
        }

        titleView.setText(getString(R.string.title_warehouse_media));

        // Uses the child fragment manager so the tab fragments follow this fragment's lifecycle
        // rather than the activity's.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(WarehouseImageFragment.newInstance(threadId), getString(R.string.title_picture));
        pagerAdapter.addFragment(ThreadLinksFragment.newInstance(threadId), getString(R.string.title_link));
        pagerAdapter.addFragment(FileListFragment.newInstance(threadId), getString(R.string.title_file));

        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps all three pages alive whichever tab is shown, so switching tabs does
        // not recreate them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        // Tabs are populated from the pager's adapter and kept in step with page swipes.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupBackClick() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        // Hides the keyboard again each time the fragment starts, not only when its views are
        // created.
        super.onStart();
        ((BaseSlidingFragmentActivity) activity).hideKeyboard();
    }

    @Override
    public void onClick(View view) {
        // Only the toolbar back button registers this listener, and it defers to the activity's
        // back handling.
        if(view.getId() == R.id.ab_back_btn){
            activity.onBackPressed();
        }
    }
}
