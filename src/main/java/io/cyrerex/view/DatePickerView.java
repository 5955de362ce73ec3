/*
 * Builds a year/month picker for a start or end date and keeps it consistent as the year wheel
 * moves. viewShow inflates the layout, records the current year and binds the static picker
 * fields. It then calls initStart or initEnd, each of which rebuilds a year list and hands it to
 * init to load both wheels. Every year scroll rebinds the statics to that view's pickers and
 * reruns the same fill, which puts the month wheel back on its first entry. The end variant lists
 * "至今" first, and picking it hides the month wheel.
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

/**
 * Builds a year/month picker view; all state is static and bound to the most recently shown view,
 * until a year scroll binds it back to the view scrolled.
 */
public class DatePickerView {

    /**
     * Upper bound of both year lists, read from the clock on each viewShow call.
     */
    private static int currentYear;
    /**
     * Exclusive lower bound: the loops stop before it, so the earliest year listed is minYear + 1.
     */
    private static int minYear;
    public static ArrayList<String> startYearList = new ArrayList<>();
    public static ArrayList<String> endYearList = new ArrayList<>();
    public static ArrayList<String> monthList = new ArrayList<>();
    public static String[] monthArray = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    private static View view;
    private static NumberPicker pickerYear, pickerMonth;
    /**
     * Year labels from the last init call; the year listener indexes it by picker value, so it
     * must match the list just loaded.
     */
    private static String[] array;
    private static int size;

    /**
     * 选择日期
     *
     * @param isEnd   true结束时间 false开始时间
     */
    public static View viewShow(Activity context, final boolean isEnd) {
        if (isEnd) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_datepicker_end, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.layout_datepicker, null);
        }
        // The year bounds are reset on every call, before initStart or initEnd reads them.
        Time time = new Time();
        time.setToNow();
        currentYear = time.year;
        minYear = 1969;

        pickerYear = (NumberPicker) view.findViewById(R.id.pickerYear);
        pickerYear.setInputEnabled(false);
        pickerMonth = (NumberPicker) view.findViewById(R.id.pickerMonth);
        pickerMonth.setInputEnabled(false);

        ((EditText) pickerYear.getChildAt(0)).setFocusable(false);
        ((EditText) pickerMonth.getChildAt(0)).setFocusable(false);

        if (isEnd) {
            initEnd();
        } else {
            initStart();
        }
        // These captured copies let the listener rebind the static fields to this view's pickers
        // after a later viewShow has replaced them.
        final NumberPicker year = pickerYear, month = pickerMonth;
        pickerYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                pickerYear = year;
                pickerMonth = month;
                if (isEnd) {
                    initEnd();
                    if (array[newVal].equals("至今")) {
                        pickerMonth.setVisibility(View.INVISIBLE);
                    } else {
                        pickerMonth.setVisibility(View.VISIBLE);
                    }
                } else {
                    initStart();
                }
            }
        });

        return view;
    }

    public static void initEnd() {
        endYearList.clear();
        // Counts down from the current year, adding "至今" only before the first entry. Index 0 then
        // means up to now and index 1 is the current year, for currentYear - minYear + 1 entries
        // in all.
        for (int i = currentYear; i > minYear; i--) {
            if (i == currentYear) {
                endYearList.add("至今");
            }
            endYearList.add(String.valueOf(i));
        }
        init(true);
    }

    public static void initStart() {
        startYearList.clear();
        for (int i = currentYear; i > minYear; i--) {
            startYearList.add(String.valueOf(i));
        }
        init(false);
    }

    /**
     * Loads the chosen list into the year wheel as indices 0 to size-1, then resets the month
     * wheel to twelve two-digit labels at index 0.
     */
    public static void init(boolean isEnd) {
        if (isEnd) {
            size = endYearList.size();
            array = endYearList.toArray(new String[size]);
        } else {
            size = startYearList.size();
            array = startYearList.toArray(new String[size]);
        }
        pickerYear.setDisplayedValues(array);
        pickerYear.setMinValue(0);
        pickerYear.setMaxValue(size - 1);

        // getValue is an index into array; on an end list, index 0 is "至今" and hides the month
        // wheel.
        if (array[pickerYear.getValue()].equals("至今")) {
            pickerMonth.setVisibility(View.INVISIBLE);
        } else {
            pickerMonth.setVisibility(View.VISIBLE);
        }

        // 月
        monthList.clear();
        for (int i = 1; i < 13; i++) {
            String s = String.valueOf(i);
            // Pads single-digit months, so 1 becomes "01" while 10 to 12 stay as they are.
            if (s.length() == 1) {
                s = "0" + s;
                monthList.add(s);
            } else {
                monthList.add(s);
            }
        }

        int sizeMonth = monthList.size();
        // This local shadows the static monthArray field, which init leaves untouched.
        String[] monthArray = monthList.toArray(new String[sizeMonth]);
        // Because the value goes to 0 here, every year change puts the month back on "01".
        pickerMonth.setValue(0);
        pickerMonth.setDisplayedValues(monthArray);
        pickerMonth.setMinValue(0);
        pickerMonth.setMaxValue(sizeMonth - 1);
    }
}
