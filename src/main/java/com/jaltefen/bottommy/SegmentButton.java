package com.jaltefen.bottommy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

public class SegmentButton extends LinearLayout {
	public interface OnCheckedChangeListener {
		void onCheckedChanged(int currentButtonIndex, Button currentButton);
	}

	private OnCheckedChangeListener listener;

	public SegmentButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}
}
