/*
 * Gson-mapped pair read from the JSON keys "desc" and "name". With no setters or constructor, only
 * Gson's reflection fills the fields.
 */
package com.jalrolix.mocha.database.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NameDescription implements Serializable {
    @SerializedName("desc") private String desc;
    @SerializedName("name") private String name;

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }
}
