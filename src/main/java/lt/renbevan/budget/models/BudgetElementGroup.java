package lt.renbevan.budget.models;

/**
 * Group (folder) of budget elements; budget amounts are given per group.
 */
public class BudgetElementGroup {
    private int id;
    private String name;

    public BudgetElementGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
