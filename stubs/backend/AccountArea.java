// Part of the back-end stand-in (stubs/backend), not the real service: Account and login, home (jobs 1-9, 67-70).
package backend;

public class AccountArea implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
    }
}
