package com.jaltefen.iflytek.ise.result.entity;

/**
 * 评测结果中的音节
 * */
public class Syll {
}
