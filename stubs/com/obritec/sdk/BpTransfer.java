// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk;

import java.text.NumberFormat;
import java.util.Locale;

/** A transfer or gift order handed to the SDK. */
public class BpTransfer {
    private String orderId;
    private long price;
    private String content;

    public BpTransfer(String orderId, long price, String content) {
        this.orderId = orderId;
        this.price = price;
        this.content = content;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPrice() {
        return price;
    }

    public String getContent() {
        return content;
    }

    public String getFormattedAmount() {
        return NumberFormat.getInstance(new Locale("vi", "VN")).format(price) + " đ";
    }
}
