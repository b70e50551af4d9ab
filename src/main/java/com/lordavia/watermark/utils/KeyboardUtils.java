/*
 * Hides or shows the soft keyboard for an EditText through the InputMethodManager; both calls
 * return quietly when the context is null.
 */
package com.lordavia.watermark.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘隐藏和显示工具.
 */
public class KeyboardUtils {
    /**
     * 隐藏给定编辑框的键盘
     *
     * @param context 上下文
     * @param editText 编辑文本
     */
    public static void hideKeyboard(Context context, final EditText editText) {
        if (context == null) {
            return;
        }

        InputMethodManager inputMethodManager;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding is requested by the field's window token, so editText must be non-null.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 为给定的编辑框显示键盘
     *
     * @param context 上下文
     * @param editText 编辑文本
     */
    public static void showKeyboard(final Context context, final EditText editText) {
        if (context == null) {
            return;
        }

        editText.requestFocus();
        // requestFocus runs now and showSoftInput 200 ms later on the view's message queue, so the
        // field already holds focus when the keyboard is asked for.
        editText.postDelayed(new Runnable() {

            public void run() {
                if (editText != null) {
                    InputMethodManager inputMethodManager;
                    inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(editText, 0);
                }

            }
        }, 200L);
    }
}
