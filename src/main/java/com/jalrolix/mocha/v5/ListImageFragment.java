/*
 * Shows a three-column grid of profile images and opens an image viewer on the tapped one. The
 * arguments decide where the images come from. newInstance passes a list with a title and jid,
 * while newEmptyInstance leaves them out, so the images come from the app's image repository and
 * the viewer uses the current account. onCreate fetches the repository and session; onCreateView
 * then binds the views and sets the title, and onActivityCreated fills the grid. onResume
 * refreshes the adapter and onDestroyView releases the bindings.
 */
package com.jalrolix.mocha.v5;

import app.message.UserSession;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.message.ImageProfileBusiness;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import feedback.GridSpacingItemDecoration;

import adapter.ListImageAdapter;

import app.helper.OnMediaClickHandler;

public class ListImageFragment extends Fragment {
    private ListImageAdapter adapter;
    private ImageProfileBusiness imageRepository;
    private UserSession profileManager;
    private OnMediaClickHandler albumOpener;
    private ArrayList<ImageProfile> images;
    private Unbinder unbinder;

    @BindView(R.id.icBackToolbar)
    AppCompatImageView icBack;

    @BindView(R.id.recyclerViewListImage)
    RecyclerView recyclerView;

    @BindView(R.id.txtTitleToolbar)
    AppCompatTextView tvTitle;

    /**
     * With a passed list, the viewer gets that same list plus the passed title and jid. Otherwise
     * it gets null for the list and the current account's name and jid. The handler is built on
     * the first tap and reused after that. The host activity must be a
     * BaseSlidingFragmentActivity, or the cast fails.
     */
    private void openAlbum(int position) {
        if (albumOpener == null)
            albumOpener = new OnMediaClickHandler((BaseSlidingFragmentActivity) getActivity());

        if (getArguments() != null && getArguments().containsKey("list_image_profile_key")) {
            albumOpener.openImageViewer(getArguments().getString("title_key"),
                    getArguments().getString("jid_key"),
                    images, position, "profile_album", -1);
        } else {
            albumOpener.openImageViewer(profileManager.getCurrentAccount().getName(),
                    profileManager.getJidNumber(),
                    null, position, "profile_album", -1);
        }
    }

    private void onBackClicked(View view) {
        getActivity().onBackPressed();
    }

    /**
     * Sets an empty but non-null bundle, so onCreateView takes the branch without a title key and
     * shows the my_image string.
     */
    public static ListImageFragment newEmptyInstance() {
        Bundle args = new Bundle();
        ListImageFragment fragment = new ListImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The list is stored as a Serializable, so its ImageProfile items must be serializable for the
     * arguments bundle to be saved.
     */
    public static ListImageFragment newInstance(ArrayList<ImageProfile> images, String title, String jid) {
        Bundle args = new Bundle();
        args.putSerializable("list_image_profile_key", images);
        args.putString("title_key", title);
        args.putString("jid_key", jid);
        ListImageFragment fragment = new ListImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The images list chosen below is shared by the adapter and openAlbum, so a tapped
        // position indexes the same list in both.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(10,false,3));

        if (getArguments() != null && getArguments().containsKey("list_image_profile_key"))
            images = (ArrayList<ImageProfile>) getArguments().getSerializable("list_image_profile_key");
        else
            images = imageRepository.getImageProfiles();

        adapter = new ListImageAdapter(images,getContext(),imageRepository);
        adapter.setOnItemClickListener(this::openAlbum);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageRepository = ApplicationController.getInstance().getAppMessageManager();
        profileManager = ApplicationController.getInstance().getAccountManager();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View binding = inflater.inflate(R.layout.fragment_list_image, container, false);
        unbinder = ButterKnife.bind(this, binding);
        // A non-null title wins and a null title falls back to the jid. A bundle without title_key
        // shows my_image, and with no arguments at all the layout's own text stays.
        if (getArguments() != null) {
            if (getArguments().containsKey("title_key")) {
                if (getArguments().getString("title_key") != null)
                    tvTitle.setText(getArguments().getString("title_key"));
                else
                    tvTitle.setText(getArguments().getString("jid_key"));
            } else
                tvTitle.setText(R.string.my_image);
        }
        icBack.setOnClickListener(this::onBackClicked);
        return binding;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the first one right after onActivityCreated, so the
        // grid is refreshed each time the fragment returns to the foreground.
        if (adapter!= null){
            adapter.refresh();
        }
    }
}
