/*
 * Shows the "me" tab, whose rows each open a screen through UIHelper. The staff-group row is shown
 * only when the logged-in user's employee record has level 1, and this is checked when the view is
 * built and again each time the tab is shown.
 */
package com.ixdetra.nursing.ui.me;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.ui.BaseFragment;

/**
 * The "me" tab of the main screen: personal data, settings, staff groups and shift reminders.
 */
public class NF_MeFragment extends BaseFragment {

    /**
     * Injected by the base class's ViewUtils.inject in onCreateView, so it is set before
     * onViewCreated uses it.
     */
    @ViewInject(R.id.rl_me_group)
    View rl_me_group;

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
        setIsShowHead();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A tab that is only hidden and shown does not rerun onViewCreated, so the level is
        // checked again here.
        if (!hidden) {
            setIsShowHead();
        }
    }

    /**
     * Staff groups are the head nurse's (level 1) work, as in TF_ContactsMain.
     */
    private void setIsShowHead() {
        // Reads the local record on every check, and appContext.getUserBean() must be non-null
        // here.
        EmployesBean eb = new EmployesController(getActivity()).getEmployeByUserId(appContext.getUserBean().getId());
        // The null check comes before the unboxing compare; a missing record or a missing level
        // hides the row.
        if (eb != null && eb.getLevel() != null && eb.getLevel() == 1) {
            rl_me_group.setVisibility(View.VISIBLE);
        } else {
            rl_me_group.setVisibility(View.GONE);
        }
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
        // The row can be tapped only while it is visible, which means only at level 1.
        UIHelper.goTA_GroupSet(getActivity());
    }

    @OnClick(R.id.rl_me_remind)
    public void remind(View view) {
        UIHelper.go_TA_RemindActivity(getActivity());
    }
}
