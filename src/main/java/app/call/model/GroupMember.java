package app.call.model;

/**
 * A member of a group as the server lists it: the number and the name the member uses there.
 */
public class GroupMember {

    private String number;
    private String alias;

    public GroupMember() {
    }

    public GroupMember(String number, String alias) {
        this.number = number;
        this.alias = alias;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
