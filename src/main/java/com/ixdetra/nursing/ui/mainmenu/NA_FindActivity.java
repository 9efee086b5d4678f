/*
 * Shows the find screen from find_activity, hiding the toolbar's own title in favour of the
 * replacement title text, and closes with a slide-right animation when the home arrow is pressed.
 */
package com.ixdetra.nursing.ui.mainmenu;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.ixdetra.nursing.R;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;

public class NA_FindActivity extends NA_ToolbarActivity{


    @Override
    protected int getLayoutResource() {
        return R.layout.find_activity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("发现");

        setToolbarBackClose(R.mipmap.tab_back);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            // The transition is set right after finish so the screen slides out to the right.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
