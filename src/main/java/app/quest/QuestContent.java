/*
 * Holds one response option mapped by Gson, with an id, its text and a numeric stat that setStat
 * can change after loading. Like Quest, it compares by id only.
 */
package app.quest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuestContent implements Serializable {

    @SerializedName("id")
    @Expose
    private String itemId;
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("stat")
    @Expose
    private long stat;

    public String getContent() {
        return content;
    }

    public String getId() {
        return itemId;
    }

    public long getStat() {
        return stat;
    }

    public void setStat(long stat) {
        this.stat = stat;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        // An option without an id equals only itself.
        if (itemId == null || itemId.isEmpty()) return false;
        QuestContent content = (QuestContent) obj;
        return itemId.equals(content.itemId);
    }
}
