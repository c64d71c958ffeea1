// Part of the back-end stand-in (stubs/backend), not the real service: Calls, call history and the security centre (jobs 33-37, 63).
package backend;

public class CallsSecurityArea implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
    }
}
