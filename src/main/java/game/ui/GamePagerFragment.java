/*
 * Hosts a two-page pager inside the host activity: a game list on the first page and
 * ListGamesFragment created with 1 on the second. The pages are titled with the game and app
 * strings. onAttach caches the host, app and resources, which the adapter needs for the titles.
 * onCreateView inflates the layout, finds the pager and attaches a new adapter.
 */
package game.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrolix.mocha.activity.ListGamesActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import app.fragments.ListGamesFragment;

import app.util3.LogHelper;

public class GamePagerFragment extends Fragment {
    private static final String TAG = "GamePagerFragment";
    private ListGamesActivity hostActivity;
    private ViewPager viewPager;
    private Resources resources;
    private ApplicationController app;
    /**
     * Replaced with a new adapter each time onCreateView runs.
     */
    GamePagerAdapter pagerAdapter;
    public static GamePagerFragment newInstance() {
        Bundle args = new Bundle();
        GamePagerFragment fragment = new GamePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View view) {
        viewPager = view.findViewById(R.id.mViewPager);
    }



    private void setupPager() {
        // The child fragment manager is used, so the pages belong to this fragment.
        pagerAdapter = new GamePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = (ListGamesActivity) activity;
        app = (ApplicationController) hostActivity.getApplicationContext();
        resources = hostActivity.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.logDebug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_viewpager, container, false);
        initLayout(inflater);
        bindViews(view);
        setupPager();

        return view;
    }
    private void initLayout(LayoutInflater inflater){

    }
    /**
     * FragmentStatePagerAdapter may destroy off-screen pages and save their state, then call
     * getItem again when a fresh instance is needed.
     */
    private class GamePagerAdapter extends FragmentStatePagerAdapter {

        public GamePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must stay in step with getItem and getPageTitle, where every position other than 0
            // maps to the second page.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0)
                return new ListGameFragment();
            else return ListGamesFragment.newInstance(1);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                // Uses the resources cached in onAttach, so titles are only available once the
                // fragment is attached.
                return GamePagerFragment.this.resources.getString(R.string.game);
            } else
                return GamePagerFragment.this.resources.getString(R.string.app);

        }

    }
}
