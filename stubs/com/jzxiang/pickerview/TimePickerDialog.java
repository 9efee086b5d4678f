// Stand-in for com.jzxiang.pickerview (TimePickerDialog), which no registry serves; written from the app's callers.
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.DatePicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * A dialog with a date picker starting at the selected time (not earlier than the minimum). "Sure"
 * hands the chosen date to the callback and closes; "cancel" only closes. The platform picker has
 * no wheels, so the cyclic and wheel text size settings change nothing.
 */
public class TimePickerDialog extends DialogFragment {

    private String cancelString;
    private String sureString;
    private String titleString;
    private long minMillseconds;
    private long selectorMillseconds;
    private int themeColor;
    private OnDateSetListener callBack;

    public TimePickerDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker picker = new DatePicker(getActivity());
        long start = Math.max(selectorMillseconds, minMillseconds);
        if (minMillseconds > 0) {
            picker.setMinDate(minMillseconds);
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        picker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
        return new AlertDialog.Builder(getActivity())
                .setTitle(titleString)
                .setView(picker)
                .setNegativeButton(cancelString, null)
                .setPositiveButton(sureString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) {
                            Calendar chosen = Calendar.getInstance();
                            // Calendar.clear() zeroes the time fields, so the callback always gets
                            // local midnight of the picked day. The library's wheel dialog, with a
                            // type such as ALL, also passes on the picked hour and minute.
                            chosen.clear();
                            chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                            callBack.onDateSet(TimePickerDialog.this, chosen.getTimeInMillis());
                        }
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null && themeColor != 0) {
            Button sure = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (sure != null) {
                sure.setTextColor(themeColor);
            }
            if (cancel != null) {
                cancel.setTextColor(themeColor);
            }
        }
    }

    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder() {
        }

        public Builder setCancelStringId(String left) {
            dialog.cancelString = left;
            return this;
        }

        public Builder setSureStringId(String right) {
            dialog.sureString = right;
            return this;
        }

        public Builder setTitleStringId(String title) {
            dialog.titleString = title;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            dialog.minMillseconds = millseconds;
            return this;
        }

        public Builder setSelectorMillseconds(long millseconds) {
            dialog.selectorMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            dialog.themeColor = color;
            return this;
        }

        /** Only YEAR_MONTH_DAY exists: the dialog always picks a date. */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            dialog.callBack = listener;
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }
}
