package lt.renbevan.budget.models;

/**
 * Budget element a purchase amount is assigned to, within an element group. The icon is kept as
 * a content URI string; displayable marks whether the element dialog may offer it.
 */
public class BudgetElement {
    private int id;
    private String name;
    private int groupId;
    private String uriString;
    private boolean displayable = true;

    public BudgetElement(int id, String name, int groupId) {
        this.id = id;
        this.name = name;
        this.groupId = groupId;
    }

    public BudgetElement(int id, String name, int groupId, String uriString) {
        this(id, name, groupId);
        this.uriString = uriString;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getUriString() {
        return uriString;
    }

    public void setUriString(String uriString) {
        this.uriString = uriString;
    }

    public boolean isDisplayable() {
        return displayable;
    }

    public void setDisplayable(boolean displayable) {
        this.displayable = displayable;
    }
}
