// Part of the back-end stand-in (stubs/backend), not the real service: Chat between two people (jobs 10-22).
package backend;

public class ChatArea implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
    }
}
