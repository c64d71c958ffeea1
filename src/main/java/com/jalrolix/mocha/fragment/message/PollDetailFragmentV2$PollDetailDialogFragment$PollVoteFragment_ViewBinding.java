/*
 * Binds the voter list and the empty-state label of a per-option voter page to views in its
 * inflated layout, and clears both fields again on unbind.
 */
package com.jalrolix.mocha.fragment.message;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class PollDetailFragmentV2$PollDetailDialogFragment$PollVoteFragment_ViewBinding implements Unbinder {
  private PollDetailFragmentV2.PollDetailDialogFragment.PollVoteFragment target;

  @UiThread
  public PollDetailFragmentV2$PollDetailDialogFragment$PollVoteFragment_ViewBinding(PollDetailFragmentV2.PollDetailDialogFragment.PollVoteFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or holds another view type, and the quoted
    // field name goes into that error message.
    target.recVote = Utils.findRequiredViewAsType(source, R.id.rec_vote, "field 'recVote'", RecyclerView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PollDetailFragmentV2.PollDetailDialogFragment.PollVoteFragment target = this.target;
    // A binding can be released once; a second unbind throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recVote = null;
    target.tvEmpty = null;
  }
}
