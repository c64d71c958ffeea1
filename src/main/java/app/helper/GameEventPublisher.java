/*
 * Turns a parsed JsonStreamReader record into a GameEvent holding the game id and its play and
 * view counts, then posts that event on the default greenrobot EventBus, where subscribers to
 * GameEvent receive it. One shared publisher is handed out by getInstance, although the public
 * constructor lets callers build others.
 */
package app.helper;

import app.call.model.JsonStreamReader;
import com.jalrolix.mocha.app.ApplicationController;

public class GameEventPublisher {


    private static GameEventPublisher instance;
    private final ApplicationController controller;

    public GameEventPublisher(ApplicationController controller) {
        this.controller = controller;
    }

    /**
     * Synchronized so that two threads cannot both see null and each create an instance. Once the
     * instance exists, later calls return it and ignore their controller argument.
     */
    public static synchronized GameEventPublisher getInstance(ApplicationController controller) {
        if (instance == null) {
            instance = new GameEventPublisher(controller);
        }
        return instance;
    }

    public void postGameEvent(JsonStreamReader data) {
        // Trích xuất dữ liệu cần thiết
        String idGame = data.getIdGame();
        long playNumb = data.getPlayNumb();
        long viewNumb = data.getViewNumb();

        // Tạo đối tượng sự kiện
        GameEvent event = new GameEvent(idGame, playNumb, viewNumb);

        // Post sự kiện
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    /**
     * Subscribers match this type by its class, so renaming or moving it changes which handlers
     * receive it. Note that toString labels it IQGameEvent.
     */
    public static class GameEvent {
        String idGame;
        long playNumb;
        long viewNumb;

        public GameEvent(String idGame, long playNumb, long viewNumb) {
            this.idGame = idGame;
            this.playNumb = playNumb;
            this.viewNumb = viewNumb;
        }

        public String getIdGame() {
            return idGame;
        }

        public long getPlayNumb() {
            return playNumb;
        }

        public long getViewNumb() {
            return viewNumb;
        }

        @Override
        public String toString() {
            return "IQGameEvent{" +
                    "idGame='" + idGame + '\'' +
                    ", playNumb=" + playNumb +
                    ", viewNumb=" + viewNumb +
                    '}';
        }
    }
}
