/*
 * Defines one int section code, CORE, with negative value -1.
 */
package lt.renbevan.budget.constants;

public class SectionConstants {
    public static final int CORE = -1;
}
