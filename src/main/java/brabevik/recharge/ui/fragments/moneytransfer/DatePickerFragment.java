/*
 * Shows a platform date dialog that opens on the current date and, when a date is chosen, writes
 * it into the EditText passed to the constructor.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker that writes the chosen date into the given field as yyyy-MM-dd.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private final EditText txtDate;

    public DatePickerFragment(EditText txtDate) {
        this.txtDate = txtDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar.getInstance uses the default time zone, so the dialog opens on the device's
        // local date.
        Calendar calendar = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months run from 0 to 11, hence month + 1: a day in the third month arrives
        // with month 2 and is written with "03". Locale.US keeps the digits ASCII whatever the
        // device locale is.
        txtDate.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
    }
}
