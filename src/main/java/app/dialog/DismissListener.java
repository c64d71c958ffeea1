/*
 * Parameterless callback that TransferBankPlusDialog invokes after it dismisses itself.
 */
package app.dialog;

public interface DismissListener {
    void onDismiss();
}
