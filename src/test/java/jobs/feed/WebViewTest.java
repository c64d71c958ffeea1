/*
 * A Robolectric test of the in-app browser activity. An app link whose ref parameter holds a page
 * URL is handed to the home activity, and the activity it starts must load that page and never
 * show the sponsor button. The browser is then built twice straight from intents with sponsor
 * extras for the same sponsor id. Each sponsored page hides its button until a countdown ends, and
 * a tap reports the read to the back end's feed area, which accepts the first read and refuses the
 * repeat; toasts show each outcome. findWebView walks the window's view tree to reach the WebView
 * without using an id.
 */
package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import backend.FeedMediaArea;

import com.jalrolix.mocha.activity.WebViewNewActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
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

/**
 * Job 44: a web page from an app link opens in the in-app browser as a plain page; a sponsored page
 * (which nothing in the first commit opens: DomainConfig.showSponsorWebView has no caller) counts
 * down, then its read is reported to the back end.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Before
    public void installProviders() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a new browser from an intent carrying sponsor extras, with a timeout of 1 and an
     * amount of 5; each call yields a fresh activity for the given sponsor id.
     */
    private Activity openSponsored(String sponsorId) throws Exception {
        String url = Jobs.backend().getBaseUrl() + "/feed/web/sponsor.html";
        // as DomainConfig.showSponsorWebView builds it
        Intent intent = new Intent(Jobs.app(), WebViewNewActivity.class).putExtra("data", url)
                .putExtra("webview_sponsor", true).putExtra("sponsor_id", sponsorId).putExtra("sponsor_time_out", 1)
                .putExtra("sponsor_amount", 5);
        return Robolectric.buildActivity(WebViewNewActivity.class, intent).setup().get();
    }

    @Test
    public void aLinkedPageIsPlainAndASponsoredPagesReadIsReportedOnce() throws Exception {
        Jobs.signIn("0900000044").setActive(true);
        FeedMediaArea area = Jobs.backend().area(FeedMediaArea.class);
        String page = Jobs.backend().getBaseUrl() + "/feed/web/halong.html";
        // The page URL is encoded into the ref query parameter, so its own colon and slashes do
        // not break the app-scheme link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mocha://survey?ref=" + Uri.encode(page)));
        Activity browser = Jobs.next(Robolectric.buildActivity(HomeActivityV2.class, link).setup().get());
        // startsWith rather than equals lets the loaded URL carry extra text after the page
        // address.
        assertTrue(shadowOf(findWebView(browser.getWindow().getDecorView())).getLastLoadedUrl().startsWith(page));
        // Two seconds of looper time pass, so a countdown on this page would already be over, and
        // a hidden button cannot be one that is still counting down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse("a plain page has no sponsor button", browser.findViewById(R.id.button_sponsor).isShown());

        Activity sponsored = openSponsored("summer");
        WebView web = findWebView(sponsored.getWindow().getDecorView());
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(Jobs.backend().getBaseUrl() + "/feed/web/sponsor.html"));
        // The loaded URL is fetched over a real connection to check that the back end serves the
        // sponsor page body at that address.
        try (InputStream in = new URL(loaded).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Summer offers"));
        }
        // the button comes once the countdown is over
        assertFalse(sponsored.findViewById(R.id.button_sponsor).isShown());
        // Both real time and looper time pass: a 1500 ms sleep, then two seconds of idling, so the
        // countdown has ended however it is timed.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(sponsored.findViewById(R.id.button_sponsor).isShown());
        Jobs.tap(sponsored.findViewById(R.id.button_sponsor));
        // The report reaches the back end asynchronously, so the test polls until the sponsor id
        // shows under the signed-in number.
        assertTrue(Jobs.idleUntil(() -> area.getSponsorReads("0900000044").contains("summer")));
        assertTrue(Jobs.idleUntil(() -> "Thanks for reading: your points are on the way".equals(ShadowToast.getTextOfLatestToast())));

        // the same page read again is refused by the back end, and the browser says so
        Activity again = openSponsored("summer");
        // The second activity for the same sponsor id goes through the same countdown before its
        // button can be tapped.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Jobs.tap(again.findViewById(R.id.button_sponsor));
        assertTrue(Jobs.idleUntil(() -> "This page was already read".equals(ShadowToast.getTextOfLatestToast())));
        // Exactly one read is recorded, so the refused repeat added nothing.
        assertEquals(1, area.getSponsorReads("0900000044").size());
    }

    /**
     * Depth-first search that returns the first WebView it meets, or null when the tree holds
     * none.
     */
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
