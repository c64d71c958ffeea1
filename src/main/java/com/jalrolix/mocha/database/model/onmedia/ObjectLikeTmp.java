package com.jalrolix.mocha.database.model.onmedia;

/**
 * A like or unlike queued for one url until the like timer sends it: the feed row id, the
 * action and the content it was made on.
 */
public class ObjectLikeTmp {
    private final String rowId;
    private final FeedModelOnMedia.ActionLogApp actionLogApp;
    private final FeedContent feedContent;

    public ObjectLikeTmp(String rowId, FeedModelOnMedia.ActionLogApp actionLogApp,
                         FeedContent feedContent) {
        this.rowId = rowId;
        this.actionLogApp = actionLogApp;
        this.feedContent = feedContent;
    }

    public String getRowId() {
        return rowId;
    }

    public FeedModelOnMedia.ActionLogApp getActionLogApp() {
        return actionLogApp;
    }

    public FeedContent getFeedContent() {
        return feedContent;
    }
}
