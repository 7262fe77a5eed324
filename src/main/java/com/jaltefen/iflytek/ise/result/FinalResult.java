/*
 * Total score and return value of an evaluation result.
 */
package com.jaltefen.iflytek.ise.result;

public class FinalResult  extends Result{
	public int ret;
	public float total_score;
	public String toString()
	{
		return "返回值："+ret+"，总分："+total_score;
	}
}
