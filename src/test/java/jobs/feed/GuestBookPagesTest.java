/*
 * Uses `GuestBookManager` calls against the back end, each finished by awaiting a
 * `GuestBookTest.Answer`. It sets a song on a saved book, assigns one of its pages to a friend,
 * then signs in as that friend, who loads and saves the assigned page. Calls must run in this
 * order: `loadMusics` fills `getSongs()` before `saveBookInfo` reads index 1 from it.
 */
package jobs.feed;

import static org.junit.Assert.assertEquals;

import app.chat.room.GuestBookManager;
import app.start.AppStart;
import jobs.Jobs;
import model.memory.Memory;
import model.memory.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 45: a page of a book assigned to a friend, who finds and fills it; the book's music. */
@RunWith(RobolectricTestRunner.class)
public class GuestBookPagesTest {

    @Before
    public void installProviders() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aPageIsAssignedToAFriendWhoSavesItAndTheBookGetsASong() throws Exception {
        Memory book = GuestBookTest.savedBook("0900000047");
        GuestBookManager books = GuestBookManager.getInstance(Jobs.app());

        GuestBookTest.Answer music = new GuestBookTest.Answer();
        books.loadMusics(music);
        // `await` returns the call's result, here "ok" on success.
        assertEquals("ok", music.await());
        GuestBookTest.Answer info = new GuestBookTest.Answer();
        books.saveBookInfo(book.getIdMemory(), 0, book.getName(), "12A2", books.getSongs().get(1), 1, info);
        info.await();
        GuestBookTest.Answer mine = new GuestBookTest.Answer();
        books.loadBooks("0900000047", true, mine);
        mine.await();
        // After a reload, the book's song must be the one taken at index 1 above.
        assertEquals("Old Friends", books.getBooks().get(0).getSong().getName());

        GuestBookTest.Answer nowhere = new GuestBookTest.Answer();
        // The book has no page 9, so the assignment is answered with status 404.
        books.assignPage(book.getIdMemory(), 9, "0900000048", nowhere);
        assertEquals(404, nowhere.await());
        GuestBookTest.Answer assigned = new GuestBookTest.Answer();
        books.assignPage(book.getIdMemory(), 2, "0900000048", assigned);
        assertEquals("ok", assigned.await());

        // Switching accounts keeps the same manager instance, and the next load runs as the
        // friend.
        Jobs.signIn("0900000048").setActive(true);
        GuestBookTest.Answer mineToFill = new GuestBookTest.Answer();
        books.loadPagesAssigned(mineToFill);
        assertEquals("ok", mineToFill.await());
        Page page = books.getPages().get(0);
        // The assigned page names the book's owner by number.
        assertEquals("0900000047", page.getOwnerName());
        page.setPreview("feed/images/filled.jpg");
        GuestBookTest.Answer filled = new GuestBookTest.Answer();
        books.savePage(page, filled);
        // Saving a filled page answers "Saved".
        assertEquals("Saved", filled.await());
    }
}
