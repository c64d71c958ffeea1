/*
 * Shows the detail screen for one call-history entry, identified by a long id passed in the
 * arguments or restored from saved state. The id is loaded into an ItemViewModel, and the header
 * is then filled from whichever record the model resolves: a contact, a stranger note or a bare
 * session id. The history list is reloaded on each resume. LiveData observers keep the loading
 * dialog, the block button and toast messages in sync, and button clicks are forwarded to the
 * hosting activity's Listener or to the model's repository.
 */
package app.callhistory;

import adapter.CallHistoryDetailAdapter;
import app.util3.AppUtils;
import app.viettel.viewmodel.ItemViewModel;

import databinding.FragmentCallHistoryDetailBinding;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalrolix.mocha.activity.CallHistoryDetailActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha35.R;

/**
 * Detail tab に対応フラグメント
 */

public class CallHistoryDetailFragment extends Fragment implements View.OnClickListener {

    private Resources res;
    /**
     * Set in onAttach and used from onCreateView onward, so the fragment only works when hosted by
     * a CallHistoryDetailActivity.
     */
    private CallHistoryDetailActivity mActivity;
    private Listener mListener;
    private CallHistoryDetailAdapter adapter;
    /**
     * Scoped to this fragment in onCreate; its matchId is what onSaveInstanceState persists.
     */
    public ItemViewModel viewModel;
    private FragmentCallHistoryDetailBinding binding;

    /**
     * The first call builds the adapter around viewModel.items; later calls hand it the current
     * items and redraw the whole list.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            setupRecyclerView();
        } else {
            adapter.setItems(viewModel.items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Leaves the placeholder and content layouts untouched when no session is loaded. Otherwise it
     * picks one of three sources and sets isRoom, which alone decides whether the video-call
     * button shows.
     */
    private void updateHeader() {
        if (viewModel.session == null) return;

        int avatarSize = (int) mActivity.getResources().getDimension(R.dimen.avatar_small_size);

        boolean isRoom;

        // A contact enables video by its own capability; a stranger note never does; with neither,
        // video shows only for a group thread.
        Contact room = viewModel.getRoom();
        if (room != null) {
            viewModel.bindThread(binding.avatarImage, binding.avatarText, room, avatarSize);
            binding.nameText.setText(room.getName());
            isRoom = room.canVideoCall();
        } else {
            StrangerChatInfo note = viewModel.getContent();
            if (note != null) {
                // The note's phone field holds the stranger's name; without one the number is
                // shown masked.
                if (TextUtils.isEmpty(note.getPhone()))
                    binding.nameText.setText(AppUtils.maskString(viewModel.getSessionId()));
                else
                    binding.nameText.setText(note.getPhone());
                viewModel.bindMedia(binding.avatarImage, binding.avatarText, note, null, null, avatarSize);
                isRoom = false;
            } else {
                binding.nameText.setText(viewModel.getSessionId());
                viewModel.bindStatus(binding.avatarImage, binding.avatarText, avatarSize);
                ChatRoom thread = viewModel.getThread();
                isRoom = thread != null && thread.isGroup();
            }
        }

        binding.numberText.setText(viewModel.getSessionId());

        binding.placeholderLayout.setVisibility(View.GONE);
        binding.contentLayout.setVisibility(View.VISIBLE);

        binding.videoCallAction.setVisibility(isRoom ? View.VISIBLE : View.GONE);

        // true maps to the unblock icon and text, the same mapping onBlockedChanged uses for later
        // changes.
        binding.blockIcon.setImageResource(viewModel.isFollowed() ? R.drawable.ic_unblock_setting : R.drawable.ic_block_setting);
        binding.blockText.setText(viewModel.isFollowed() ? R.string.unblock : R.string.block);
    }

    /**
     * Saved state wins over the arguments, so a recreated fragment reloads the id stored by
     * onSaveInstanceState; arguments without the key yield -1.
     */
    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            viewModel.load(savedInstanceState.getLong("FRAGMENT_HISTORY_DETAIL_ID"));
        else if (getArguments() != null)
            viewModel.load(getArguments().getLong("FRAGMENT_HISTORY_DETAIL_ID", -1));
    }

    /**
     * null or false hides the dialog, so only an explicit true shows it.
     */
    private void onProcessingChanged(Boolean value) {
        if (value != null && value)
            mActivity.showLoadingDialog("", res.getString(R.string.processing), true);
        else
            mActivity.hideLoadingDialog();
    }

    /**
     * A null value is ignored and the current icon is left as it is.
     */
    private void onBlockedChanged(Boolean value) {
        if (value == null) return;
        binding.blockIcon.setImageResource(value ? R.drawable.ic_unblock_setting : R.drawable.ic_block_setting);
        binding.blockText.setText(value ? R.string.unblock : R.string.block);
    }

    /**
     * Each non-null errorMessage value is shown as a toast.
     */
    private void onNameChanged(String value) {
        if (value == null) return;
        mActivity.showToast(value);
    }

    public interface Listener {
        void openProfile(String thread);
        void openMessage(String thread);
    }

    /**
     * Stores matchId under the same key that readArguments and onSaveInstanceState use.
     */
    public static CallHistoryDetailFragment newInstance(long matchId) {
        CallHistoryDetailFragment f = new CallHistoryDetailFragment();
        Bundle args = new Bundle();
        args.putLong("FRAGMENT_HISTORY_DETAIL_ID", matchId);
        f.setArguments(args);
        return f;
    }

    private void setupRecyclerView() {
        adapter = new CallHistoryDetailAdapter(ApplicationController.getInstance(), viewModel.items);
        binding.historyList.setLayoutManager(new LinearLayoutManager(mActivity));
        binding.historyList.setItemAnimator(new DefaultItemAnimator());
        binding.historyList.setAdapter(adapter);
    }

    private void setClickListeners() {
        binding.backButton.setOnClickListener(this);
        binding.profileAction.setOnClickListener(this);
        binding.callAction.setOnClickListener(this);
        binding.videoCallAction.setOnClickListener(this);
        binding.messageAction.setOnClickListener(this);
        binding.blockAction.setOnClickListener(this);
    }

    /**
     * Uses the fragment itself as lifecycle owner and is called once from onCreate, before any
     * view exists.
     */
    private void observeViewModel() {
        viewModel.loading.observe(this, this::onProcessingChanged);
        viewModel.followed.observe(this, this::onBlockedChanged);
        viewModel.errorMessage.observe(this, this::onNameChanged);
    }



    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException for any other host activity; the Listener cast below rethrows
        // with a message instead.
        mActivity = (CallHistoryDetailActivity) activity;
        res = ApplicationController.getInstance().getResources();
        try {
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
        super.onAttach(activity);
    }



    @Override
    public void onClick(View view) {
        // Every button, back included, does nothing until both session and account are loaded.
        if (viewModel.session == null || viewModel.account == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.ab_back_btn:
                mActivity.onBackPressed();
                break;
            case R.id.rlProfile:
                mListener.openProfile(viewModel.getSessionId());
                break;
            case R.id.rlMessageAction:
                mListener.openMessage(viewModel.getSessionId());
                break;
            case R.id.rlBlockAction:
                viewModel.toggleFollow();
                break;
            case R.id.rlCallAction:
                viewModel.contactRepo.startCall(mActivity, viewModel.getSessionId());
                break;
            case R.id.rlVideoCallAction: {
                // Video calls are started from the account object, while voice calls use the
                // session id.
                viewModel.contactRepo.startVideoCall(viewModel.account, mActivity, false, true);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(ItemViewModel.class);
        observeViewModel();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the activity toolbar because this layout has its own back button.
        mActivity.getToolBarView().setVisibility(View.GONE);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_call_history_detail, container, false);

        // Must run before updateHeader, which reads the session that load fills in.
        readArguments(savedInstanceState);
        updateHeader();

        setClickListeners();

        View rootView = binding.getRoot();

        return rootView;
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Reloads items before refreshAdapter so the adapter is created or refreshed with the
        // fresh list.
        viewModel.loadItems();
        refreshAdapter();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets readArguments reload the same record after recreation.
        outState.putLong("FRAGMENT_HISTORY_DETAIL_ID", viewModel.matchId);
    }

}
