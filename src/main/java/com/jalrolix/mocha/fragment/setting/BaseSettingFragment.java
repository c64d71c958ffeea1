/*
 * Base class for setting screens. onCreateView takes the view from the parent, binds the annotated
 * toolbar fields with ButterKnife, then calls the subclass's setupView, so setupView always sees
 * bound fields. onDestroyView releases the binding, which leaves those fields null. onAttach keeps
 * the host activity and application only when the host is a SettingActivity, while resources is
 * set for any host.
 */
package com.jalrolix.mocha.fragment.setting;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.jalrolix.mocha.activity.SettingActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import app.holder.BaseFragment;

public abstract class BaseSettingFragment extends BaseFragment {

    protected Unbinder unbinder;

    protected Resources resources;
    protected ApplicationController app;
    protected SettingActivity activity;


    /**
     * The toolbar fields are all optional, so a layout without one of these views leaves that
     * field null; callers must check, as setTitle does.
     */
    @Nullable
    @BindView(R.id.appBar)
    protected AppBarLayout appBarLayout;

    @BindView(R.id.txtTitleToolbar)
    @Nullable
    protected AppCompatTextView txtTitle;

    @Nullable
    @BindView(R.id.icBackToolbar)
    protected AppCompatImageView icBackToolbar;

    @Nullable
    @BindView(R.id.icOption)
    protected AppCompatImageView icOptionToolbar;


    public void setTitle(int titleRes) {
        if (txtTitle != null) {
            txtTitle.setText(titleRes);
        }
    }

    /**
     * Called once for each created view, after binding; subclasses find their views and set their
     * listeners here.
     */
    protected abstract void setupView(View root);

    /** The name the setting screen is logged under. */
    public String getTagName() {
        return getFragmentName();
    }

    public String getLogTag() {
        return getTagName();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // For any other host, activity stays null and app keeps its previous value, for a subclass
        // to set.
        if (context instanceof SettingActivity) {
            activity = (SettingActivity) context;
            app = (ApplicationController) activity.getApplicationContext();
        }
        resources = getResources();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        setupView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and the reset make a second call harmless.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * **********************************Click Event******************************************
     */
    @OnClick(R.id.icBackToolbar)
    @Optional
    public void onClickView(View v) {
        // Only the back icon is handled. Its listener comes from the binding, and going back needs
        // a host activity.
        int id = v.getId();
        switch (id) {
            case R.id.icBackToolbar:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            default:
                break;
        }
    }
}
