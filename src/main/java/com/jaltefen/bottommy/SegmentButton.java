/*
 * Horizontal LinearLayout whose buttons come from the XML attribute buttonContent, split on "|",
 * and share the width equally. currentIndex holds the selected segment. A click on a different
 * segment updates currentIndex, redraws every button through refresh and then notifies the
 * listener. A click on the segment that is already selected does nothing. Only user clicks change
 * the selection.
 */
package com.jaltefen.bottommy;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jaltefen.bottomNavigation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分段切换按钮：buttonContent 里用 "|" 隔开的每一段是一个按钮，第一段起初选中；
 * 选中的一段用按下的背景和 textPressColor，其余用普通背景和 textNormalColor。
 */
public class SegmentButton extends LinearLayout {
	public interface OnCheckedChangeListener {
		void onCheckedChanged(int currentButtonIndex, Button currentButton);
	}

	private OnCheckedChangeListener listener;
	private List<Button> buttons = new ArrayList<Button>();
	/**
	 * Starts at 0, so the first segment appears selected once the constructor calls refresh.
	 */
	private int currentIndex = 0;
	private int textNormalColor;
	private int textPressColor;

	public SegmentButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentButton);
		String content = a.getString(R.styleable.SegmentButton_buttonContent);
		// A default of 0 means "not set"; buttons then keep their own text size.
		float textSize = a.getDimension(R.styleable.SegmentButton_textSize, 0);
		// Defaults are opaque black for normal text and opaque white for selected text.
		textNormalColor = a.getColor(R.styleable.SegmentButton_textNormalColor, 0xFF000000);
		textPressColor = a.getColor(R.styleable.SegmentButton_textPressColor, 0xFFFFFFFF);
		a.recycle();
		// split takes a regex, so the pipe is escaped. "A|B|C" gives three buttons, "A|B|" gives
		// two because trailing empty parts are dropped, and a missing attribute gives no buttons.
		String[] parts = content == null ? new String[0] : content.split("\\|");
		for (int i = 0; i < parts.length; i++) {
			final int index = i;
			Button button = new Button(context);
			button.setText(parts[i]);
			if (textSize > 0) {
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			button.setPadding(0, 0, 0, 0);
			// Width 0 with weight 1 gives each segment an equal share of the layout's width.
			button.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-clicking the selected segment is ignored, so the listener fires only on a
					// real change.
					if (index != currentIndex) {
						currentIndex = index;
						refresh();
						if (listener != null) {
							listener.onCheckedChanged(index, buttons.get(index));
						}
					}
				}
			});
			buttons.add(button);
			addView(button);
		}
		// Applies the initial look, with segment 0 selected.
		refresh();
	}

	/** 按选中的一段设置各按钮的背景和文字颜色（第一段用左边的背景，其余用右边的） */
	private void refresh() {
		for (int i = 0; i < buttons.size(); i++) {
			boolean checked = i == currentIndex;
			// Background is chosen by position: index 0 uses the left drawables and every other
			// index, middle ones included, uses the right drawables.
			if (i == 0) {
				buttons.get(i).setBackgroundResource(checked ? R.drawable.segment_left_press : R.drawable.segment_left_normal);
			} else {
				buttons.get(i).setBackgroundResource(checked ? R.drawable.segment_right_press : R.drawable.segment_right_normal);
			}
			buttons.get(i).setTextColor(checked ? textPressColor : textNormalColor);
		}
	}

	/**
	 * Holds a single listener that replaces any earlier one; null stops notifications.
	 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}
}
