/*
 * Binds the eight view fields of ContactWithActionFragment from the inflated root and clears them
 * on unbind. Each lookup goes through Utils.findRequiredView or findRequiredViewAsType, which
 * throw when the id is absent or the view has a different type. The layout must therefore contain
 * all eight ids with matching view types. ivSearch is stored as a plain View, and the others are
 * cast to their declared classes.
 */
package com.jalrolix.mocha.fragment.contact;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.ReengSearchView;
import com.jalrolix.mocha.ui.recyclerview.indexable.IndexableRecyclerView;
import com.jalrolix.mocha35.R;

public class ContactWithActionFragment_ViewBinding implements Unbinder {
  private ContactWithActionFragment target;

  @UiThread
  public ContactWithActionFragment_ViewBinding(ContactWithActionFragment target, View source) {
    this.target = target;

    target.tvSmsOutTo = Utils.findRequiredViewAsType(source, R.id.tv_sms_out_to, "field 'tvSmsOutTo'", EllipsisTextView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.etSearch, "field 'etSearch'", ReengSearchView.class);
    target.btnSearch = Utils.findRequiredViewAsType(source, R.id.btnSearch, "field 'btnSearch'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_choose_number_listview, "field 'mRecyclerView'", IndexableRecyclerView.class);
    target.fragmentChooseNumberLoadingProgressbar = Utils.findRequiredViewAsType(source, R.id.fragment_choose_number_loading_progressbar, "field 'fragmentChooseNumberLoadingProgressbar'", ProgressLoading.class);
    target.createChatHeaderChatMoreNumber = Utils.findRequiredViewAsType(source, R.id.create_chat_header_chat_more_number, "field 'createChatHeaderChatMoreNumber'", TextView.class);
    target.ivSearch = Utils.findRequiredView(source, R.id.ivSearch, "field 'ivSearch'");
    target.tvSearchTo = Utils.findRequiredViewAsType(source, R.id.tvSearchTo, "field 'tvSearchTo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactWithActionFragment target = this.target;
    // The first unbind clears target, so any later call throws here instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's hold on the destroyed view hierarchy, so after
    // onDestroyView these fields read as null until the next bind.
    target.tvSmsOutTo = null;
    target.etSearch = null;
    target.btnSearch = null;
    target.mRecyclerView = null;
    target.fragmentChooseNumberLoadingProgressbar = null;
    target.createChatHeaderChatMoreNumber = null;
    target.ivSearch = null;
    target.tvSearchTo = null;
  }
}
