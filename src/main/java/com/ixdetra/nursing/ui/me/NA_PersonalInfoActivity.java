/*
 * Shows the signed-in user's profile. onCreate binds the views and sets up the toolbar, and every
 * onResume refills phone, nickname and email from the application's user bean, so changes made on
 * another screen appear on return. Taps on the head, phone and email rows open the item screen
 * with a string code, while the hospital and department rows do nothing. The toolbar navigation
 * icon closes the screen with a slide animation.
 */
package com.ixdetra.nursing.ui.me;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.UserBean;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.dao.EmployesController;

public class NA_PersonalInfoActivity extends AppCompatActivity implements View.OnClickListener {


	@ViewInject(R.id.tv_info_telephon)
	TextView tv_info_telephon;
	@ViewInject(R.id.tv_personal_name)
	TextView tv_personal_name;
	@ViewInject(R.id.img_personal_head)
	ImageView img_personal_head;
	@ViewInject(R.id.tv_info_hospital)
	TextView tv_info_hospital;
	@ViewInject(R.id.tv_info_department)
	TextView tv_info_department;
	@ViewInject(R.id.tv_email)
	TextView tv_email;
    @ViewInject(R.id.repleace_toolbar)
    TextView mRepleace_toolbar;
    @ViewInject(R.id.toolbar)
    Toolbar mToolbar;
    private AppContext mApplication;
    private UserBean userModel;
    EmployesController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.persona_info_activity);
		ViewUtils.inject(this);
        controller = new EmployesController(this);
        mRepleace_toolbar.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mRepleace_toolbar.setText("我");
        mToolbar.setNavigationIcon(R.mipmap.tab_back);
        // The toolbar title is left empty because the visible heading is the separate text view
        // set just above.
        mToolbar.setTitle("");
        // Installing the toolbar as the action bar routes taps on its navigation icon to
        // onOptionsItemSelected.
        setSupportActionBar(mToolbar);
    }
	@Override
	public void onClick(View v) {

	}
    public void intiview() {
        // The bean is fetched again on each call. A null nickname or email is shown as empty text
        // rather than passed to setText.
        mApplication = (AppContext) this.getApplicationContext();
        userModel = mApplication.getUserBean();
        tv_info_telephon.setText(userModel.getTelephone());
        tv_info_telephon.setInputType(InputType.TYPE_CLASS_NUMBER);
        if(userModel.getNickName() != null){
            tv_personal_name.setText(userModel.getNickName());
        }else{
            tv_personal_name.setText("");
        }
        if(userModel.getEmail() != null){
            tv_email.setText(userModel.getEmail());
        }else{
            tv_email.setText("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigation item is matched by order 0, not by id. After finishing, the call still
        // falls through to the default handler.
        if(item.getOrder() == 0) {
            this.finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refilling here rather than in onCreate picks up edits made while another screen was in
        // front.
        intiview();
    }

    private void getPhoto() {
    }
    /**
     * Each editable row passes its own code to the shared item screen: "1" here, "3" for phone and
     * "6" for email.
     */
    @OnClick(R.id.image_personal_head_setting)
    public void layout_info_head(View view) {
        //personal
		UIHelper.goNA_personalInfoItemAvtivity(this, "1");
	}
    /**
     * The hospital and department rows are bound but return at once, so those fields cannot be
     * edited from this screen.
     */
    @OnClick(R.id.department_setting)
    public void departmentSetting(View view){
        return;
    }
    @OnClick(R.id.hospital_setting)
    public void hospitalSetting(View view) {
        return;
    }
    @OnClick(R.id.telephone_setting)
    public void telephoneSetting(View view) {
        //phone
		UIHelper.goNA_personalInfoItemAvtivity(this, "3");
	}
    @OnClick(R.id.email_setting)
    public void emailSetting(View view) {
        //email
		UIHelper.goNA_personalInfoItemAvtivity(this, "6");
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These references are dropped when the screen is destroyed; a new instance loads them
        // again in onResume.
        mApplication = null;
        userModel = null;
    }
}
