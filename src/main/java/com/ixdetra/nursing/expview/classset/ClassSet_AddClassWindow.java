package com.ixdetra.nursing.expview.classset;

import android.app.Activity;
import android.view.View;

import com.ixdetra.nursing.common.UIHelper;

/**
 * Offered when the department has no classes yet: add a class by hand, or import classes from the
 * templates.
 */
public class ClassSet_AddClassWindow extends BottomActionWindow {

    public ClassSet_AddClassWindow(final Activity context) {
        super(context, "还没有班次，请先添加班次");
        addAction("添加班次", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                UIHelper.goTA_AddClass(context);
            }
        });
        addAction("引用模版", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                UIHelper.goTA_ReferenceTemplate(context);
            }
        });
        addCancel();
    }
}
