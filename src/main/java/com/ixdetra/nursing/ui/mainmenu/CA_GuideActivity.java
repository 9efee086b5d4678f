package com.ixdetra.nursing.ui.mainmenu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.common.UIHelper;

/**
 * 引导界面: shown by the splash when no login is cached. Leads on to login or to registration.
 */
public class CA_GuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        ViewUtils.inject(this);
    }

    /**
     * The guide closes behind the login screen, so back from there leaves the app.
     */
    @OnClick(R.id.btn_guide_login)
    public void login(View view) {
        UIHelper.enterLoginActivity(this);
        finish();
    }

    /**
     * The guide stays behind registration, which returns here when done.
     */
    @OnClick(R.id.btn_guide_register)
    public void register(View view) {
        UIHelper.enterRegister(this);
    }
}
