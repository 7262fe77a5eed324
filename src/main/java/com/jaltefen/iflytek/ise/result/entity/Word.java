/*
 * Word-level evaluation data: timing, score, indices, symbol and its syllables.
 */
package com.jaltefen.iflytek.ise.result.entity;

import java.util.ArrayList;

public class Word {
	public ArrayList<Syll> sylls;
	public String content;
	public float total_score;
	public int beg_pos;
	public int end_pos;
	public int time_len;
	public int global_index;
	public String symbol;
	public int dp_message;
	public int index;
}
