/*
 * Gson model that maps the "grouped" key of a search response onto a Grouped object, which
 * declares no fields.
 */
package com.jalrolix.mocha.restful;

import com.google.gson.annotations.SerializedName;

public class ResfulSearchQueryObj {
    @SerializedName("grouped")
    private Grouped grouped;

    public ResfulSearchQueryObj.Grouped getGrouped() {
        return null;
    }

    public class Grouped {

    }
}
