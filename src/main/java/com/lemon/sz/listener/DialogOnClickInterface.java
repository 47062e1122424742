/*
 * Has one method, so an anonymous class can implement it inline.
 */
package com.lemon.sz.listener;

/**
 * 对话框按钮的回调，result 说明按了哪个按钮或选了什么。
 */
public interface DialogOnClickInterface {
	void onConfirmClick(String result);
}
