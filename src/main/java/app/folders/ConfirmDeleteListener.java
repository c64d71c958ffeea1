/*
 * Listens to the delete confirmation dialog. On confirm it starts the background delete of the
 * fragment's selected threads in its folder, with a ClearListener to apply the result; cancel does
 * nothing.
 */
package app.folders;

import app.dialog.ActionDialog;

class ConfirmDeleteListener implements ActionDialog.ButtonListener {
    final boolean selectedAll;
    final ThreadFolderFragment fragment;

    ConfirmDeleteListener(ThreadFolderFragment fragment, boolean selectedAll) {
        this.fragment = fragment;
        this.selectedAll = selectedAll;
    }

    @Override
    public void onConfirm(int code) {
        fragment.dataManager.sendMessagesInBackground(fragment.folder, fragment.selectedThreads, selectedAll, new ClearListener(this));
    }

    @Override
    public void onCancel() {

    }
}
