package app.feed.model;

import java.io.Serializable;

/**
 * One virtual (AVNO) number offered by the server: the number, its price text and the alert
 * text that comes with it ("virtualNumber", "price", "alert" in the search/suggestion lists).
 */
public class AvnoNumberItem implements Serializable {
    private final String number;
    private final String price;
    private final String alert;

    public AvnoNumberItem(String number, String price, String alert) {
        this.number = number;
        this.price = price;
        this.alert = alert;
    }

    public String getNumber() {
        return number;
    }

    /**
     * The number as registered for the account; same as getNumber.
     */
    public String getVirtualNumber() {
        return number;
    }

    public String getPrice() {
        return price;
    }

    public String getAlert() {
        return alert;
    }

    @Override
    public String toString() {
        return "{" +
                "number='" + number + '\'' +
                ", price='" + price + '\'' +
                ", alert='" + alert + '\'' +
                '}';
    }
}
