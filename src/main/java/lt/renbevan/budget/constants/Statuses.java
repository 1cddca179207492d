/*
 * Int status codes with gaps, DELETED negative; compare exact values.
 */
package lt.renbevan.budget.constants;

public class Statuses {
    public static final int NEW = 1;
    public static final int FROM_DB = 2;
    public static final int EXPORTED = 5;
    public static final int DELETED = -1;

}
