/*
 * Holds one budgeted amount for an element group, optionally tied to a budget object and a budget
 * date; all fields are plain mutable values with getters and setters.
 */
package lt.renbevan.budget.models;

public class BudgetAmount {
    private String budgetObjectId;
    private String budgetDate;
    private int elementGroupId;
    private double amount;

    /**
     * ObjectParser fills all four fields from each Periods/Amounts entry, taking budgetDate from
     * the period's PerNo string.
     */
    public BudgetAmount(String budgetObjectId, String budgetDate, int elementGroupId, double amount) {
        this.budgetObjectId = budgetObjectId;
        this.budgetDate = budgetDate;
        this.elementGroupId = elementGroupId;
        this.amount = amount;
    }

    /**
     * The short form leaves budgetObjectId and budgetDate null, so callers must set them before
     * relying on them.
     */
    public BudgetAmount(int elementGroupId, double amount) {
        this.elementGroupId = elementGroupId;
        this.amount = amount;
    }

    public String getBudgetObjectId() {
        return budgetObjectId;
    }

    public void setBudgetObjectId(String budgetObjectId) {
        this.budgetObjectId = budgetObjectId;
    }

    public String getBudgetDate() {
        return budgetDate;
    }

    public void setBudgetDate(String budgetDate) {
        this.budgetDate = budgetDate;
    }

    public int getElementGroupId() {
        return elementGroupId;
    }

    public void setElementGroupId(int elementGroupId) {
        this.elementGroupId = elementGroupId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
