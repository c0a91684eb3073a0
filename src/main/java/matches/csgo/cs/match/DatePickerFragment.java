/*
 * Shows a date dialog that opens on today's date and passes the picked day to its host activity as
 * a yyyy-MM-dd string.
 */
package matches.csgo.cs.match;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker dialog that hands the picked day, as yyyy-MM-dd, to its activity.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * The host activity must implement this, because onDateSet casts getActivity() to it.
     */
    public interface TheListener {
        void returnDate(String date);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Calendar months count from zero, so a pick of January arrives as month 0 and is written as
     * "01"; the day arrives one-based and is only padded.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        ((TheListener) getActivity()).returnDate(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day));
    }
}
