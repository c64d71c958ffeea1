/*
 * Static entry points for the backup feature: cancelling, the download-and-restore run and the
 * running check go to the BackupManager singleton, while startWork asks a new FileUploader for the
 * backup list through the given callback.
 */
package app.backup2;

import app.viettel.game.FileUploader;

import http.ResponseCallback;

public class BackupFacade {
    /**
     * Changed only through setBusy and read only through isBusy.
     */
    private static boolean busy=false;

    public static void cancelBackup() {
        BackupManager.getInstance().cancelPending();
    }

    public static void startWork(ResponseCallback responseCallback) {
        new FileUploader().getBackupList(responseCallback);
    }

    public static boolean isBusy() {
        return busy;
    }

    public static boolean isBackupRunning(){
        return  BackupManager.getInstance().isRunning();
    }

    public static void startDownload(
            BackupManager.BackupListener backupListener, String id, String key, String iv){
        BackupManager.getInstance().startDownload(backupListener,id,key,iv);
    }

    public static void setBusy(boolean busy) {
        BackupFacade.busy = busy;
    }
}
