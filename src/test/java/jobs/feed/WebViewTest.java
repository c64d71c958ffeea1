package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import backend.FeedMediaArea;

import com.jalrolix.mocha.activity.WebViewNewActivity;
import com.jalrolix.mocha35.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.start.AppStart;
import jobs.Jobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 44: a sponsored page on loopback opened in the in-app browser, its read reported to the back end. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Before
    public void installProviders() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
    }

    private Activity open(String sponsorId) throws Exception {
        String url = Jobs.backend().getBaseUrl() + "/feed/web/sponsor.html";
        Intent intent = new Intent(Jobs.app(), WebViewNewActivity.class).putExtra("data", url)
                .putExtra("webview_sponsor", true).putExtra("sponsor_id", sponsorId).putExtra("sponsor_time_out", 1);
        return Robolectric.buildActivity(WebViewNewActivity.class, intent).setup().get();
    }

    @Test
    public void sponsoredPageIsShownAndItsReadReported() throws Exception {
        Jobs.signIn("0900000044").setActive(true);
        FeedMediaArea area = Jobs.backend().area(FeedMediaArea.class);
        Activity browser = open("summer");
        WebView web = findWebView(browser.getWindow().getDecorView());
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(Jobs.backend().getBaseUrl() + "/feed/web/sponsor.html"));
        try (InputStream page = new URL(loaded).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Summer offers"));
        }

        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        browser.findViewById(R.id.button_sponsor).performClick();
        assertTrue(Jobs.idleUntil(() -> area.getSponsorReads("0900000044").contains("summer")));
        assertTrue(Jobs.idleUntil(() -> "Thanks for reading: your points are on the way".equals(ShadowToast.getTextOfLatestToast())));

        // the same page read again is refused by the back end, and the browser says so
        Activity again = open("summer");
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        again.findViewById(R.id.button_sponsor).performClick();
        assertTrue(Jobs.idleUntil(() -> "This page was already read".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, area.getSponsorReads("0900000044").size());
    }

    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
