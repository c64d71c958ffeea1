package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.FeedMediaArea;

import java.util.ArrayList;
import java.util.List;

import app.chat.room.GuestBookManager;
import app.start.AppStart;
import jobs.Jobs;
import model.memory.Memory;
import model.memory.TemplateResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 45: guest book templates from the back end, a book made, saved, listed and voted for. */
@RunWith(RobolectricTestRunner.class)
public class GuestBookTest {

    @Before
    public void installProviders() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
    }

    /** Collects what a manager call answers. */
    static class Answer implements GuestBookManager.MessageCallback, GuestBookManager.ListCallback,
            GuestBookManager.AssignCallback, GuestBookManager.BookListCallback, GuestBookManager.TemplateCallback {
        final List<Object> got = new ArrayList<>();

        @Override public void onError(String message) { got.add("error: " + message); }
        @Override public void onSuccess(String message) { got.add(message); }
        @Override public void onError(int code) { got.add(code); }
        @Override public void onSuccess() { got.add("ok"); }
        @Override public void onSuccess(ArrayList<Memory> books) { got.addAll(books); got.add("listed"); }
        @Override public void onSuccess(TemplateResponse template) { got.add(template); }

        Object await() throws InterruptedException {
            assertTrue(Jobs.idleUntil(() -> !got.isEmpty()));
            return got.get(got.size() - 1);
        }
    }

    /** An account signed in as msisdn, with a book made from template 1 and saved, as the guest book makes it. */
    static Memory savedBook(String msisdn) throws Exception {
        Jobs.signIn(msisdn).setActive(true);
        GuestBookManager books = GuestBookManager.getInstance(Jobs.app());
        Answer detail = new Answer();
        books.loadTemplateDetail(1, detail);
        Memory book = books.createBookFromTemplate((TemplateResponse) detail.await());
        Answer saved = new Answer();
        books.saveNewBook(book, saved);
        assertEquals("Your book is saved", saved.await());
        return book;
    }

    @Test
    public void bookIsMadeFromATemplateSavedListedAndVoted() throws Exception {
        Jobs.signIn("0900000045").setActive(true);
        FeedMediaArea area = Jobs.backend().area(FeedMediaArea.class);
        GuestBookManager books = GuestBookManager.getInstance(Jobs.app());

        Answer templates = new Answer();
        books.loadTemplates(templates);
        assertEquals("ok", templates.await());
        assertEquals(2, books.getTemplates().size());

        Answer missing = new Answer();
        books.loadTemplateDetail(9, missing);
        assertEquals(404, missing.await());
        Answer detail = new Answer();
        books.loadTemplateDetail(1, detail);
        Memory book = books.createBookFromTemplate((TemplateResponse) detail.await());
        book.setLop("12A1");
        Answer saved = new Answer();
        books.saveNewBook(book, saved);
        assertEquals("Your book is saved", saved.await());

        Answer mine = new Answer();
        books.loadBooks("0900000045", true, mine);
        assertEquals("listed", mine.await());
        Memory kept = (Memory) mine.got.get(0);
        assertEquals("12A1", kept.getLop());
        assertEquals(2, kept.getPages().size());
        assertEquals(1, books.getBooks().size());

        Answer vote = new Answer();
        books.voteBook(kept.getIdMemory(), vote);
        assertEquals("ok", vote.await());
        assertEquals(1, area.getVotes(kept.getIdMemory()));
    }
}
