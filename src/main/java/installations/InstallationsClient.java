/*
 * Gets this app's installation id and token from InstallationsServer, each fetched once and then
 * reused. The token is generated for the id, so getToken creates the installation first when
 * needed.
 */
package installations;

import standin.InstallationsServer;

import tasks.TaskResult;

/**
 * This app's installation: an id registered once at the installations server, and a token for it.
 */
public final class InstallationsClient {
    private final InstallationsServer server;
    private String id;
    private InstallationToken token;

    public InstallationsClient(InstallationsServer server) {
        this.server = server;
    }

    public TaskResult getId() {
        return TaskResult.forResult(id());
    }

    public synchronized TaskResult getToken() {
        if (token == null) {
            // Made once and never replaced; a failing server call leaves it null, so the next call
            // tries again.
            token = new InstallationToken(server.generateAuthToken(id()));
        }
        return TaskResult.forResult(token);
    }

    /**
     * Synchronized on the same lock as getToken, so callers running at the same time create only
     * one installation.
     */
    private synchronized String id() {
        if (id == null) {
            id = server.createInstallation();
        }
        return id;
    }
}
