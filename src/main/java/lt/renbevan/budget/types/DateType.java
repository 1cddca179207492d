package lt.renbevan.budget.types;

/**
 * Date precision: year and month, or year, month and day
 */
public enum DateType {
    /**
     * Used where a date has no day component.
     */
    YearMonth,
    YearMonthDay
}
