// Part of the back-end stand-in (stubs/backend), not a real service: starts the servers that the
// app talks to on loopback ports of this machine and points the app at them through the domain
// settings it already reads (DomainConfig's preferences and setters, as the server's
// detectSubscription would set them) and the hosts of the server's config (the game and payment
// pages), so no run or test reaches a host that the code names.
package backend;

import android.content.Context;
import android.content.SharedPreferences;

import app.helper.DomainConfig;

import com.jalrolix.mocha.app.ApplicationController;

public class LocalServers {

    private static LocalServers running;

    private final BackendServer backend;
    private final XmppServer xmpp;

    private LocalServers(BackendServer backend) throws Exception {
        this.backend = backend;
        this.xmpp = new XmppServer(backend).start();
    }

    /** Starts the servers once per process and points the app at them. */
    public static synchronized LocalServers start(Context context) throws Exception {
        if (running == null) {
            running = new LocalServers(new BackendServer().start());
            System.out.println("Back end (stand-in) at " + running.backend.getBaseUrl()
                    + ", XMPP server (Apache Vysper) at " + running.xmpp.getAddress());
        }
        if (running.pointed != context.getApplicationContext()) running.pointAppAt(context);
        return running;
    }

    /** The application last pointed at these servers: pointing it again would drop its XMPP connection. */
    private Context pointed;

    public BackendServer getBackend() {
        return backend;
    }

    public XmppServer getXmpp() {
        return xmpp;
    }

    /** Writes the settings again when the app clears its preferences (a log-out), as the server would hand them out again. */
    private SharedPreferences.OnSharedPreferenceChangeListener cleared;

    /** host:port of every server, written where DomainConfig reads it. */
    private void pointAppAt(Context context) throws Exception {
        ApplicationController app = (ApplicationController) context.getApplicationContext();
        String host = "127.0.0.1:" + backend.getPort();
        String url = "http://" + host;
        writeSettings(app);
        if (cleared != null) {
            ((ApplicationController) pointed).getPreferences().unregisterOnSharedPreferenceChangeListener(cleared);
        }
        cleared = (preferences, key) -> {
            if (key == null) writeSettings(app);
        };
        app.getPreferences().registerOnSharedPreferenceChangeListener(cleared);
        // the hosts that the server's config names (AppSettings), once the start-up load has read it
        for (int i = 0; i < 200 && !app.isDataReady(); i++) Thread.sleep(50);
        java.util.Map<String, String> hosts = new java.util.HashMap<>();
        hosts.put("domain.game.iq", url);
        hosts.put("avno.payment.wapsite", url + "/feed/web/payment.html");
        app.getSettingsManager().updateConfig(hosts);
        DomainConfig config = DomainConfig.getInstance(app);
        config.setDomains(host, xmpp.getAddress(), host, host, "");
        config.setKeengDomains(host, host, host);
        config.setFileDomainV1(url);
        config.setImageDomainV1(url);
        config.setOnMediaDomainV1(url);
        config.setMcVideoDomain(url);
        config.setKmusicDomain(url);
        config.setKmusicSearchDomain(url);
        config.setKmoviesDomain(url);
        config.setNetnewsDomain(url);
        config.setTiinDomain(url);
        // the OTP domain is read from its preference only when the domains are set up
        java.lang.reflect.Method init = DomainConfig.class.getDeclaredMethod("initDomains");
        init.setAccessible(true);
        init.invoke(config);
        // the XMPP client reads its address and TLS setting again (as after detectSubscription)
        app.getChatClient().changeConfig();
        pointed = app;
    }

    /** The servers' addresses and the TLS setting, in the app's preferences. */
    private void writeSettings(ApplicationController app) {
        String host = "127.0.0.1:" + backend.getPort();
        String url = "http://" + host;
        SharedPreferences.Editor prefs = app.getPreferences().edit();
        prefs.putString("pref_domain_otp", url);
        prefs.putString("pref_domain_message", xmpp.getAddress());
        // the app's own setting for a server without TLS (XmppManager.configureConnection: 2)
        prefs.putInt("PREF_MOCHA_ENABLE_SSL", 2);
        // hosts that the code wrote as literals, read from a setting with the literal as default
        prefs.putString("pref_domain_apps", url);
        prefs.putString("pref_domain_bankplus", url + "/PaymentAPI/webresources/");
        prefs.putString("MEDIA_UPLOAD_SONG", url + "/uploadv4.php");
        for (String key : new String[]{"pref_domain_file", "pref_domain_on_media", "pref_domain_image",
                "domain.service.keeng_v2", "domain.media2.keeng_v2", "domain.image.keeng_v2"}) {
            prefs.putString(key, host);
        }
        for (String key : new String[]{"pref_domain_file_v1", "pref_domain_image_v1", "pref_domain_on_media_v1",
                "pref_domain_mcvideo", "pref_domain_kmusic", "pref_domain_kmusic_search", "pref_domain_kmovies",
                "pref_domain_netnews", "pref_domain_tiin", "pref_domain_device"}) {
            prefs.putString(key, url);
        }
        prefs.commit();
    }
}
