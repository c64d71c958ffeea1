/*
 * Gson-mapped data-package listing. The top level holds a code, a description, an extra label and
 * a list of titled groups. Each group holds packages with a name, descriptions, a type, SMS
 * command and codes, a button label and a URL. Fields are filled from the JSON keys named in
 * SerializedName and are read only through getters. Every class implements Serializable, so
 * instances can be written with Java serialization.
 */
package data.packages;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DataPackagesResponse implements Serializable {
    /**
     * code and desc have no getters and appear only in toString.
     */
    @SerializedName("code")
    private String code;
    @SerializedName("desc")
    private String desc;
    @SerializedName("label_extend")
    private String labelExtend;
    /**
     * Stays null when the JSON has no "result" key, and getResult returns it unchanged.
     */
    @SerializedName("result")
    private ArrayList<ListDataPackages> result;

    public String getLabelExtend() {
        return labelExtend;
    }

    public ArrayList<ListDataPackages> getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "DataPackagesResponse{" +
                "code='" + code + '\'' +
                ", desc='" + desc + '\'' +
                ", labelExtend='" + labelExtend + '\'' +
                ", result=" + result +
                '}';
    }

    /**
     * One titled group of packages. Its list can also be null when "list_package" is missing.
     */
    public static class ListDataPackages implements Serializable {
        @SerializedName("title")
        private String title;
        @SerializedName("list_package")
        private ArrayList<DataPackageInfo> listPackages;

        public ArrayList<DataPackageInfo> getListPackages() {
            return listPackages;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return "ListDataPackages{" +
                    "title='" + title + '\'' +
                    ", listPackages=" + listPackages +
                    '}';
        }
    }

    public static class DataPackageInfo implements Serializable {
        /**
         * Read from the "id" key but exposed only through toString.
         */
        @SerializedName("id")
        private int packageId;
        @SerializedName("name")
        private String name;
        @SerializedName("type")
        private int type;
        @SerializedName("short_desc")
        private String shortDesc;
        @SerializedName("desc")
        private String desc;
        @SerializedName("sms_command")
        private String smsCommand;
        @SerializedName("sms_codes")
        private String smsCodes;
        @SerializedName("label_button")
        private String labelButton;
        @SerializedName("url")
        private String url;

        /**
         * Replaces a missing desc with an empty string and keeps it, so later calls and toString
         * also show it as empty.
         */
        public String getDesc() {
            if( desc == null) desc ="";
            return desc;
        }

        public String getLabelButton() {
            return labelButton;
        }

        public String getName() {
            return name;
        }

        public String getShortDesc() {
            return shortDesc;
        }

        public String getSmsCodes() {
            return smsCodes;
        }

        public String getSmsCommand() {
            return smsCommand;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        /**
         * True only for types 1 and 2. Any other value counts as inactive, including 0 when "type"
         * is absent.
         */
        public boolean isActive() {
            return type == 1 || type ==2;
        }

        @Override
        public String toString() {
            return "DataPackageInfo{" +
                    "id=" + packageId +
                    ", name='" + name + '\'' +
                    ", type=" + type +
                    ", shortDesc='" + shortDesc + '\'' +
                    ", desc='" + desc + '\'' +
                    ", smsCommand='" + smsCommand + '\'' +
                    ", smsCodes='" + smsCodes + '\'' +
                    ", labelButton='" + labelButton + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
