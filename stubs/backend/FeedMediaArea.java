// Part of the back-end stand-in (stubs/backend), not the real service: Feed, video, music, stickers, web, guest book and search (jobs 38-46).
package backend;

public class FeedMediaArea implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
    }
}
