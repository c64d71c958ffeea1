package com.jalrolix.mocha.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jalrolix.mocha35.R;

import game.ui.AccumulateFragment;
import game.ui.GamePagerFragment;
import game.ui.LuckyWheelFragment;

/**
 * Hosts the game screens. The "id_game" extra picks the first one: 0 the lucky wheel, 1 the
 * accumulate (points) screen, anything else (the openers pass -1) the games list.
 */
public class ListGamesActivity extends BaseSlidingFragmentActivity {
    public static final int GAME_LUCKY_WHEEL = 0;
    public static final int GAME_ACCUMULATE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setToolBar(findViewById(R.id.tool_bar));
        // On a restore the fragment manager brings the shown screen back by itself.
        if (savedInstanceState == null) {
            int idGame = getIntent() == null ? -1 : getIntent().getIntExtra("id_game", -1);
            replaceFragment(createFragment(idGame), R.id.fragment_container, false, false);
        }
    }

    private Fragment createFragment(int idGame) {
        switch (idGame) {
            case GAME_LUCKY_WHEEL:
                return LuckyWheelFragment.newInstance();
            case GAME_ACCUMULATE:
                return AccumulateFragment.newInstance();
            default:
                return GamePagerFragment.newInstance();
        }
    }

    /**
     * Shows the games list over the current screen; back returns to it.
     */
    public void openGamesFragment() {
        replaceFragment(GamePagerFragment.newInstance(), R.id.fragment_container, true, true);
    }
}
