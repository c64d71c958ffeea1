/*
 * Drives the guest book end to end under Robolectric. A signed-in account picks a template, then
 * renames the book and picks a song on the info screen. It previews the book, votes for it, and
 * finds it in the vote ranking. Helpers find the current fragment's view, scroll a RecyclerView to
 * a row, and tap a toolbar popup item by its text. Answer turns GuestBookManager callbacks into a
 * list that await polls. The back end's FeedMediaArea is read to check what the screens saved.
 */
package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.FeedMediaArea;

import java.util.ArrayList;
import java.util.List;
import java.util.function.LongSupplier;

import app.chat.room.GuestBookManager;
import com.jalrolix.mocha.activity.GuestBookActivity;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha35.R;
import app.start.AppStart;
import jobs.Jobs;
import model.memory.Memory;
import model.memory.TemplateResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 45: the guest book (reached by its intent, README): a book made from a template, its info and
 * song set, previewed and voted for, and ranked among the voted books.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestBookTest {

    /**
     * Runs before each test, so AppStart's providers are installed on the application that
     * Robolectric creates for that test.
     */
    @Before
    public void installProviders() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
    }

    /** Collects what a manager call answers. */
    static class Answer implements GuestBookManager.MessageCallback, GuestBookManager.ListCallback,
            GuestBookManager.AssignCallback, GuestBookManager.BookListCallback, GuestBookManager.TemplateCallback {
        /**
         * Every callback appends here in order of arrival. A book list is followed by the marker
         * "listed", so await after a list call returns that marker, not a book.
         */
        final List<Object> got = new ArrayList<>();

        /**
         * The "error: " prefix keeps a failure message from matching an expected success text in
         * assertEquals.
         */
        @Override public void onError(String message) { got.add("error: " + message); }
        @Override public void onSuccess(String message) { got.add(message); }
        @Override public void onError(int code) { got.add(code); }
        @Override public void onSuccess() { got.add("ok"); }
        @Override public void onSuccess(ArrayList<Memory> books) { got.addAll(books); got.add("listed"); }
        @Override public void onSuccess(TemplateResponse template) { got.add(template); }

        /**
         * Polls through Jobs.idleUntil until any answer has arrived and returns the latest one.
         * The test fails if idleUntil reports false.
         */
        Object await() throws InterruptedException {
            assertTrue(Jobs.idleUntil(() -> !got.isEmpty()));
            return got.get(got.size() - 1);
        }
    }

    /** An account signed in as msisdn, with a book made from template 1 and saved, as the guest book makes it. */
    static Memory savedBook(String msisdn) throws Exception {
        // The account is signed in and made active before any manager call, as the guest book
        // expects of a finished sign-in.
        Jobs.signIn(msisdn).setActive(true);
        GuestBookManager books = GuestBookManager.getInstance(Jobs.app());
        Answer detail = new Answer();
        books.loadTemplateDetail(1, detail);
        // If the template load failed, await returns an "error: " string, and this cast then
        // throws ClassCastException.
        Memory book = books.createBookFromTemplate((TemplateResponse) detail.await());
        Answer saved = new Answer();
        books.saveNewBook(book, saved);
        // Saving is confirmed only by the exact success text the manager answers.
        assertEquals("Your book is saved", saved.await());
        return book;
    }

    /** The list of the guest book's current screen. */
    private static RecyclerView list(View screen) {
        return screen.findViewById(R.id.recycler_view);
    }

    /** The row at that position of the list, scrolled to as a user scrolls, once the screen has laid it out. */
    static View at(RecyclerView list, int position) throws InterruptedException {
        // scrollToPosition only requests a scroll; the row is laid out when the looper idles, so
        // findViewByPosition is polled. If the row never appears, this returns null.
        list.scrollToPosition(position);
        Jobs.idleUntil(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The current screen of the guest book. */
    private static View screen(GuestBookActivity book) {
        // The fragment in fragment_container is whichever screen is showing. Its view is replaced
        // as the book changes screens, so callers fetch it again rather than keep an old view.
        return book.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /** Opens the book's menu (the toolbar's more button) and taps its item with that text. */
    private static void menu(GuestBookActivity book, String item) throws InterruptedException {
        Jobs.tap(book.findViewById(R.id.ab_more_btn));
        // The more button shows a PopupWindow; the latest popup the application recorded must be
        // showing before its list is read.
        assertTrue("the menu shows", Jobs.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = popup.getContentView().findViewById(R.id.menu_listview);
        // Each adapter item is a TextPayload compared by its text. setSelection scrolls the row
        // into view and idling lays it out. ListView holds only visible rows, so the child index
        // is the position minus the first visible one: item 5 with row 3 first visible is child 2.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(((TextPayload) items.getAdapter().getItem(i)).getText())) {
                items.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                Jobs.tap(items.getChildAt(i - items.getFirstVisiblePosition()));
                return;
            }
        }
        // A label with no matching item fails the test instead of tapping nothing.
        throw new AssertionError("no menu item " + item);
    }

    @Test
    public void aBookIsMadeItsInfoAndSongSetThenPreviewedVotedAndRanked() throws Exception {
        // an account that has not given its name yet
        Jobs.signIn("0900000045").setActive(true);
        // The back end's feed area is used later to read the saved book and its votes directly.
        FeedMediaArea area = Jobs.backend().area(FeedMediaArea.class);
        GuestBookActivity book = Robolectric.buildActivity(GuestBookActivity.class).setup().get();

        // The add action opens the list of templates.
        Jobs.tap(book.findViewById(R.id.ab_add_action));
        // the templates, under the list's header
        assertTrue(Jobs.idleUntil(() -> list(screen(book)).getAdapter() != null && list(screen(book)).getAdapter().getItemCount() == 3));
        ImageView template = at(list(screen(book)), 1).findViewById(R.id.background_item);
        assertTrue("the template shows its picture", Jobs.idleUntil(() -> template.getDrawable() instanceof BitmapDrawable));
        Jobs.tap(template);
        // With no name given, the default book name is formatted with the account's msisdn.
        String name = book.getString(R.string.guest_book_default_name, "0900000045");
        assertTrue(AppStart.texts(book).toString(), Jobs.idleUntil(() -> AppStart.texts(book).contains(name)));

        menu(book, book.getString(R.string.guest_book_menu_info));
        assertTrue(Jobs.idleUntil(() -> screen(book).findViewById(R.id.guest_book_update_name) != null));
        EditText nameInput = screen(book).findViewById(R.id.guest_book_update_name);
        assertEquals(name, nameInput.getText().toString());
        // the name erased by mistake: no update until it has one again
        nameInput.setText("");
        assertFalse(screen(book).findViewById(R.id.guest_book_update_button).isEnabled());
        nameInput.setText("Class of 2026");
        ((EditText) screen(book).findViewById(R.id.guest_book_update_class)).setText("12A2");
        Jobs.tap(screen(book).findViewById(R.id.guest_book_update_music));
        // The song picker is a DialogFragment added after the info screen's fragment, hence index
        // 1 once there are two.
        assertTrue(Jobs.idleUntil(() -> book.getSupportFragmentManager().getFragments().size() == 2));
        Dialog picker = ((DialogFragment) book.getSupportFragmentManager().getFragments().get(1)).getDialog();
        // The dialog's custom container holds the song list as its first child.
        RecyclerView songs = (RecyclerView) ((ViewGroup) picker.findViewById(R.id.custom)).getChildAt(0);
        assertEquals(2, songs.getAdapter().getItemCount());
        View oldFriends = at(songs, 1);
        assertEquals("Old Friends", ((TextView) oldFriends.findViewById(R.id.title)).getText().toString());
        Jobs.tap(oldFriends);
        assertEquals("Old Friends", ((TextView) screen(book).findViewById(R.id.guest_book_update_music_song)).getText().toString());
        Jobs.tap(screen(book).findViewById(R.id.guest_book_update_button));
        // back on the book, under its new name
        assertTrue(Jobs.idleUntil(() -> screen(book).findViewById(R.id.guest_book_update_name) == null
                && AppStart.texts(book).contains("Class of 2026")));
        // The saved book is read back by the current book's id; the class is stored under "lop"
        // and the song under "song".
        JSONObject kept = area.getBook(GuestBookManager.getInstance(Jobs.app()).getCurrentBook().getIdMemory());
        assertEquals("12A2", kept.getString("lop"));
        assertEquals("Old Friends", kept.getJSONObject("song").getString("name"));

        // the menu again, on the book's screen drawn anew; the preview shows its first page's picture, from the back end
        backend.BackendServer server = Jobs.backend();
        // Counts GET requests for the cover in the server log, so the wait proves the preview
        // fetched the picture from the back end.
        LongSupplier cover = () -> server.getLog().stream().filter(l -> l.startsWith("GET ") && l.endsWith("/class-cover.jpg")).count();
        menu(book, book.getString(R.string.guest_book_menu_preview));
        Activity preview = Jobs.next(book);
        assertTrue(Jobs.idleUntil(() -> cover.getAsLong() > 0
                && ((ImageView) preview.findViewById(R.id.img_preview)).getDrawable() instanceof BitmapDrawable));
        // The vote count reads 0 before the vote and 1 after, and the back end must also count
        // exactly one.
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(preview).contains("0")));
        Jobs.tap(preview.findViewById(R.id.guest_book_footer_preview_vote));
        assertTrue(Jobs.idleUntil(() -> AppStart.texts(preview).contains("1")));
        assertEquals(1, area.getVotes(kept.getString("id_memory")));
        preview.finish();

        // back on the guest book's first screen, its banner opens the books ranked by votes
        book.onBackPressed();
        book.onBackPressed();
        assertTrue(Jobs.idleUntil(() -> book.findViewById(R.id.guest_book_main_banner).isShown()));
        Jobs.tap(book.findViewById(R.id.guest_book_main_banner));
        // The ranking row's vote label is formatted with a count of 1, the single vote just cast.
        String votes = book.getString(R.string.guest_book_holder_vote, 1);
        assertTrue(AppStart.texts(book).toString(), Jobs.idleUntil(() -> AppStart.texts(book).contains(votes)));
        ImageView picture = book.findViewById(R.id.vote_image_preview);
        assertTrue("the ranked book shows its picture", Jobs.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable));
    }
}
