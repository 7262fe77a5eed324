package com.jaltefen.iflytek.ise.result;

/**
 * 评测结果基类
 * */
public class Result {
}
