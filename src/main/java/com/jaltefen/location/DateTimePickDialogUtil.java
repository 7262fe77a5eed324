/*
 * Shows a date-only picker dialog seeded from initDateTime; confirming writes yyyy-MM-dd into the
 * given TextView. Its static parser is shared with LeaveDateTimePickDialogUtil, so both dialogs
 * fall back to the current time in the same way when initDateTime does not match the pattern. The
 * title shows initDateTime unchanged.
 */
package com.jaltefen.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.jaltefen.bottomNavigation.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择对话框：从 initDateTime（yyyy年MM月dd日 HH:mm）开始选，
 * 确定后把选中的日期以 yyyy-MM-dd（查询接口的 date 格式）写进文本框
 */
public class DateTimePickDialogUtil {
	private Activity activity;
	private String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void dateTimePicKDialog(final TextView inputDate) {
		// Inflated with no parent; the dialog gets the view later through setView.
		View dateTimeLayout = activity.getLayoutInflater().inflate(R.layout.upload_common_datetime, null);
		final DatePicker datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.upload_datepicker);
		Calendar calendar = getCalendarByInitDateTime(initDateTime);
		// Calendar.MONTH is zero-based, which is also what DatePicker.init expects, so it is
		// passed through without adjustment. No change listener is set.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		new AlertDialog.Builder(activity).setTitle(initDateTime).setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// getMonth() is zero-based, hence the +1; month index 2 with day 5 prints
						// as "-03-05", and %04d pads the year to four digits.
						inputDate.setText(String.format("%04d-%02d-%02d", datePicker.getYear(),
								datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
					}
				}).setNegativeButton("取消", null).show();
	}

	/** yyyy年MM月dd日 HH:mm 转成日历，格式不对时用现在的时间 */
	static Calendar getCalendarByInitDateTime(String initDateTime) {
		// Starts at the current time, which is kept when parsing fails.
		Calendar calendar = Calendar.getInstance();
		try {
			// The pattern carries date, hour and minute, so seconds end up as 0. A new formatter
			// is made on each call, so no formatter state is shared between calls.
			calendar.setTime(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").parse(initDateTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}
}
