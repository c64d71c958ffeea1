/*
 * Holds one question mapped by Gson: its text, a heart cost, an index and its list of response
 * options. It is Serializable so it can be passed as a whole. Each exposed field reads the JSON
 * key named in its annotation, and equality compares ids only.
 */
package app.quest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Quest implements Serializable {

    @SerializedName("id")
    @Expose
    private String questId;
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("useHeart")
    @Expose
    private int useHeart;
    /**
     * Read from the JSON key questInx and can later be overwritten through setQuestIndex.
     */
    @SerializedName("questInx")
    @Expose
    private int questIndex;
    /**
     * Stays null when the JSON has no listResponse key.
     */
    @SerializedName("listResponse")
    @Expose
    private List<QuestContent> responses = null;

    public int getUseHeart() {
        return useHeart;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return questId;
    }

    public List<QuestContent> getResponses() {
        return responses;
    }

    public int getQuestIndex() {
        return questIndex;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        // An instance with a null or empty id equals only itself, so two quests without ids never
        // compare equal, even with the same content.
        if (questId == null || questId.isEmpty()) return false;
        Quest quest = (Quest) obj;
        return questId.equals(quest.questId);
    }

    public void setQuestIndex(int questIndex) {
        this.questIndex = questIndex;
    }
}
