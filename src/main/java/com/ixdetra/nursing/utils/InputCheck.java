package com.ixdetra.nursing.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Checks of what the user typed; a failed check tells the user why.
 */
public class InputCheck {

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean checkPhone(Context context, String phone) {
        if (StringUtils.isEmpty(phone)) {
            Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!phone.matches("1\\d{10}")) {
            Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
