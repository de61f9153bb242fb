/*
 * Static helpers that show or hide the soft keyboard for a view and decide whether a touch landed
 * outside an EditText.
 */
package com.quatania.guguxinge.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
  public static void showKeyboard(View view) {
    InputMethodManager inputManager =
        (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (inputManager != null) {
      // Focus is taken first because showSoftInput acts on the view that has input focus.
      view.requestFocus();
      inputManager.showSoftInput(view, 0);
    }
  }

  public static void hintKeyBoards(View view) {
    InputMethodManager imm =
        (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      // Uses the view's window token, so the keyboard is hidden for that whole window.
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }
  /**
   * 判断当前点击位置是否需要隐藏键盘
   */
  public static boolean isShouldHideKeyBord(View view, MotionEvent ev) {
    if (view != null && (view instanceof EditText)) {
      int[] l = {
        0, 0
      };
      view.getLocationInWindow(l); // 获取EditText左上角坐标
      int left = l[0]; // 获取到左边的值
      int top = l[1]; // 获取到顶部的值
      int bottom = top + view.getHeight(); // 获取到底部的值
      int right = left + view.getWidth(); // 获取到右边的值
      // Strict comparisons put edge pixels outside. With left 100 and width 200, right is 300, so
      // a touch at x 300 returns true. Null or non-EditText views return false.
      return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
    }
    return false;
  }
}
