/*
 * A plain mutable holder. Name and number start null and the flag false, and all three are set
 * only through the setters after the no-argument constructor.
 */
package com.jalrolix.mocha.module.security.model;

import java.io.Serializable;

/** A phone number in a security list (whitelist, blacklist, spam), selectable in edit mode. */
public class PhoneNumberModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String phoneNumber;
    /**
     * Unlike the name and number, this UI flag is not transient, so it travels with the object
     * when serialized.
     */
    private boolean selected;

    public PhoneNumberModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
