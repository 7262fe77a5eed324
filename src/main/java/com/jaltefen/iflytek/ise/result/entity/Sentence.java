/*
 * Sentence-level evaluation data: timing, score, word count and its words.
 */
package com.jaltefen.iflytek.ise.result.entity;

import java.util.ArrayList;

public class Sentence {
	public ArrayList<Word> words ;
	public String content;
	public int index;
	public int beg_pos;
	public int end_pos;
	public int time_len;
	public float total_score;
	public int word_count;
}
