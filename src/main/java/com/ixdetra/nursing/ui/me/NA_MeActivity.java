/*
 * Supplies the me layout through the getLayoutResource override of NA_ToolbarActivity; onCreate
 * only calls the parent.
 */
package com.ixdetra.nursing.ui.me;

import android.os.Bundle;

import com.ixdetra.nursing.R;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;

public class NA_MeActivity extends NA_ToolbarActivity {
    @Override
    protected int getLayoutResource() {
        return R.layout.me_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
