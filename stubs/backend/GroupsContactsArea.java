// Part of the back-end stand-in (stubs/backend), not the real service: Groups, contacts and people (jobs 23-32).
package backend;

public class GroupsContactsArea implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
    }
}
