package lt.renbevan.budget.dialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import java.util.Calendar;

/**
 * Date picker dialogs with a reduced set of fields.
 */
public class CustomDatePickerDialog {

    /**
     * Shows a spinner date picker for the current month with the day field hidden; the listener
     * gets the chosen year and month.
     */
    public void showYearMonthDatePicker(Context context, DatePickerDialog.OnDateSetListener listener) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog,
                listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        View dayField = datePickerDialog.getDatePicker()
                .findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
        if (dayField != null) {
            dayField.setVisibility(View.GONE);
        }
        datePickerDialog.show();
    }
}
