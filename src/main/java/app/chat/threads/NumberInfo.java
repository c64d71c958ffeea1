/*
 * Plain mutable record for one number entry. Each setter just replaces its field and each getter
 * returns it unchanged, with no checks.
 */
package app.chat.threads;

public class NumberInfo {
    private String number;
    /**
     * Starts as an empty string while the other fields start null, so getPrice before setPrice
     * returns "" rather than null.
     */
    private String price = "";
    private String note;
    private String label;
    private String subtitle;
    private String extra;

    public String getNumber() {
        return number;
    }

    public String getPrice() {
        return price;
    }

    public String getNote() {
        return note;
    }

    public String getLabel() {
        return label;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
