/*
 * Shows the terms layout under the base class's toolbar, with the title placed in the text view
 * inside it and a back icon that closes the screen.
 */
package com.ixdetra.nursing.ui.mainmenu;

import android.os.Bundle;
import android.view.View;

import com.ixdetra.nursing.R;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;

/**
 * 服务条款: the terms the user agrees to by registering.
 */
public class CA_TermsActivity extends NA_ToolbarActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.terms;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("服务条款");
        // A tap on the icon reaches the base class's home handling, which finishes the screen.
        setToolbarBackClose(R.mipmap.tab_back);
    }
}
