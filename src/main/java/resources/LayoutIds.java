package resources;

import com.jalrolix.mocha35.R;

/**
 * Layout ids used by the view bindings in app.bindings, taken from the generated R.
 */
public final class LayoutIds {
    public static final int gph_media_preview_dialog = R.layout.gph_media_preview_dialog;
    public static final int gph_smart_video_preview_item = R.layout.gph_smart_video_preview_item;
    public static final int gph_user_profile_item = R.layout.gph_user_profile_item;
    public static final int gph_video_attribution_view = R.layout.gph_video_attribution_view;

    private LayoutIds() {
    }
}
