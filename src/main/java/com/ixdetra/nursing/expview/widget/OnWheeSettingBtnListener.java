/*
 * Callback with one onclick method taking a PopupWindow and two strings.
 */
package com.ixdetra.nursing.expview.widget;

import android.widget.PopupWindow;

public abstract interface OnWheeSettingBtnListener
{
  public abstract void onclick(PopupWindow paramPopupWindow, String paramString1, String paramString2);
}
