/*
 * Holds one integer value on top of BaseRecord.
 */
package app.model.stats;

public class StatsRecordD extends BaseRecord {

    private  int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
