/*
 * Attaches the fragment's recycler view field to the view with id recycler_view_setting in the
 * given source, clears it again on unbind, and chains to the base setting fragment binding for
 * everything else.
 */
package com.jalrolix.mocha.fragment.setting;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.jalrolix.mocha35.R;

public class NoteMessageFragment_ViewBinding extends BaseSettingFragment_ViewBinding {
    private NoteMessageFragment target;

    @UiThread
    public NoteMessageFragment_ViewBinding(NoteMessageFragment target, View source) {
        super(target, source);
        this.target = target;

        // findRequiredViewAsType fails at bind time if the view is missing or is not a
        // RecyclerView.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_setting, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        NoteMessageFragment target = this.target;
        // A second unbind throws, because target is nulled on the first one.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRecyclerView = null;

        super.unbind();
    }
}
