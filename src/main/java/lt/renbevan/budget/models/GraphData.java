/*
 * Carries one row of chart data: an element name and a group name with the spent and budgeted
 * amounts; a mutable holder with no logic of its own.
 */
package lt.renbevan.budget.models;

public class GraphData {
    private String elementName;
    private String groupName;
    /**
     * Spent and budget amounts are independent doubles; nothing here compares them or keeps either
     * non-negative.
     */
    private double spentAmount;
    private double budgetAmount;

    /**
     * There is no no-arg constructor, so every instance starts with both names and both amounts
     * given.
     */
    public GraphData(String elementName, String groupName, double spentAmount, double budgetAmount) {
        this.elementName = elementName;
        this.groupName = groupName;
        this.spentAmount = spentAmount;
        this.budgetAmount = budgetAmount;
    }

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public double getSpentAmount() {
        return spentAmount;
    }

    public void setSpentAmount(double spentAmount) {
        this.spentAmount = spentAmount;
    }

    public double getBudgetAmount() {
        return budgetAmount;
    }

    public void setBudgetAmount(double budgetAmount) {
        this.budgetAmount = budgetAmount;
    }
}
