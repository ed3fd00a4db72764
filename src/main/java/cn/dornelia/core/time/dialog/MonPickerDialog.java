/*
 * Year-and-month picker built on DatePickerDialog; it hides the platform picker's day field after
 * construction.
 */
package cn.dornelia.core.time.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * A DatePickerDialog that picks a year and a month only: the day spinner is hidden. Meant for a
 * spinner-mode theme such as AlertDialog.THEME_HOLO_LIGHT; the listener still gets a day, the one
 * given here.
 */
public class MonPickerDialog extends DatePickerDialog {

    public MonPickerDialog(Context context, int theme, OnDateSetListener listener,
                           int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, listener, year, monthOfYear, dayOfMonth);
        // The day field's id is looked up by name among the platform's resources. A missing id or
        // view, as in the calendar-mode picker, leaves the dialog unchanged.
        final int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
        final View day = getDatePicker().findViewById(dayId);
        if (day != null) {
            day.setVisibility(View.GONE);
        }
    }
}
