package com.ixdetra.nursing.ui.me;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.ui.BaseFragment;

/**
 * The "me" tab of the main screen: personal data, settings, staff groups and shift reminders.
 */
public class NF_MeFragment extends BaseFragment {

    @Override
    protected int getLayoutResource() {
        return R.layout.me_fragment;
    }

    @Override
    protected void onBack() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle("");
        mRepleace_toolbar.setText("我");
    }

    @OnClick(R.id.rl_me_info)
    public void info(View view) {
        UIHelper.goNA_PersonalInfo(getActivity());
    }

    @OnClick(R.id.rl_me_settings)
    public void settings(View view) {
        UIHelper.goNA_SettingsActivity(getActivity());
    }

    @OnClick(R.id.rl_me_group)
    public void group(View view) {
        UIHelper.goTA_GroupSet(getActivity());
    }

    @OnClick(R.id.rl_me_remind)
    public void remind(View view) {
        UIHelper.go_TA_RemindActivity(getActivity());
    }
}
