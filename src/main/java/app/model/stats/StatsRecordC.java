/*
 * Holds two integer values on top of BaseRecord, each with a plain getter and setter.
 */
package app.model.stats;

public class StatsRecordC extends BaseRecord {

    private int valueA;
    private int valueB;

    public int getValueA() {
        return valueA;
    }

    public int getValueB() {
        return valueB;
    }

    public void setValueA(int valueA) {
        this.valueA = valueA;
    }

    public void setValueB(int valueB) {
        this.valueB = valueB;
    }
}
