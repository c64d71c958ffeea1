// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk;

import java.text.NumberFormat;
import java.util.Locale;

/** A product a merchant sells through the SDK. */
public class BpProduct {
    private String orderId;
    private String name;
    private String content;
    private long price;

    public BpProduct(String orderId, String name, String content, long price) {
        this.orderId = orderId;
        this.name = name;
        this.content = content;
        this.price = price;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public long getPrice() {
        return price;
    }

    public String getFormattedPrice() {
        return NumberFormat.getInstance(new Locale("vi", "VN")).format(price) + " đ";
    }
}
