/*
 * Stores an image, a link, a plain text and a file message in one thread and opens the media store
 * from the chat's settings. It then checks that each tab's RecyclerView lists only its own kind of
 * message. The tabs are found as child fragments of the store's host fragment and collected by
 * class once they attach. A second test opens the image preview directly on a picture known only
 * by its server path and checks that share sends the picture's link as plain text.
 */
package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.chat2.MessageImagePreviewFragment;
import app.helper.DomainConfig;
import app.message.MessageManager;
import app.start.AppStart;
import app.warehouse2.WarehouseImageFragment;
import constants.MessageEnums;
import jobs.Jobs;
import thread.links.ThreadLinksFragment;
import ui.files.FileListFragment;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.PreviewImageActivity;
import com.jalrolix.mocha.activity.WarehouseActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 16: the conversation's media store, from the thread's settings that the chat header opens. */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreTest {

    /**
     * Builds a sent message with status 1 and empty text but does not store it, so callers set the
     * type-specific fields first and then call addMessage.
     */
    private static ChatMessage2 message(ThreadModel thread, MessageEnums.MessageType type, String packetId) {
        ChatMessage2 message = new ChatMessage2();
        message.setMessageType(type);
        message.setThreadId(thread.getThreadId());
        message.setSender("me");
        message.setContentText(packetId);
        message.setDirection(MessageEnums.MessageDirection.send);
        message.setText("");
        message.setTime(System.currentTimeMillis());
        message.setStatus(1);
        return message;
    }

    /** Taps the media store's tab that bears this title; its page shows. */
    private static void tapTab(WarehouseActivity screen, int title) {
        // Tabs are matched by their title string; a match must also move the pager to that tab's
        // index, and no match at all fails the test with an AssertionError.
        com.google.android.material.tabs.TabLayout tabs = screen.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (screen.getString(title).equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                Jobs.tap(tabs.getTabAt(i).view);
                assertEquals(i, ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());
                return;
            }
        }
        throw new AssertionError("no tab " + screen.getString(title));
    }

    @Test
    public void imagesLinksAndFilesOfTheThreadEachShowInTheirTab() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        Jobs.signIn("0912300010");
        MessageManager messages = app.getMessageManager();
        ThreadModel thread = messages.getOrCreateThread("0912300016");
        ChatMessage2 photo = message(thread, MessageEnums.MessageType.image, "pkt-photo");
        // The image's local path goes into the sticker items JSON field, the field the image tab
        // is expected to read.
        photo.setStickerItemsJson("/sdcard/DCIM/pho.jpg");
        messages.addMessage(photo, thread);
        ChatMessage2 link = message(thread, MessageEnums.MessageType.text, "pkt-link");
        link.setText("xem http://127.0.0.1/pho");
        // This text carries preview JSON with a title, an item name and a url, which the links tab
        // shows; the plain text gets none and must stay out of that tab.
        link.setStickerItemsJson("{\"title\":\"Phở\",\"item_name\":\"Ẩm thực\",\"url\":\"http://127.0.0.1/pho\"}");
        messages.addMessage(link, thread);
        ChatMessage2 plain = message(thread, MessageEnums.MessageType.text, "pkt-plain");
        plain.setText("không có đường dẫn");
        messages.addMessage(plain, thread);
        ChatMessage2 file = message(thread, MessageEnums.MessageType.file, "pkt-doc");
        // The file's name is set through setReadFlag and its path through the sticker items field,
        // and the file tab below is expected to show that name.
        file.setReadFlag("menu.pdf");
        file.setSortOrder(4096);
        file.setStickerItemsJson("/sdcard/Download/menu.pdf");
        messages.addMessage(file, thread);

        ChatActivity chat = Jobs.chatFromHome(thread);
        Jobs.settingsFromHeader(chat);
        Jobs.tap(chat.findViewById(R.id.layout_header_search));   // the entry above, by mistake: its search cancelled
        android.app.Activity search = Jobs.next(chat);
        // The negative button of the dialog the search screen shows cancels the search and closes
        // that screen.
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_negative));
        assertTrue("the search screen closes", search.isFinishing());
        Jobs.tap(chat.findViewById(R.id.layout_ware_house));
        WarehouseActivity screen = (WarehouseActivity) Jobs.next(chat);
        Fragment host = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Map<Class<?>, RecyclerView> tabs = new HashMap<>();
        // The tab fragments attach lazily, so each poll records every attached tab's RecyclerView
        // by class until the image tab has items; idleUntil's result is not asserted here, and a
        // tab that never attached would fail the later lookups.
        Jobs.idleUntil(() -> {
            for (Fragment tab : host.getChildFragmentManager().getFragments()) {
                tabs.put(tab.getClass(), tab.getView().findViewById(R.id.recycler_view));
            }
            RecyclerView images = tabs.get(WarehouseImageFragment.class);
            return images != null && images.getAdapter() != null && images.getAdapter().getItemCount() > 0;
        });

        assertEquals(1, tabs.get(WarehouseImageFragment.class).getAdapter().getItemCount());
        assertFalse("a tab with items shows no empty text", AppStart.texts(screen).contains(screen.getString(R.string.title_empty_picture)));
        tapTab(screen, R.string.title_link);
        // Only one item, because the plain text without preview JSON is not listed as a link.
        assertEquals("only the message with a link", 1, tabs.get(ThreadLinksFragment.class).getAdapter().getItemCount());
        assertTrue(AppStart.texts(screen).contains("Ẩm thực"));
        tapTab(screen, R.string.title_file);
        assertEquals(1, tabs.get(FileListFragment.class).getAdapter().getItemCount());
        assertTrue(AppStart.texts(screen).contains("menu.pdf"));
        // The links tab's title is still among the shown texts after switching to the file tab.
        assertTrue(AppStart.texts(screen).contains(screen.getString(R.string.title_link)));
    }

    /** The preview's share on a picture that is kept only on the server: its link goes out as text. */
    @Test
    public void sharingAPictureKeptOnlyOnTheServerSendsItsLink() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        Jobs.signIn("0912300010");
        ThreadModel thread = app.getMessageManager().getOrCreateThread("0912300017");
        ChatMessage2 photo = message(thread, MessageEnums.MessageType.image, "pkt-remote");
        photo.setMediaJson("media/pho.jpg");
        app.getMessageManager().addMessage(photo, thread);
        // The image domain from DomainConfig plus the stored relative media path forms the link
        // the preview is opened with and the share is expected to send.
        String link = DomainConfig.getInstance(app).getImageDomainV1() + "media/pho.jpg";

        // The preview is built directly from an intent carrying the thread id and the link, with
        // no chat screen involved.
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, new Intent(app, PreviewImageActivity.class)
                .putExtra("thread_message_id", thread.getThreadId()).putExtra("link_image", link)).setup().get();
        MessageImagePreviewFragment page = (MessageImagePreviewFragment) preview.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ViewPager pager = preview.findViewById(R.id.preview_image_view_pager);
        assertTrue("the picture shows", Jobs.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1));
        page.onViewClick(null, null, 220);   // the menu's share entry
        // The started activity's intent wraps the actual share intent in EXTRA_INTENT, which is
        // the one whose type and text are checked.
        Intent shared = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", shared.getType());
        assertEquals(link, shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
