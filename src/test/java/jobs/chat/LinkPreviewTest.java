package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.helper.MessageHelper;
import app.message.MessageManager;
import constants.MessageEnums;
import jobs.Jobs;

import com.google.gson.Gson;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 19: a link in a chat message gets its preview from the page's Open Graph tags, as the chat rows ask for it. */
@RunWith(RobolectricTestRunner.class)
public class LinkPreviewTest {

    private static ChatMessage2 text(MessageManager messages, ThreadModel thread, String text, String packetId) {
        ChatMessage2 message = new ChatMessage2();
        message.setMessageType(MessageEnums.MessageType.text);
        message.setThreadId(thread.getThreadId());
        message.setSender(thread.getThreadCode());
        message.setContentText(packetId);
        message.setDirection(MessageEnums.MessageDirection.received);
        message.setText(text);
        message.setTime(System.currentTimeMillis());
        messages.addMessage(message, thread);
        return message;
    }

    @Test
    public void thePreviewOfALoopbackPageIsStoredWithTheMessageAsTheRowsReadIt() throws Exception {
        String base = Jobs.backend().getBaseUrl();
        ApplicationController app = Jobs.app();
        MessageManager messages = app.getMessageManager();
        ThreadModel thread = messages.getOrCreateThread("0912300019");
        ChatMessage2 message = text(messages, thread, "xem " + base + "/chat/page.html nhé", "pkt-og");

        new MessageHelper().fetchLinkMetadata(message, app);
        assertTrue(Jobs.idleUntil(() -> message.getStickerItemsText() != null));

        FeedContent stored = new Gson().fromJson(
                app.getMessageManager().findMessageByPacketId("pkt-og").getStickerItemsText(), FeedContent.class);
        assertEquals("Phở ngon Hà Nội", stored.getTitle());
        assertEquals("Mười quán phở nên thử", stored.getDescription());
        assertEquals(base + "/chat/pho.jpg", stored.getImageUrl());
        assertEquals("Ẩm thực", stored.getItemName());
    }

    @Test
    public void aMessageWithoutALinkIsMarkedSoItIsNotCheckedAgain() throws Exception {
        ApplicationController app = Jobs.app();
        ThreadModel thread = app.getMessageManager().getOrCreateThread("0912300020");
        ChatMessage2 message = text(app.getMessageManager(), thread, "không có gì", "pkt-noog");

        new MessageHelper().fetchLinkMetadata(message, app);

        assertEquals(-1, message.getMediaId());
        assertEquals(null, message.getStickerItemsText());
    }
}
