/*
 * Inflates a single-wheel year picker with typed input turned off, listing years from the current
 * one down to 1970, newest first.
 */
package io.cyrerex.view;

import android.app.Activity;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import io.cyrerex.R;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

public class YearPickerView {
    private static int currentYear;
    private static int minYear;
    /**
     * Shared across calls and cleared each time, so it holds only the list for the latest view.
     */
    public static ArrayList<String> yearList = new ArrayList<>();

    /**
     * 选择年份
     */
    public static View showYearPickerView(Activity context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_yearpicker, null);
        NumberPicker pickerYear = (NumberPicker) view.findViewById(R.id.pickerYear);

        Time time = new Time();
        time.setToNow();
        currentYear = time.year;
        minYear = 1969;

        pickerYear.setInputEnabled(false);
        ((EditText) pickerYear.getChildAt(0)).setFocusable(false);
        yearList.clear();
        for (int i = currentYear; i > minYear; i--) {
            yearList.add(String.valueOf(i));
        }

        int size = yearList.size();
        String[] yearArray = yearList.toArray(new String[size]);
        // Value 0 selects the first label, the current year.
        pickerYear.setValue(0);
        pickerYear.setDisplayedValues(yearArray);
        pickerYear.setMinValue(0);
        pickerYear.setMaxValue(size - 1);
        return view;
    }


}
