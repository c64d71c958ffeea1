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

import backend.MoneyGamesArea;

import com.jalrolix.mocha.module.ModuleActivity;
import com.jalrolix.mocha.module.melrotor.activity.NonViettelActivity;
import com.jalrolix.mocha.v5.home.HomeActivityV2;
import com.jalrolix.mocha35.R;

import jobs.Jobs;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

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
        MoneyGamesArea area = Jobs.backend().area(MoneyGamesArea.class);
        // a carrier's subscriber, as the login screen learns it from the back end: the home's cell
        // of the carrier's account opens its page
        ModuleActivity page = Screens.carrierPage(Screens.home(Screens.SUBSCRIBER));
        RecyclerView sections = page.findViewById(R.id.recycler_view);
        Screens.shows(page, "ST15K");
        // its monthly package, registered today, ends on this day next month
        Screens.shows(page, "Days left: " + ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.now().plusMonths(1)));
        View hot = Jobs.row(sections, "2GB mỗi ngày trong 30 ngày");
        int before = area.transfers().size();

        // a slip: the hot offer's register asks first, and Cancel buys nothing
        Screens.tap(hot, R.id.button_submit);
        Jobs.tap(Screens.dialog(R.id.dialog_confirm_button_negative).findViewById(R.id.dialog_confirm_button_negative));
        Screens.tap(hot, R.id.button_submit);
        Dialog confirm = Screens.dialog(R.id.dialog_confirm_button_positive);
        Jobs.tap(confirm.findViewById(R.id.dialog_confirm_button_positive));
        Screens.toasts("Giao dịch chưa được thanh toán");
        assertEquals(before + 1, area.transfers().size());
        JSONObject bought = area.transfers().get(before);
        assertEquals("V90", bought.getString("pack_code"));
        assertEquals(402, bought.getInt("code"));

        // the page's charges, loyalty points and shop open the carrier's pages
        Jobs.tap(page.findViewById(R.id.layout_charging_history));
        Screens.opensPage(page, "charges.html", "Charges");
        Jobs.tap(page.findViewById(R.id.layout_viettel_plus));
        Screens.opensPage(page, "loyalty.html", "Loyalty points");
        Jobs.tap(page.findViewById(R.id.layout_shop));
        Screens.opensPage(page, "shop.html", "Shop");
    }

    @Test
    public void theHomesDataPackagesListTheBoxesAndOneIsRegisteredBySms() throws Exception {
        HomeActivityV2 home = Screens.home(Screens.SUBSCRIBER);
        Jobs.tapFeature(home, home.getString(R.string.title_list_data_packages));
        Activity packages = Jobs.next(home);
        RecyclerView boxes = packages.findViewById(R.id.rvDataPackages);
        assertTrue(Jobs.idleUntil(() -> boxes.getAdapter().getItemCount() == 2));
        View daily = Jobs.row(boxes, "Gói ngày");
        RecyclerView inBox = daily.findViewById(R.id.recycler_view);
        Screens.shows(packages, "Giá đã gồm VAT");

        // a slip: the closed package's button does nothing
        Screens.tap(Jobs.row(inBox, "MIMAX"), R.id.button_submit);
        assertNull(shadowOf(packages).getNextStartedActivity());
        Screens.tap(Jobs.row(inBox, "MI10"), R.id.button_submit);
        Intent sms = shadowOf(packages).getNextStartedActivity();
        assertEquals("smsto:191", sms.getDataString());
        assertEquals("MI10", sms.getStringExtra("sms_body"));

        // the monthly package's detail link opens the carrier's page through the home
        RecyclerView monthly = Jobs.row(boxes, "Gói tháng").findViewById(R.id.recycler_view);
        Screens.tap(Jobs.row(monthly, "V90"), R.id.button_submit);
        Screens.shownCarrierPage(Jobs.next(Jobs.next(packages)));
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
        // the server's word to them, its page on switching, and the challenge's rules under help
        Screens.shows(activity, SWITCH);
        Screens.tap(activity.findViewById(android.R.id.content), R.id.button_learn_more);
        Screens.opensPage(activity, "switch-carrier.html", "Switch to the carrier");
        Screens.tap(activity.findViewById(android.R.id.content), R.id.button_help);
        Screens.opensPage(activity, "data-challenge-rules.html", "Data challenge rules");

        // the carrier's page from the home: its card asks them to switch, and opens that page
        Jobs.tapFeature(home, home.getString(R.string.tab_my_viettel));
        Activity page = Jobs.next(home);
        Screens.shows(page, SWITCH);
        Jobs.tap(page.findViewById(R.id.button_learn_more));
        Screens.opensPage(page, "switch-carrier.html", "Switch to the carrier");
    }

    /** What the server's config tells users of other carriers. */
    private static final String SWITCH = "Keep your number and move to the carrier's network";

    @After
    public void signOut() throws Exception {
        Jobs.app().getXmppManager().disconnect();
    }
}
