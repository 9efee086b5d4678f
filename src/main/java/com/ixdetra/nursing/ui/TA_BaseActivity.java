package com.ixdetra.nursing.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

/**
 * Base of the login-side screens with a hand-made header (tv_headName, image_head), which the
 * subclasses inject themselves. It shows getLayoutResource() and injects the subclass's views.
 */
public abstract class TA_BaseActivity extends AppCompatActivity {

    protected AppContext appContext;
    protected Gson gson;

    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplication();
        gson = GsonBuilderUtil.create();
        setContentView(getLayoutResource());
        ViewUtils.inject(this);
    }
}
