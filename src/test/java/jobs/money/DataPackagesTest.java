package jobs.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.response.MediaItem;

import backend.BackendServer;
import backend.MoneyGamesArea;

import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.module.melrotor.activity.NonViettelActivity;
import com.jalrolix.mocha.module.melrotor.fragment.MelroTorFragment;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 53: the carrier's data packages and offers from the back end, a package bought and refused unpaid, and what users of other carriers see. */
@RunWith(RobolectricTestRunner.class)
public class DataPackagesTest {

    @Test
    public void theOffersShowAndBuyingOneIsRefusedUnpaid() throws Exception {
        BackendServer backend = Jobs.backend();
        MoneyGamesArea area = backend.area(MoneyGamesArea.class);
        // a carrier's subscriber, as the login screen learns it from the back end; the carrier's page
        // is the home's carrier tab, whose link opens it in the module screen
        Screens.home(Screens.SUBSCRIBER);
        ModuleActivity activity = Screens.start(ModuleActivity.class, new Intent().putExtra("TYPE", 25));
        assertTrue(Jobs.idleUntil(() -> backend.getLog().stream().anyMatch(l -> l.endsWith("/melrotor/getDataByType"))));
        RecyclerView list = null;
        for (View v : Screens.views(activity.getWindow().getDecorView())) {
            if (v instanceof RecyclerView) list = (RecyclerView) v;
        }
        RecyclerView offers = list;
        // the account card, the promotions, the data packages and the hot offers
        assertTrue(Jobs.idleUntil(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() >= 4));
        offers.measure(1080, 4000);
        offers.layout(0, 0, 1080, 4000);
        Screens.shows(activity, "ST15K");

        // an offer's register button, as its row calls the page
        MelroTorFragment page = (MelroTorFragment) activity.getSupportFragmentManager().findFragmentByTag("25");
        MediaItem offer = new com.google.gson.Gson().fromJson(new org.json.JSONObject(
                BackendServer.data("money/melrotor.json")).getJSONArray("HOT").getJSONObject(0).toString(), MediaItem.class);
        int before = area.transfers().size();
        page.onReport(offer);
        Dialog confirm = Screens.dialog(R.id.dialog_confirm_button_positive);
        confirm.findViewById(R.id.dialog_confirm_button_positive).performClick();
        Screens.toasts("Giao dịch chưa được thanh toán");
        JSONObject bought = area.transfers().get(before);
        assertEquals("V90", bought.getString("pack_code"));
        assertEquals(402, bought.getInt("code"));
    }

    @Test
    public void usersOfOtherCarriersAreAskedToSwitch() throws Exception {
        HomeActivityV2 home = Screens.home(Screens.ME);
        assertNull("no data packages for them", Jobs.tapFeature(home, home.getString(R.string.title_list_data_packages)));
        Jobs.tapFeature(home, home.getString(R.string.data_challenge));
        Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_button_ok);
        Activity activity = Jobs.next(home);
        assertTrue(activity instanceof NonViettelActivity);
        Screens.shows(activity, activity.getString(R.string.data_challenge_title));
        Screens.shows(activity, activity.getString(R.string.msg_switch_to_viettel_network));
        // "learn more" tapped by mistake: no link is set, the page stays
        Screens.tap(activity.findViewById(android.R.id.content), R.id.button_learn_more);
        assertNull(shadowOf(activity).getNextStartedActivity());
        Screens.shows(activity, activity.getString(R.string.msg_switch_to_viettel_network));
    }

    @After
    public void signOut() throws Exception {
        Jobs.app().getXmppManager().disconnect();
    }
}
