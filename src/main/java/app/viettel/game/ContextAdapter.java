package app.viettel.game;

/**
 * Names used for home menu functions and in analytics events: which function a menu item opens,
 * which tab and content an event comes from, and what the user did.
 */
public final class ContextAdapter {

    private ContextAdapter() {
    }

    /** The function a home menu item opens; VALUE is kept as the item's extra text. */
    public enum FunctionType {
        FUNC_DEEPLINK("deeplink"), FUNC_SPOINT("spoint"), FUNC_PRIVILEGE("privilege"),
        FUNC_LUCKY_WHEEL("lucky_wheel"), FUNC_CALL_OUT("call_out"), FUNC_QR_CODE("qr_code"),
        FUNC_GAME("game"), FUNC_FIND_FRIEND("find_friend"), FUNC_INVITE_FRIEND("invite_friend"),
        FUNC_DATA_PACKAGE("data_package"), FUNC_DATA_CHALLENGE("data_challenge"), FUNC_VIDEO("video"),
        FUNC_STRANGER("stranger"), FUNC_SOCIAL("social"), FUNC_MUSIC("music"), FUNC_MOVIE("movie"),
        FUNC_NEWS("news"), FUNC_SECURITY("security"), FUNC_SELFCARE("selfcare"),
        FUNC_MY_VIETTEL("my_viettel"), FUNC_TIIN("tiin"), FUNC_WAP("wap");

        public final String VALUE;

        FunctionType(String value) {
            this.VALUE = value;
        }
    }

    /** The tab an analytics event comes from. */
    public enum TabKind {
        TAB_HOME("tab_home");

        public final String VALUE;

        TabKind(String value) {
            this.VALUE = value;
        }
    }

    /** The kind of content an event is about. */
    public enum ContentType {
        BANNER("banner"), SECTION("section"), MENU("menu");

        public final String VALUE;

        ContentType(String value) {
            this.VALUE = value;
        }
    }

    /** What the user did. */
    public enum Action {
        CLICK_CONTENT("click_content");

        public final String VALUE;

        Action(String value) {
            this.VALUE = value;
        }
    }

    /** The screen an event happened on. */
    public enum Screen {
        TAB_HOME("tab_home");

        public final String VALUE;

        Screen(String value) {
            this.VALUE = value;
        }
    }
}
