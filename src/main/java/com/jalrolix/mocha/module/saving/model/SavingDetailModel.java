/*
 * Holds a saving detail response parsed by Gson: call-out, SMS-out and total savings, each as text
 * and as a long value, plus date groups of detail items. Strings default to empty and numbers to
 * zero, so keys missing from the JSON read as those values. The list getters create an empty list
 * when none was parsed. convert2Statistics copies the totals into a
 * SavingStatisticsModel.Statistics for code built around that type.
 */
package com.jalrolix.mocha.module.saving.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SavingDetailModel {
    @SerializedName("total_saving")
    private String totalSaving = "";

    @SerializedName("callout_saving")
    private String callOutSaving = "";
    @SerializedName("smsout_saving")
    private String smsOutSaving = "";
    @SerializedName("range_date")
    private String rangeDate = "";
    /**
     * Parsed from its own key, separate from the text in total_saving, and the two are never
     * checked against each other.
     */
    @SerializedName("total_saving_int")
    private long totalSavingInt = 0;
    @SerializedName("smsout_saving_int")
    private long smsOutSavingInt = 0;
    @SerializedName("callout_saving_int")
    private long callOutSavingInt = 0;

    @SerializedName("saving_details")
    private List<SavingDetailGroup> listDetails;

    public String getCallOutSaving() {
        return callOutSaving;
    }

    public long getCallOutSavingInt() {
        return callOutSavingInt;
    }

    /**
     * Creates and keeps an empty list when Gson parsed none, so callers can iterate without a null
     * check, and later calls return that same list.
     */
    public List<SavingDetailGroup> getListDetails() {
        if (listDetails == null) listDetails = new ArrayList<>();
        return listDetails;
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


    public void setCallOutSaving(String callOutSaving) {
        this.callOutSaving = callOutSaving;
    }

    public void setCallOutSavingInt(long callOutSavingInt) {
        this.callOutSavingInt = callOutSavingInt;
    }

    public void setListDetails(List<SavingDetailGroup> listDetails) {
        this.listDetails = listDetails;
    }

    public void setRangeDate(String rangeDate) {
        this.rangeDate = rangeDate;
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

    public static class SavingDetailGroup {
        @SerializedName("date")
        private String date = "";
        @SerializedName("details")
        private List<SavingDetailItem> details;
        /**
         * Has no SerializedName and changes only through setSelected here, starting false unless
         * set.
         */
        boolean selected;

        public String getDate() {
            return date;
        }

        /**
         * Lazily creates an empty list in the same way as getListDetails.
         */
        public List<SavingDetailItem> getDetails() {
            if (details == null) details = new ArrayList<>();
            return details;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public static class SavingDetailItem {

        @SerializedName("price")
        private String price = "";
        @SerializedName("time_detail")
        private String timeDetail = "";
        @SerializedName("duration")
        private String duration = "";
        @SerializedName("toUser")
        private String toUser = "";
        @SerializedName("icon")
        private String icon = "";

        public String getDuration() {
            return duration;
        }

        public String getIcon() {
            return icon;
        }

        public String getPrice() {
            return price;
        }

        public String getTimeDetail() {
            return timeDetail;
        }

        public String getToUser() {
            return toUser;
        }
    }


    /**
     * Returns a new Statistics on every call. For a null model it keeps its defaults: empty
     * strings, zero values and fromServer false. A model with totalSavingInt 500 yields
     * totalSavingInt 500 and fromServer true. label and count are not copied.
     */
    public static SavingStatisticsModel.Statistics convert2Statistics(SavingDetailModel model) {
      SavingStatisticsModel.Statistics statistics =  new SavingStatisticsModel.Statistics();
        if (model != null) {
            statistics.setTotalSavingInt(model.getTotalSavingInt());
            statistics.setSmsOutSavingInt(model.getSmsOutSavingInt());
            statistics.setCallOutSavingInt(model.getCallOutSavingInt());
            statistics.setTotalSaving(model.getTotalSaving());
            statistics.setSmsOutSaving(model.getSmsOutSaving());
            statistics.setCallOutSaving(model.getCallOutSaving());
            statistics.setRangeDate(model.getRangeDate());
            statistics.setFromServer(true);
        }
        return statistics;
    }
}
