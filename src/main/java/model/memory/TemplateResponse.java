/*
 * Wraps a template response: a song plus a list of templates, each read as a Page from the
 * "templateCollection" key, both exposed through getters.
 */
package model.memory;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TemplateResponse implements Serializable {

    @SerializedName("song")
    private Song song;

    @SerializedName("templateCollection")
    private ArrayList<Page> templates;

    public ArrayList<Page> getTemplates() {
        return templates;
    }

    public Song getSong() {
        return song;
    }
}
