package request;

import java.util.ArrayList;

import com.jalrolix.mocha.app.ApplicationController;

import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.viettel.game.ApiCallback;
import app.viettel.game.BaseApi;
import homemodel.BannerItem;
import http.HttpRequest.RequestBuilder;
import http.ResponseCallback;
import items.HomeSectionGroup;
import prefs.PrefManager;

/**
 * Loads the content of the home tab (top banners and the section groups). Each good answer is
 * also kept in preferences, so the tab can show the last content before the next load.
 */
public class HomeDataRequest extends BaseApi {
    /** Preference key of the last loaded content. */
    public static final String PREF_KEY = "PREF_DATA_TAB_HOME_NEW";

    public HomeDataRequest() {
        super(ApplicationController.getInstance());
    }

    public void load(final ApiCallback<HomeDataResponse> callback) {
        String url = DomainConfig.getInstance(app).getFileUrl(AppConstants.UrlKey.GET_HOME_CONTENT);
        RequestBuilder request = newRequest(url);
        request.addParam("msisdn", getAppConfig().getMsisdn());
        request.addParam("clientType", "Android");
        request.addParam("revision", AppConstants.REVISION);
        request.callback(new ResponseCallback() {
            @Override
            public void onSuccess(String body) throws Exception {
                HomeDataResponse data = gson.fromJson(body, HomeDataResponse.class);
                if (data == null) {
                    throw new IllegalStateException("empty home content");
                }
                PrefManager.getInstance().putValue(PREF_KEY, data);
                if (callback != null) {
                    callback.onSuccess(getAppConfig().getMsisdn(), data);
                }
            }

            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        request.build();
    }

    /** The home content: the top banners and the groups below them. */
    public static class HomeDataResponse {
        private ArrayList<BannerItem> banners = new ArrayList<>();
        private ArrayList<HomeSectionGroup> sections = new ArrayList<>();

        public ArrayList<BannerItem> getBanners() {
            return banners;
        }

        public ArrayList<HomeSectionGroup> getSections() {
            return sections;
        }
    }
}
