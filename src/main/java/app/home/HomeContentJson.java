/*
 * Serializes a home-tab banner into a JSON string holding the home tab kind, the given content
 * type and the banner's id, position and link. Any exception while building it is printed, and an
 * empty string is returned instead.
 */
package app.home;

import app.viettel.game.ContextAdapter;
import org.json.JSONObject;
import homemodel.BannerItem;

public class HomeContentJson {
    public static String buildContentJson(BannerItem banner,
                                          ContextAdapter
                                                  .ContentType contentType) {
        try {
            JSONObject object = new JSONObject();
            object.put("tab_type", ContextAdapter.TabKind.TAB_HOME.VALUE);
            object.put("content_type", contentType.VALUE);
            object.put("content_id", banner.getId());
            object.put("position", banner.getPosition());
            object.put("link", banner.getLink());
            return object.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

}
