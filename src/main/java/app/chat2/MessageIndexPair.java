/*
 * Holds an int index together with a chat message; both final fields are set once, by the
 * constructor.
 */
package app.chat2;

import com.jalrolix.mocha.database.model.ChatMessage2;

public class MessageIndexPair {
        private final int index;
        private final ChatMessage2 message;

        public MessageIndexPair(int index, ChatMessage2 message) {
            this.index = index;
            this.message = message;
        }
    }
