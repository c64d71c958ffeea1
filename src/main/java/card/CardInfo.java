/*
 * Holds six optional text fields of a card, label, title, subtitle, image URL, link and
 * description, each read and written through a plain getter and setter with no checks.
 */
package card;

public class CardInfo{
    private String label;
    private String title;
    private String subtitle;
    private String imageUrl;
    private String link;
    private String description;

    /**
     * Every field starts null until its setter runs.
     */
    public CardInfo(){

    }
    public String getImageUrl() {
        return imageUrl;
    }
    public String getLink() {
        return link;
    }
    public String getSubtitle(){return subtitle;}
    public String getDescription(){return description;}
    public String getTitle() {
        return title;
    }
    public String getLabel() {
        return label;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setLabel(String label) {
        this.label = label;
    }
}
