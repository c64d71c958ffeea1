/*
 * Serves both as the Gson form of the saving statistics response and as one row of the statistics
 * list, where type tells a PROMOTION row from a SAVING row. A response carries a short total text,
 * a Statistics block of call-out, SMS-out and total savings, and a promotion list, and the
 * fragment copies parts of it into separate row objects. Statistics also feeds a chart through
 * getTotal, getTotalText and getOtherSavingInt, and tracks whether that chart has played its
 * animation.
 */
package com.jalrolix.mocha.module.saving.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SavingStatisticsModel {
    @SerializedName("total_saving_shortcut")
    private String totalSavingShortcut;
    @SerializedName("saving_statistics")
    private Statistics savingStatistics;
    @SerializedName("promotion")
    private List<Promotion> promotion;

    @SerializedName("dialog_info")
    private DialogInfo dialogInfo;

    /**
     * Has no SerializedName, and the fragment sets it on each row it builds.
     */
    private SavingType type;

    public DialogInfo getDialogInfo() {
        return null;
    }

    /**
     * Creates an empty list when Gson parsed none, so isEmpty checks cannot hit null.
     */
    public List<Promotion> getPromotion() {
        if (promotion == null) promotion = new ArrayList<>();
        return promotion;
    }

    public Statistics getSavingStatistics() {
        return savingStatistics;
    }

    public String getTotalSavingShortcut() {
        return totalSavingShortcut;
    }

    public SavingType getType() {
        return type;
    }

    public void setDialogInfo(DialogInfo dialogInfo) {}

    public void setPromotion(List<Promotion> promotion) {
        this.promotion = promotion;
    }

    public void setSavingStatistics(Statistics savingStatistics) {
        this.savingStatistics = savingStatistics;
    }

    public void setTotalSavingShortcut(String totalSavingShortcut) {
        this.totalSavingShortcut = totalSavingShortcut;
    }

    public void setType(SavingType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "" +
                "{dialogInfo=" + null +
                ", savingStatistics=" + savingStatistics +
                ", promotion=" + promotion +
                ", totalSavingShortcut=" + totalSavingShortcut +
                ", type=" + type +
                '}';
    }

    /**
     * VALUE gives each type a fixed number, 1 for PROMOTION and 2 for SAVING, that does not depend
     * on declaration order.
     */
    public enum SavingType {
        PROMOTION(1),
        SAVING(2);
        public final int VALUE;

        SavingType(int value) {
            this.VALUE = value;
        }
    }

    /**
     * One promotion entry with a description, an icon, and a deeplink label and URL, all empty
     * strings when absent.
     */
    public static class Promotion {

        @SerializedName("deeplink_url")
        private String deeplinkUrl = "";
        @SerializedName("deeplink_label")
        private String deeplinkLabel = "";
        @SerializedName("desc")
        private String description = "";
        @SerializedName("icon")
        private String icon = "";

        public String getDeeplinkLabel() {
            return deeplinkLabel;
        }

        public String getDeeplinkUrl() {
            return deeplinkUrl;
        }

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }

        @Override
        public String toString() {
            return "" +
                    "{deeplinkUrl='" + deeplinkUrl + '\'' +
                    ", deeplinkLabel='" + deeplinkLabel + '\'' +
                    ", desc='" + description + '\'' +
                    ", imageUrl='" + icon + '\'' +
                    '}';
        }
    }

    public static class DialogInfo {
    }

    public static class Statistics {

        @SerializedName("callout_saving")
        private String callOutSaving = "";
        @SerializedName("smsout_saving")
        private String smsOutSaving = "";

        /**
         * label and count carry no SerializedName, and neither convert2Statistics nor the fragment
         * sets them, so they keep their defaults unless the JSON uses those exact field names.
         */
        private String label = "";

        @SerializedName("total_saving")
        private String totalSaving = "";
        @SerializedName("range_date")
        private String rangeDate = "";
        @SerializedName("total_saving_int")
        private long totalSavingInt = 0;
        @SerializedName("smsout_saving_int")
        private long smsOutSavingInt = 0;
        @SerializedName("callout_saving_int")
        private long callOutSavingInt = 0;

        private long count = 0;

        /**
         * Set to true by the fragment and by convert2Statistics before the data is shown.
         */
        private boolean fromServer;

        /**
         * transient keeps Gson from reading or writing it, so each parsed object starts at true
         * through the field initializer.
         */
        private transient boolean animate = true;

        public String getCallOutSaving() {
            return callOutSaving;
        }

        public long getCallOutSavingInt() {
            return callOutSavingInt;
        }

        public String getLabel() {
            return label;
        }

        public long getCount() {
            return count;
        }

        public String getRangeDate() {
            return rangeDate;
        }

        public String getSmsOutSaving() {
            return smsOutSaving;
        }

        public long getSmsOutSavingInt() {
            return smsOutSavingInt;
        }

        public String getTotalSaving() {
            return totalSaving;
        }

        public long getTotalSavingInt() {
            return totalSavingInt;
        }

        public boolean isFromServer() {
            return fromServer;
        }

        /** The total saving as a number, for the chart. */
        public long getTotal() {
            return totalSavingInt;
        }

        /** The total saving as the server formats it, for the chart's center. */
        public String getTotalText() {
            return totalSaving;
        }

        /** The part of the total saved otherwise than by call-out and sms-out, never negative. */
        public long getOtherSavingInt() {
            // With total 500, call-out 300 and SMS 150 this gives 50. With total 100, call-out 80
            // and SMS 40 the difference is -20, so the result is 0.
            return Math.max(0, totalSavingInt - callOutSavingInt - smsOutSavingInt);
        }

        /** True until the chart has played its entry animation for these values. */
        public boolean shouldAnimate() {
            return animate;
        }

        public void setAnimate(boolean animate) {
            this.animate = animate;
        }

        public void setCallOutSaving(String callOutSaving) {
            this.callOutSaving = callOutSaving;
        }

        public void setCallOutSavingInt(long callOutSavingInt) {
            this.callOutSavingInt = callOutSavingInt;
        }

        public void setRangeDate(String rangeDate) {
            this.rangeDate = rangeDate;
        }

        public void setFromServer(boolean fromServer) {
            this.fromServer = fromServer;
        }

        public void setSmsOutSaving(String smsOutSaving) {
            this.smsOutSaving = smsOutSaving;
        }

        public void setSmsOutSavingInt(long smsOutSavingInt) {
            this.smsOutSavingInt = smsOutSavingInt;
        }

        public void setTotalSaving(String totalSaving) {
            this.totalSaving = totalSaving;
        }

        public void setTotalSavingInt(long totalSavingInt) {
            this.totalSavingInt = totalSavingInt;
        }

        @Override
        public String toString() {
            // Only the four text fields appear, leaving out the long values, label, count and both
            // flags.
            return "" +
                    "{" +
                    "callOutSaving='" + callOutSaving + '\'' +
                    ", smsOutSaving='" + smsOutSaving + '\'' +
                    ", totalSaving='" + totalSaving + '\'' +
                    ", rangeDate='" + rangeDate + '\'' +
                    '}';
        }
    }
}
