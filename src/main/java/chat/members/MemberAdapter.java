/*
 * Recycler adapter for a member list. Every non-null MemberItem gets a MemberHolder inflated from
 * holder_member and wired to the adapter's MemberListener, and a null item falls back to an
 * EmptyViewHolder.
 */
package chat.members;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.module.chat.qr_add_member.qr.list_member.MemberHolder;
import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;

import member.MemberItem;

public class MemberAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseViewHolder, MemberItem> {
  private int memberViewType = 1;
  private MemberListener listener;

  public MemberAdapter(Activity activity) {
    super(activity);
  }

  @Override
  public int getItemViewType(int position) {
    // A non-null item maps to memberViewType (1), and a null item maps to -1, which
    // onCreateViewHolder turns into an EmptyViewHolder.
    MemberItem item = getItem(position);
    if (item != null) {
      return memberViewType;
    }
    return -1;
  }

  @Override
  public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
    MemberItem item = getItem(position);
    holder.bindItem(item, position);
  }

  @NonNull
  @Override
  public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    if (viewType == memberViewType) {
      View view = inflater.inflate(R.layout.holder_member, parent, false);
      // The listener is handed over when the holder is created, so holders built before
      // setListener keep whatever listener was set at that time.
      return new MemberHolder(view, activity, listener);
    }
    return new EmptyViewHolder(inflater, parent);
  }

  public void setListener(MemberListener listener) {
    this.listener = listener;
  }
}
