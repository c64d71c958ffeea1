package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.message.MessageManager;
import app.start.AppStart;
import app.warehouse2.WarehouseImageFragment;
import constants.MessageEnums;
import jobs.Jobs;
import thread.links.ThreadLinksFragment;
import ui.files.FileListFragment;

import com.jalrolix.mocha.activity.ChatActivity;
import com.jalrolix.mocha.activity.WarehouseActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha35.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 16: the conversation's media store, from the thread's settings that the chat header opens. */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreTest {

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

    @Test
    public void imagesLinksAndFilesOfTheThreadEachShowInTheirTab() throws Exception {
        AppStart.installProviders(RuntimeEnvironment.getApplication());
        ApplicationController app = Jobs.app();
        Jobs.signIn("0912300010");
        MessageManager messages = app.getMessageManager();
        ThreadModel thread = messages.getOrCreateThread("0912300016");
        ChatMessage2 photo = message(thread, MessageEnums.MessageType.image, "pkt-photo");
        photo.setStickerItemsJson("/sdcard/DCIM/pho.jpg");
        messages.addMessage(photo, thread);
        ChatMessage2 link = message(thread, MessageEnums.MessageType.text, "pkt-link");
        link.setText("xem http://127.0.0.1/pho");
        link.setStickerItemsJson("{\"title\":\"Phở\",\"item_name\":\"Ẩm thực\",\"url\":\"http://127.0.0.1/pho\"}");
        messages.addMessage(link, thread);
        ChatMessage2 plain = message(thread, MessageEnums.MessageType.text, "pkt-plain");
        plain.setText("không có đường dẫn");
        messages.addMessage(plain, thread);
        ChatMessage2 file = message(thread, MessageEnums.MessageType.file, "pkt-doc");
        file.setReadFlag("menu.pdf");
        file.setSortOrder(4096);
        file.setStickerItemsJson("/sdcard/Download/menu.pdf");
        messages.addMessage(file, thread);

        ChatActivity chat = Jobs.chatFromHome(thread);
        Jobs.settingsFromHeader(chat);
        chat.findViewById(R.id.layout_header_search).performClick();   // the entry above, by mistake: back from it
        Jobs.next(chat).finish();
        chat.findViewById(R.id.layout_ware_house).performClick();
        WarehouseActivity screen = (WarehouseActivity) Jobs.next(chat);
        Fragment host = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Map<Class<?>, RecyclerView> tabs = new HashMap<>();
        Jobs.idleUntil(() -> {
            for (Fragment tab : host.getChildFragmentManager().getFragments()) {
                tabs.put(tab.getClass(), tab.getView().findViewById(R.id.recycler_view));
            }
            RecyclerView images = tabs.get(WarehouseImageFragment.class);
            return images != null && images.getAdapter() != null && images.getAdapter().getItemCount() > 0;
        });

        assertEquals(1, tabs.get(WarehouseImageFragment.class).getAdapter().getItemCount());
        assertEquals("only the message with a link", 1, tabs.get(ThreadLinksFragment.class).getAdapter().getItemCount());
        assertEquals(1, tabs.get(FileListFragment.class).getAdapter().getItemCount());
        assertTrue(AppStart.texts(screen).contains("menu.pdf"));
        assertTrue(AppStart.texts(screen).contains(screen.getString(R.string.title_link)));
    }
}
