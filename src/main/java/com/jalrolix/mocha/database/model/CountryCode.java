package com.jalrolix.mocha.database.model;

import java.io.Serializable;

/**
 * A country the user can pick for a phone number: its region code (VN), dialling code (+84) and
 * name, read from one entry of the country_codes array written as "VN;84;Viet Nam".
 */
public class CountryCode implements Serializable {

    private final String regionCode;
    private final String dialCode;
    private final String name;
    private boolean selected;

    public CountryCode(String entry) {
        String[] parts = entry == null ? new String[0] : entry.split(";", 3);
        this.regionCode = parts.length > 0 ? parts[0].trim().toUpperCase() : "";
        this.dialCode = parts.length > 1 ? parts[1].trim() : "";
        this.name = parts.length > 2 ? parts[2].trim() : regionCode;
    }

    /** A code with its display name and no dialling code, e.g. a translation language ("vi"). */
    public CountryCode(String code, String name) {
        this.regionCode = code == null ? "" : code;
        this.dialCode = "";
        this.name = name;
    }

    /** The code as a language code, for entries built from a code and a name. */
    public String getLanguage() {
        return regionCode;
    }

    public String getRegionCode() {
        return regionCode;
    }

    /** The region code, which tells countries apart (several share a dialling code). */
    public String getCode() {
        return regionCode;
    }

    /** The dialling code with its plus sign, e.g. "+84". */
    public String getCountryCode() {
        return "+" + dialCode;
    }

    public String getName() {
        return name;
    }

    /** The name with the dialling code, as shown in pickers: "Viet Nam (+84)". */
    public String getCountryName() {
        return toString();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return name + " (" + getCountryCode() + ")";
    }
}
