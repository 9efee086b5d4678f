package com.ixdetra.nursing.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.common.AppContext;

/**
 * Base of the screens with a toolbar. It shows getLayoutResource(), injects the subclass's
 * annotated views and makes the layout's toolbar the action bar. The visible title is the text
 * of repleace_toolbar inside the toolbar.
 */
public abstract class NA_ToolbarActivity extends AppCompatActivity {

    protected Toolbar mToolbar;
    protected TextView mRepleace_toolbar;
    protected TabLayout mTabLayout;
    protected AppContext appContext;

    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplication();
        setContentView(getLayoutResource());
        ViewUtils.inject(this);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mRepleace_toolbar = (TextView) findViewById(R.id.repleace_toolbar);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        if (mToolbar != null) {
            // Blanked first, so the action bar does not put the activity label next to the title.
            mToolbar.setTitle("");
            setSupportActionBar(mToolbar);
        }
    }

    /**
     * Shows iconRes as the home button. A tap arrives in onOptionsItemSelected as the home item
     * (order 0), which closes the screen.
     */
    protected void setToolbarBackClose(int iconRes) {
        getSupportActionBar().setHomeAsUpIndicator(iconRes);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
