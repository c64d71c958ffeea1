/*
 * Positive-button callback for the label dialog that FakemoResponseListener shows after a
 * successful request; it opens the label's tag as a deep link in that listener's activity.
 */
package app.chat.room;

import app.dialog.Callback2;

import app.helper.DeepLinkHandler;

class FakemoDoneAction implements Callback2<Object> {
    final FakemoResponseListener listener;

    FakemoDoneAction(FakemoResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(Object obj) {
        DeepLinkHandler.getInstance().tryOpenLink(this.listener.activity, this.listener.label.getTag());
    }
}
