/*
 * Same dialog as DateTimePickDialogUtil with a 24-hour TimePicker added. Both pickers are seeded
 * from initDateTime through the shared static parser, so a bad format starts them at the current
 * time. Confirming writes yyyy-MM-dd HH:mm into the given TextView.
 */
package com.jaltefen.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jaltefen.bottomNavigation.R;

import java.util.Calendar;

/**
 * 请假用的日期时间选择对话框：从 initDateTime（yyyy年MM月dd日 HH:mm）开始选日期和时刻，
 * 确定后以 yyyy-MM-dd HH:mm 写进文本框
 */
public class LeaveDateTimePickDialogUtil {
	private Activity activity;
	private String initDateTime;

	public LeaveDateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void dateTimePicKDialog(final TextView inputDate) {
		View dateTimeLayout = activity.getLayoutInflater().inflate(R.layout.leave_common_datetime, null);
		final DatePicker datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker_two);
		final TimePicker timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker_two);
		// The package-private parser from DateTimePickDialogUtil, so a string in the wrong format
		// falls back to now.
		Calendar calendar = DateTimePickDialogUtil.getCalendarByInitDateTime(initDateTime);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		// In 24-hour view, HOUR_OF_DAY values from 0 to 23 map directly onto the picker.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		new AlertDialog.Builder(activity).setTitle(initDateTime).setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Month is zero-based, hence the +1. Hour and minute are Integer values
						// unboxed for %02d, so hour 9 and minute 5 print as "09:05".
						inputDate.setText(String.format("%04d-%02d-%02d %02d:%02d", datePicker.getYear(),
								datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
