// Part of the back-end stand-in (stubs/backend), not the real service: My profile, settings, backup and tools (jobs 60-62, 64-66).
package backend;

public class SettingsToolsArea implements BackendServer.Area {

    @Override
    public void register(BackendServer server) {
    }
}
