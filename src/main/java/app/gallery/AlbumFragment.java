/*
 * Shows a 3-column grid of the profile images in one album that belongs to a phone number. When
 * that number is the signed-in user's own, the images come from the app's message manager and are
 * re-read on each resume. For anyone else they come from the serialized argument passed to
 * newInstance. Tapping an image opens the image viewer, and an OK result with request code 1
 * replaces the list. onAttach must run before onCreate, because onCreate reads app, and
 * setupRecyclerView and setupTitle must run before updateContent, which uses the adapter and the
 * title view.
 */
package app.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.AlbumImageAdapter;

import app.callbacks.SessionListener;
import app.helper.EventDispatcher;
import app.helper.OnMediaClickHandler;
import listener.ItemClickListener;
import app.util3.LogHelper;

import com.jalrolix.mocha35.R;
import com.jalrolix.mocha.activity.AlbumViewActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ImageProfile;

import java.util.ArrayList;

public class AlbumFragment extends Fragment {

    private static final String tag = AlbumFragment.class.getSimpleName();
    private Handler handler;
    private View rootView;
    private RecyclerView recyclerView;
    private AlbumImageAdapter adapter;
    private String albumName;
    private String msisdn;
    /**
     * Can be null when there are no arguments or the serialized list is absent. openImage and
     * updateContent check for this.
     */
    private ArrayList<ImageProfile> images;
    private AlbumViewActivity activity;
    private OnMediaClickHandler navigator;
    private ApplicationController app;
    private SessionListener listener;
    TextView titleView;

    public AlbumFragment() {
        // Required empty public constructor
    }

    private void setupRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The span count of 3 sets the number of grid columns.
        GridLayoutManager layoutManager = new GridLayoutManager(app, 3);
        recyclerView.setLayoutManager(layoutManager);
        // Calls equals on the current number, so this needs a signed-in number to be set.
        boolean isOwner = app.getAccountManager().getCurrentNumber().equals(msisdn);
        adapter = new AlbumImageAdapter(images, (ApplicationController) activity.getApplication(), isOwner);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new ItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position, Object obj) {
            }

            @Override
            public void onItemClick(View view, int position, Object obj) {
                openImage(position);
            }
        });
    }

    /**
     * The keys "name", "msisdn" and "list_image" must match the keys read in onCreate.
     */
    public static AlbumFragment newInstance(String albumName, String msisdn, ArrayList<ImageProfile> listImage) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", albumName);
        bundle.putString("msisdn", msisdn);
        bundle.putSerializable("list_image", listImage);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupListener() {
        // An empty listener. The same instance is added in onResume and removed in onPause, so it
        // must not be recreated between those calls.
        listener = new SessionListener() {

        };
    }

    private void setupTitle() {
        // Takes the title view from the hosting activity's toolbar rather than from this
        // fragment's layout.
        titleView = (TextView) activity.getToolBar().findViewById(com.jalrolix.mocha35.R.id.ab_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(albumName);

    }

    private void openImage(int position) {
        if(images == null || images.isEmpty() )return;
        // The owner's viewer receives null instead of the list. Other users' images are passed in
        // directly, along with the tapped position.
        boolean isOwner = msisdn.equals(app.getAccountManager().getCurrentNumber());
        if(isOwner){
            navigator.openImageViewer(albumName, msisdn, null, position, "profile_album", -1);
        }else{
            navigator.openImageViewer(albumName, msisdn, images, position, "profile_album", -1);
        }
    }

    private void updateContent() {
        titleView.setText(albumName);
        // With no images left the host activity is closed. For example, a null list or an empty
        // list calls finish instead of refreshing the adapter.
        if (images == null || images.isEmpty()) {
            activity.finish();
            return;
        }
        adapter.setItems(images);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.logDebug(tag, "Flag 1" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            LogHelper.logDebug(tag, "Flag 2");
            if (requestCode == 1) {
                LogHelper.logDebug(tag, "Flag 3");
                // The viewer returns the remaining images in the "data" extra. They replace the
                // list, and the grid refreshes in place when the adapter already exists.
                ArrayList<ImageProfile> listImageAfterDelete = (ArrayList<ImageProfile>) data.getSerializableExtra("data");
                images = listImageAfterDelete;
                if (adapter == null) {
                    updateContent();
                } else {
                    adapter.setItems(listImageAfterDelete);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sets activity, navigator and app before onCreate runs, because onCreate reads app.
        activity = (AlbumViewActivity) getActivity();
        navigator = new OnMediaClickHandler(activity);
        app = (ApplicationController) activity.getApplication();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogHelper.logDebug(tag, "onConfigurationChanged");
        // Reapplies the title and items, which can also finish the activity if the list is empty.
        updateContent();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            albumName = getArguments().getString("name");
            msisdn = getArguments().getString("msisdn");
            // The owner's images always come from the message manager, so the serialized argument
            // list is ignored for them.
            if (msisdn != null && msisdn.equals(app.getAccountManager().getCurrentNumber())) {
                images = app.getAppMessageManager().getImageProfiles();
            } else {
                images = (ArrayList<ImageProfile>) getArguments().getSerializable("list_image");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.jalrolix.mocha35.R.layout.fragment_recycle_view, container, false);
        // setupRecyclerView and setupTitle must come before updateContent, which uses the adapter
        // and titleView.
        setupRecyclerView();
        setupTitle();
        setupListener();
        updateContent();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        handler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.logDebug(tag, "onPause");
        EventDispatcher.getInstance().removeDispatcherListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is cleared in onDetach and rebuilt here on the next resume.
        if (handler == null) handler = new Handler();
        EventDispatcher.getInstance().addDispatcherListener(listener);
        // Re-reads the owner's images on every resume, so changes made elsewhere show up when the
        // user returns.
        if(msisdn != null && msisdn.equals(app.getAccountManager().getCurrentNumber())){
            images = app.getAppMessageManager().getImageProfiles();
            if(adapter == null) updateContent();
            else{
               adapter.setItems(images);
               adapter.notifyDataSetChanged();
            }
        }
    }
}
