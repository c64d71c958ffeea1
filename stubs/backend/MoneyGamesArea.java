// Part of the back-end stand-in (stubs/backend), not the real service: Money, carrier services and games (jobs 47-59); payments answer unpaid or refused.
package backend;

public class MoneyGamesArea implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
    }
}
