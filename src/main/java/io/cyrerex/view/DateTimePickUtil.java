/*
 * Shows a bottom dialog for picking a date and a time in five-minute steps, and writes the result
 * into a text view unless it is in the past. dateTimePicKDialog inflates both pickers and calls
 * init, which hides one date spinner by child index and remaps the minute spinner to twelve
 * labels. On confirm it reads the pickers and formats the text. It then compares the pick with the
 * App date fields and with the hour and minute captured in init, showing a toast instead of
 * setting the text when the pick is earlier.
 */
package io.cyrerex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import io.cyrerex.R;
import io.cyrerex.activity.App;
import io.cyrerex.library.utils.TimeUtils;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateTimePickUtil {

	Calendar calendar;
	private String dateTime;
	private Activity activity;
	private AlertDialog dialog;
	private DatePicker datePicker;
	private TimePicker timePicker;

	/**
	 * Clock hour and minute when init ran; the same-day check uses these, not the time of
	 * confirmation.
	 */
	private int currentHour, currentMinute;

	public DateTimePickUtil(Activity activity) {
		this.activity = activity;

	}

	public void init(DatePicker datePicker, TimePicker timePicker) {
		calendar = Calendar.getInstance();
		currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		currentMinute = calendar.get(Calendar.MINUTE);
		// Stays 0 if the SDK string does not parse, which falls into the below-11 branch.
		int SDKVersion = 0;
		try {
			SDKVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		datePicker.setCalendarViewShown(false);
		datePicker.setMinDate(TimeUtils.toDateTamp("1969年01月01日"));
		if (datePicker != null) {
			// Spinners are reached by child position, so this depends on the platform DatePicker
			// layout for each SDK range; versions 11 to 14 hide nothing.
			if (SDKVersion < 11) {
				ViewGroup group = (ViewGroup) datePicker.getChildAt(0);
				group.getChildAt(1).setVisibility(View.GONE);
			} else if (SDKVersion > 14) {
				ViewGroup parent = (ViewGroup) datePicker.getChildAt(0);
				ViewGroup mContainer = (ViewGroup) parent.getChildAt(0);
				View mDaySpinner = mContainer.getChildAt(0);
				mDaySpinner.setVisibility(View.GONE);
			}
		}
		timePicker.setIs24HourView(false);

		// Once the minute spinner is remapped below, minute value 1 is shown as minuts[1], "05".
		timePicker.setCurrentHour(0);
		timePicker.setCurrentMinute(1);
		setNumberPickerTextSize(timePicker);
	}

	/**
	 * Minute labels in five-minute steps; the minute spinner value is an index into this array, 0
	 * to 11.
	 */
	private String[] minuts = { "00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55" };

	public AlertDialog dateTimePicKDialog(final HantiTextView inputDate) {
		LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.picker_date_time, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datePicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timePicker);
		init(datePicker, timePicker);
		timePicker.setIs24HourView(true);

		// Only the negative button, labelled 确定, acts on the pick; the positive one, labelled 取消,
		// has an empty listener.
		dialog = new AlertDialog.Builder(activity).setView(dateTimeLayout).setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				int year = datePicker.getYear();
				int month = datePicker.getMonth() + 1;
				int day = datePicker.getDayOfMonth();
				int hour = timePicker.getCurrentHour();
				// The remapped spinner returns an index; for example, 3 maps to "15".
				String min = minuts[timePicker.getCurrentMinute()];
				// Only the minute is zero-padded; month, day and hour appear as plain numbers.
				dateTime = year + "年" + month + "月" + day + "日 " + hour + ":" + min;
				if (year < App.currentYear) {
					ToastUtils.toast("面试时间不能早于当前时间！");
				} else if (year == App.currentYear && month < App.currentMonth) {
					ToastUtils.toast("面试时间不能早于当前时间！");
				} else if (year == App.currentYear && month == App.currentMonth && day < App.currentDay) {
					ToastUtils.toast("面试时间不能早于当前时间！");
				} else if (year == App.currentYear && month == App.currentMonth && day == App.currentDay) {
					// On the same day, with currentHour 14 and currentMinute 20, picking 14:15 is
					// rejected since 20 > 15, 14:25 is accepted, and any hour below 14 is
					// rejected.
					if (hour == currentHour && currentMinute > Integer.valueOf(min)) {
						ToastUtils.toast("面试时间不能早于当前时间！");
					}else if(hour<currentHour) {
						ToastUtils.toast("面试时间不能早于当前时间！");
					} else {
						inputDate.setText(dateTime);
					}
				} else {
					inputDate.setText(dateTime);
				}

			}
		}).show();
		// Anchors the shown dialog to the bottom of the screen.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return dialog;
	}

	/**
	 * Collects the NumberPicker children of v. When a LinearLayout child holds pickers somewhere
	 * inside, that nested list is returned at once, dropping pickers found beside it. A null v
	 * gives an empty list.
	 */
	private List<NumberPicker> findNumberPicker(ViewGroup v) {
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		if (null != v) {
			View child = null;
			NumberPicker np = null;
			for (int i = 0; i < v.getChildCount(); i++) {
				child = v.getChildAt(i);
				if (child instanceof NumberPicker) {
					np = (NumberPicker) child;
					npList.add(np);
				} else if (child instanceof LinearLayout) {
					List<NumberPicker> list = findNumberPicker((ViewGroup) child);
					if (list.size() > 0) {
						return list;
					}
				}
			}
		}
		return npList;
	}

	private void setNumberPickerTextSize(ViewGroup v) {
		List<NumberPicker> npList = findNumberPicker(v);
		if (npList != null) {
			NumberPicker mMinuteSpinner;
			// The match relies on View.toString including the resource entry name, such as
			// id/minute.
			for (NumberPicker np : npList) {
				// 主要是通过这个方法去找到minute在哪个numberPicker里的
				if (np.toString().contains("id/minute")) {
					mMinuteSpinner = np;
					// The range 0 to 11 matches the twelve labels applied next.
					mMinuteSpinner.setMinValue(0);
					mMinuteSpinner.setMaxValue(minuts.length - 1);
					mMinuteSpinner.setDisplayedValues(minuts);
				}
			}
		}
	}

}
