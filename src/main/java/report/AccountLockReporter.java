package report;

import com.jalrolix.mocha.app.ApplicationController;

import app.report.ErrorReporter;

/**
 * Records that the server refused the account (locked or replaced), for the support log.
 */
public final class AccountLockReporter {

    private AccountLockReporter() {
    }

    public static void reportLockAccount(ApplicationController app, String username, String region, String reason) {
        ErrorReporter.getInstance(app).report("account locked: " + username + " (" + region + "): " + reason);
        app.reportError("account locked: " + reason);
    }
}
