/*
 * Holds four integer statistics, statB through statE, on top of BaseRecord; each has a getter, and
 * the four setters write them.
 */
package app.model.stats;

public class StatsRecordB extends BaseRecord {

    private int statB;
    private int statC;
    private int statD;
    private int statE;

    public int getStatB() {
        return statB;
    }
    public int getStatC() {
        return statC;
    }
    public int getStatD() {
        return statD;
    }
    public int getStatE() {
        return statE;
    }
    public void setStatA(int value) {
        this.statB = value;
    }

    public void setStatB(int value) {
        this.statC = value;
    }

    public void setStatC(int value) {
        this.statD = value;
    }

    public void setStatD(int value) {
        this.statE = value;
    }
}
