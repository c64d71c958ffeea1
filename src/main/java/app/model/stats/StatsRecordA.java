/*
 * Holds three integer statistics on top of BaseRecord, each read through its own getter and
 * written through the setters shown here.
 */
package app.model.stats;

public class StatsRecordA extends BaseRecord {

    private int statA;
    private int statB;
    private int statC;

    public int getStatB() {
        return statB;
    }
    public int getStatC() {
        return statC;
    }
    public int getStatA() {
        return statA;
    }

    public void setStatA(int value) {
        this.statB = value;
    }

    public void setStatB(int value) {
        this.statC = value;
    }

    public void setStatC(int value) {
        this.statA = value;
    }
}
