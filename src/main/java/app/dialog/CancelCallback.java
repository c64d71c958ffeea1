/*
 * Generic one-argument result callback; SyncingDialog and TransferBankPlusDialog call it with
 * null.
 */
package app.dialog;

public interface CancelCallback<T> {
    void onResult(T arg);
}
