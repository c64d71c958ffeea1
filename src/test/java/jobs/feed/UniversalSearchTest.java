package jobs.feed;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.jalrolix.mocha.module.search.activity.SearchAllActivity;
import com.jalrolix.mocha35.R;

import app.start.AppStart;
import java.util.ArrayList;
import java.util.Arrays;
import jobs.Jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 46: a keyword typed into the universal search lists the stored chat it names. */
@RunWith(RobolectricTestRunner.class)
public class UniversalSearchTest {

    @Test
    public void aStoredChatIsListedForItsName() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        Jobs.signIn("0900000046");
        ArrayList<String> members = new ArrayList<>(Arrays.asList("84904000046", "84904000047"));
        Jobs.app().getMessageManager().createThread("g-search", "Nhóm Hoa Sen", members, 0, false);

        // as AppUtils.openSearchAll starts it
        Intent intent = new Intent(Jobs.app(), SearchAllActivity.class).putExtra("TYPE", 248).putExtra("POSITION", 0);
        SearchAllActivity screen = Robolectric.buildActivity(SearchAllActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.edit_search)).setText("hoa sen");

        assertTrue(AppStart.texts(screen).toString(),
                Jobs.idleUntil(() -> AppStart.texts(screen).contains("Nhóm Hoa Sen")));
    }
}
