package com.jalnerix.proposalhenganad.html.util;

/*
 * 全局常量
 */
public class AppConstant {

	/**
	 * 版本小于4.4
	 */
	public static final int KITKAT_LESS = 0x0;

	/**
	 * 版本大于等于4.4
	 */
	public static final int KITKAT_ABOVE = 0x1;

	/**
	 * 裁剪图片
	 */
	public static final int INTENT_CROP = 0x2;
}
