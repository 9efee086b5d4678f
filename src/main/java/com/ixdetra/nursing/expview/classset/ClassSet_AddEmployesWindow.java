package com.ixdetra.nursing.expview.classset;

import android.app.Activity;
import android.view.View;

import com.ixdetra.nursing.common.UIHelper;

/**
 * The ways to add staff to the department: by hand, from the phone's contacts, or by QR code
 * invitation. It stays open while the user adds someone; the schedule screen closes it once a
 * nurse has been added.
 */
public class ClassSet_AddEmployesWindow extends BottomActionWindow {

    public ClassSet_AddEmployesWindow(final Activity context) {
        super(context, "添加人员");
        addAction("手动添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.goAddContactsByHandle(context);
            }
        });
        addAction("从通讯录添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.goTA_AddContactPerson(context);
            }
        });
        addAction("二维码邀请", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.goTA_QRCodeInvitation(context);
            }
        });
        addCancel();
    }
}
