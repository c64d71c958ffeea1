/*
 * Goes from the guest book's shelf to a book's pages, opens the second page in the editor, adds a
 * text sticker, and saves it. The saved text is then checked twice: in the book screen's list
 * after a pause and resume, and in a fresh load from the back end. The `screen` helper looks up
 * the fragment in the container again on each call, because tapping a tile replaces the fragment
 * and with it the recycler view.
 */
package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.room.GuestBookManager;
import app.guestbook2.PageEditAdapter;
import app.start.AppStart;
import com.jalrolix.mocha.activity.GuestBookActivity;
import com.jalrolix.mocha.activity.GuestBookEditorActivity;
import com.jalrolix.mocha35.R;
import jobs.Jobs;
import model.memory.Memory;
import model.memory.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 45: a page chosen in the guest book opens in the editor, and a text added there is saved to the book. */
@RunWith(RobolectricTestRunner.class)
public class GuestBookEditorTest {

    @Before
    public void installProviders() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
    }

    /** The current screen of the guest book. */
    private static View screen(GuestBookActivity book) {
        // If the container holds no fragment, `findFragmentById` yields null and this call throws
        // `NullPointerException`.
        return book.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    @Test
    public void aPageChosenInTheBookIsEditedAndSaved() throws Exception {
        // The book is prepared by `GuestBookTest.savedBook`, and its name is what the shelf row is
        // matched against.
        Memory book = GuestBookTest.savedBook("0900000046");
        GuestBookManager books = GuestBookManager.getInstance(Jobs.app());

        // the guest book (README: reached by its intent) lists my books: the saved one's tile opens its pages
        ActivityController<GuestBookActivity> guestBookScreen = Robolectric.buildActivity(GuestBookActivity.class).setup();
        GuestBookActivity guestBook = guestBookScreen.get();
        RecyclerView shelf = screen(guestBook).findViewById(R.id.recycler_view);
        assertTrue(AppStart.texts(guestBook).toString(), Jobs.idleUntil(() -> Jobs.row(shelf, book.getName()) != null));
        Jobs.tap(Jobs.row(shelf, book.getName()));
        // The pages screen counts as open once the container's recycler view is no longer the
        // shelf's view, meaning the fragment has been replaced.
        assertTrue(Jobs.idleUntil(() -> screen(guestBook).findViewById(R.id.recycler_view) != shelf));
        RecyclerView bookPages = screen(guestBook).findViewById(R.id.recycler_view);
        // At least two items are required so that index 1, the page tapped next, exists.
        assertTrue(Jobs.idleUntil(() -> bookPages.getAdapter() != null && bookPages.getAdapter().getItemCount() > 1));
        // its second page's row
        Jobs.tap(GuestBookTest.at(bookPages, 1));
        // In Robolectric the tap only records the start request. The editor is therefore built by
        // hand from the recorded intent, so it receives the same extras.
        Intent started = shadowOf(guestBook).getNextStartedActivity();
        assertEquals(GuestBookEditorActivity.class.getName(), started.getComponent().getClassName());
        GuestBookEditorActivity editor = Robolectric.buildActivity(GuestBookEditorActivity.class, started).setup().get();

        Jobs.tap(editor.findViewById(R.id.editor_control_add_text));
        // This wait is not asserted. If the dialog fragment never appears, the cast below fails
        // with a `NullPointerException` instead.
        Jobs.idleUntil(() -> editor.getSupportFragmentManager().findFragmentByTag("GuestBookEditorActivity") != null);
        AlertDialog input = (AlertDialog) ((DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("GuestBookEditorActivity")).getDialog();
        ((EditText) input.findViewById(android.R.id.edit)).setText("Best class ever");
        Jobs.tap(input.getButton(DialogInterface.BUTTON_POSITIVE));
        // The save button becomes enabled only after the sticker has been added.
        assertTrue(Jobs.idleUntil(() -> editor.findViewById(R.id.ab_save_btn).isEnabled()));
        Jobs.tap(editor.findViewById(R.id.ab_save_btn));
        assertTrue(Jobs.idleUntil(() -> books.isEnabled()));
        // back on the book's detail, its list shows the saved page
        guestBookScreen.pause().resume();
        RecyclerView pages = screen(guestBook).findViewById(R.id.recycler_view);
        // Item 1 of the adapter is the edited page, and its first sticker carries the typed text.
        assertEquals("Best class ever", ((Page) ((PageEditAdapter) pages.getAdapter()).getItem(1)).getStickers().get(0).getText());

        GuestBookTest.Answer mine = new GuestBookTest.Answer();
        // Passing `true` and a number reloads that account's books from the back end, so the check
        // does not depend on the screen's copy.
        books.loadBooks("0900000046", true, mine);
        mine.await();
        Page page = ((Memory) mine.got.get(0)).getPages().get(1);
        assertEquals("Best class ever", page.getStickers().get(0).getText());
        // Saving also stored a preview image, whose path starts with `feed/images/`.
        assertTrue(page.getPreview().startsWith("feed/images/"));
    }
}
