package app.store;

import com.obritec.sdk.BpProduct;
import com.obritec.sdk.BpTransfer;
import com.obritec.sdk.model.server.res.Merchant;

/**
 * Holds the state of the current payment session: the merchant, the product or transfer being
 * paid and the login session. Cleared by setting null.
 */
public final class MerchantStore {
    private static Merchant merchant;
    private static BpProduct product;
    private static BpTransfer transfer;
    private static String session;

    private MerchantStore() {
    }

    public static Merchant getMerchant() {
        return merchant;
    }

    public static void setMerchant(Merchant value) {
        merchant = value;
    }

    /** The merchant service being paid; its serviceCode goes with each payment. */
    public static Merchant getService() {
        return merchant;
    }

    public static BpProduct getProduct() {
        return product;
    }

    public static void setProduct(BpProduct value) {
        product = value;
    }

    public static BpTransfer getTransfer() {
        return transfer;
    }

    public static void setTransfer(BpTransfer value) {
        transfer = value;
    }

    public static String getSession() {
        return session;
    }

    public static void setSession(String value) {
        session = value;
    }
}
