/*
 * Name and value pair carrying an id. It is built empty or from a name and value; the two-argument
 * constructor leaves id at 0 until setId is called.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;

public class NamedPair implements Serializable {
    private long id;
    private String name;
    private String value;

    public NamedPair() {
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public NamedPair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
