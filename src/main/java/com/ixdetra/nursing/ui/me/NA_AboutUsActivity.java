/*
 * Shows an about screen. onCreate inflates the layout, lets xUtils bind the annotated view fields,
 * then fills the shared title bar and a version label read from the package manager. The back
 * arrow area and the first press of the hardware back key both just finish the activity.
 */
package com.ixdetra.nursing.ui.me;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixdetra.nursing.R;

/**
 * 关于我们
 */
public class NA_AboutUsActivity extends AppCompatActivity {
	@ViewInject(R.id.ic_launcher)
	ImageView ic_launcher;

	@ViewInject(R.id.top_textview)
	TextView top_textview;

	@ViewInject(R.id.top_left)
	ImageView top_left;
	@ViewInject(R.id.top_right)
	ImageView top_right;
	@ViewInject(R.id.text_view2)
	TextView text_view2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_activity);
		// Binding must follow setContentView so the @ViewInject fields find their views, and
		// initToolbar needs them to be non-null.
		ViewUtils.inject(this);
		initToolbar();

	}

	private void initToolbar() {
		top_textview.setText("关于提灯护士");
		top_left.setImageResource(R.mipmap.tab_back);
		top_right.setVisibility(View.GONE);
		// If the package lookup throws, the version label keeps whatever text the layout gave it
		// and only the stack trace is printed.
		try {
			PackageInfo packageInfo=this.getPackageManager().
					getPackageInfo(this.getPackageName(), 0);
			text_view2.setText("ver    "+packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}


	@OnClick(R.id.top_layout_left)
	public void top_layout_left(View view) {
		this.finish();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held back key finishes the screen; repeats and other keys
		// go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
