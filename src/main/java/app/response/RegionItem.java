/*
 * Plain holder for a usage range: total, used, a label and start and end times, all set through
 * setters. getName returns the label for spinner rows. No relation between used and total, or
 * between startTime and endTime, is enforced.
 */
package app.response;

import java.io.Serializable;

public class RegionItem implements Serializable {
    private long total;
    private long used;
    private String label;
    private long startTime;
    private long endTime;

    public long getTotal() {
        return total;
    }

    public long getUsed() {
        return used;
    }

    public String getLabel() {
        return label;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The text a spinner row shows; same as the label.
     */
    public String getName() {
        return label;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
