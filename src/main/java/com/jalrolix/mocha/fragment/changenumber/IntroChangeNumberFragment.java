/*
 * Shows the intro screen of the number-change flow. onAttach caches the host ChangeNumberActivity
 * and its resources, and onCreateView inflates the layout and binds tvBackUpChangeNumber through
 * ButterKnife. onDestroyView releases that binding, so views are bound exactly between those two
 * calls.
 */
package com.jalrolix.mocha.fragment.changenumber;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalrolix.mocha.activity.ChangeNumberActivity;
import com.jalrolix.mocha35.R;

public class IntroChangeNumberFragment extends Fragment {
    Unbinder unbinder;
    @BindView(R.id.tvBackUpChangeNumber)
    TextView tvBackUpChangeNumber;
    private ChangeNumberActivity activity;
    private Resources resources;

    public static IntroChangeNumberFragment newInstance() {
        return new IntroChangeNumberFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than ChangeNumberActivity.
        activity = (ChangeNumberActivity) getActivity();
        resources = activity.getResources();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_intro_change_number, container, false);
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is assigned only in onCreateView, so this assumes a view was created; unbinding
        // nulls the bound TextView so the destroyed view is not kept alive.
        unbinder.unbind();
    }
}
