/*
 * Shows one package's details: a description plus a list of numbers built from the package's tags,
 * where each number becomes the saved contact for it or a placeholder contact holding the raw
 * number. The package arrives as a serialized FeedDetail under the "package" key set by
 * newInstance. onCreateView reads it, leaves the screen with a toast if it is missing, and
 * otherwise builds the list and the action bar. The first video entry supplies the add-number
 * button: its subtitle is the label and its title is the link opened on click. While the view
 * exists, the fragment listens on EventBus for AddNumberMessage, which adds a number to the
 * package's tags and rebuilds the list.
 */
package com.jalrolix.mocha.fragment.avno;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.callbacks.MessageEventListener;
import app.contacts.ContactController;
import app.feed.model.FeedDetail;
import app.feed.model.VideoEntry;
import app.helper.DeepLinkHandler;
import app.util3.LogHelper;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.feedadapter.FeedAdapter;

public class PackageAVNODetailFragment extends Fragment {
    private static final String logTag = PackageAVNODetailFragment.class.getSimpleName();
    private BaseSlidingFragmentActivity activity;
    /**
     * Holds Contact objects typed as Object, as FeedAdapter takes them. setupNumberList refills it
     * in place, while onAddNumberMessage replaces it with a new list.
     */
    private ArrayList<Object> numbers = new ArrayList<>();
    private FeedAdapter adapter;
    private Resources resources;
    private FeedDetail packageInfo;
    private ApplicationController app;
    @BindView(R.id.tvDescPackage)
    TextView tvDescPackage;
    @BindView(R.id.rvNumber)
    RecyclerView rvNumber;
    @BindView(R.id.tvAddNumber)
    RoundTextView tvAddNumber;
    Unbinder unbinder;

    /**
     * Needs packageInfo and its tag list to be non-null; onCreateView calls it only after the null
     * check on the package.
     */
    private void setupNumberList() {
        numbers.clear();
        for (String phone : packageInfo.getTags()) {
            Contact mContact = app.getContactManager().getContact(phone);
            if (mContact == null) {
                // An unknown number gets a placeholder Contact with the number as both constructor
                // arguments and a fixed avatar version.
                mContact = new Contact(phone, phone);
                mContact.setAvatarVersion("-1");
            }
            numbers.add(mContact);
        }
        tvDescPackage.setText(packageInfo.getKey());
        rvNumber.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new FeedAdapter(app, numbers, true);
        adapter.setShowHeader(true);
        // Only onMessageSent does anything: it opens the profile for the object it receives. Every
        // other callback is ignored.
        adapter.setListener(new MessageEventListener() {
            @Override
            public void onNewMessage(Object message) {

            }

            @Override
            public void onMessageRemoved(Object message) {

            }

            @Override
            public void onMessageUpdated(Object message) {

            }

            @Override
            public void onMessageRead(Object message) {

            }

            @Override
            public void onMessageSent(Object message) {
                ContactController.getInstance(app).openProfile(activity, message);
            }

            @Override
            public void onMessageFailed(Object message) {

            }

            @Override
            public void onMessageDelivered(Object message) {

            }

            @Override
            public void onMessageSeen(Object message) {

            }
        });
        rvNumber.setAdapter(adapter);
        rvNumber.setNestedScrollingEnabled(false);

        // The first video element is cast to VideoEntry, so any other type there throws
        // ClassCastException. The button is GONE when there are no videos or the subtitle is
        // empty.
        if (packageInfo.getVideos() != null &&
                packageInfo.getVideos().size() > 0 &&
                !TextUtils.isEmpty(((VideoEntry) packageInfo.getVideos().get(0)).getSubtitle())) {
            tvAddNumber.setVisibility(View.VISIBLE);
            tvAddNumber.setText(((VideoEntry) packageInfo.getVideos().get(0)).getSubtitle());
        } else {
            tvAddNumber.setVisibility(View.GONE);
        }
    }

    public static PackageAVNODetailFragment newInstance(FeedDetail packageInfo) {
        Bundle args = new Bundle();
        // Stored as a Serializable, so FeedDetail must implement it; onCreateView reads it back
        // under the same key.
        args.putSerializable("package", packageInfo);
        PackageAVNODetailFragment fragment = new PackageAVNODetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initActionBar(View view) {
        ImageView ivBackAb = view.findViewById(R.id.ab_back_btn);
        ivBackAb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        EllipsisTextView mTvwTitle = view.findViewById(R.id.ab_title);
        mTvwTitle.setText(resources.getString(R.string.avno_your_package));
        ImageView mBtnMore = view.findViewById(R.id.ab_more_btn);
        mBtnMore.setVisibility(View.GONE);
    }

    /**
     * Adds the number to packageInfo's own tag list, so it is still there on any later rebuild,
     * then rebuilds every row. Duplicates are not filtered, so posting the same number twice adds
     * two rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddNumberMessage(AddNumberMessage event) {
        LogHelper.logVerbose(logTag, "onAddNumberMessage: " + event.getNumber());
        ArrayList<String> tags = packageInfo.getTags();
        tags.add(event.getNumber());
        numbers = new ArrayList<>();
        for (String phone : tags) {
            Contact mContact = app.getContactManager().getContact(phone);
            if (mContact == null) {
                mContact = new Contact(phone, phone);
            }
            numbers.add(mContact);
        }
        // The adapter gets the new list, so the field and the adapter hold the same list again.
        adapter.replaceItems(numbers);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses getActivity() rather than the context argument; the host must be a
        // BaseSlidingFragmentActivity or the cast throws.
        this.activity = (BaseSlidingFragmentActivity) getActivity();
        app = (ApplicationController) this.activity.getApplication();
        resources = app.getResources();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_package_avno, container, false);
        unbinder = ButterKnife.bind(this, view);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Any exception from reading or casting the argument is logged and leaves packageInfo
        // null, which leads into the missing-package branch below.
        if (getArguments() != null) {
            try {
                packageInfo = (FeedDetail) getArguments().getSerializable("package");
            } catch (Exception e) {
                LogHelper.logInfo(logTag, "Exception", e);
            }
        }
        // The inflated view is still returned while the fragment leaves, and setupNumberList is
        // skipped because it would dereference the null package.
        if (packageInfo == null) {
            activity.showToastOnUi(R.string.e601_error_but_undefined);
            activity.onBackPressed();
            return view;
        }
        setupNumberList();
        initActionBar(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Matches the registration in onCreateView, so add-number events stop once the views are
        // gone.
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.tvAddNumber)
    public void onViewClicked() {
        // Does nothing when there is no first video or its title is empty; otherwise the title is
        // opened as a link.
        if (packageInfo.getVideos() != null &&
                packageInfo.getVideos().size() > 0 &&
                !TextUtils.isEmpty(((VideoEntry) packageInfo.getVideos().get(0)).getTitle())) {
            DeepLinkHandler.getInstance().tryOpenLink(activity, ((VideoEntry) packageInfo.getVideos().get(0)).getTitle());
        }
    }

    /**
     * Carries a number to add to the open package, delivered to onAddNumberMessage on the main
     * thread. The number goes into the tags unchanged.
     */
    public static class AddNumberMessage {
        String number;

        public AddNumberMessage(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }
}
