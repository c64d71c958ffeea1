package app.call.model;

/**
 * Asks the server for the points earned by time spent online; the result carries the points
 * earned now and the total.
 */
public class BonusPointsIq extends IqPacket {

    private int earnedPoints;
    private int totalPoints;

    public int getEarnedPoints() {
        return earnedPoints;
    }

    public void setEarnedPoints(int earnedPoints) {
        this.earnedPoints = earnedPoints;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    @Override
    public String getChildElementXml() {
        if (getType() == PacketType.RESULT) {
            return "<query xmlns=\"reeng:iq:bonus\"><earned>" + earnedPoints + "</earned><total>"
                    + totalPoints + "</total></query>";
        }
        return "<query xmlns=\"reeng:iq:bonus\"/>";
    }
}
