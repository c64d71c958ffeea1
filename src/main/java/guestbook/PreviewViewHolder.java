package guestbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.helper.DomainConfig;
import app.chat.threads.BaseItemHolder;
import app.util3.LogHelper;

import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha35.R;

import model.memory.Page;

/**
 * Holder that creates its own view through createView instead of receiving one. The view must be
 * created before bind, because the item view is set there.
 */
public class PreviewViewHolder extends BaseItemHolder {
    private static final String TAG = "g";

    private final Context context;
    private ProgressLoading progressLoading;

    public PreviewViewHolder(Context context) {
        this.context = context;
    }

    private Page page;

    private void drawHolderDetail() {
        LogHelper.logDebug(TAG, "drawHolderDetail");
        // The computed URL is discarded, so binding only reads the preview path and shows nothing.
        DomainConfig.getInstance(context).getFileUrlWithPath(page.getPreview());
    }

    @Override
    public void createView(ViewGroup viewGroup, View convertView, int position, LayoutInflater inflater) {
        // A fresh view is always inflated and any supplied convertView is ignored. The tag lets
        // the holder be found from its view.
        convertView = inflater.inflate(R.layout.holder_guest_book_preview, viewGroup, false);
        progressLoading = convertView.findViewById(R.id.progress_loading_img);

        convertView.setTag(this);
        setItemView(convertView);
    }

    @Override
    public void bind(Object data) {
        this.page = (Page) data;
        drawHolderDetail();
    }
}
