/*
 * Shows a static feedback screen whose title bar is filled after xUtils binds the views. The back
 * arrow area and the first press of the back key both finish it.
 */
package com.ixdetra.nursing.ui.me;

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
 * 意见反馈
 */
public class NA_HelpFeedbackActivity extends AppCompatActivity {

	@ViewInject(R.id.top_textview)
	TextView top_textview;

	@ViewInject(R.id.top_left)
	ImageView top_left;
	@ViewInject(R.id.top_right)
	ImageView top_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_feedback_activity);
		// Binding has to follow setContentView so initToolbar finds the title bar views.
		ViewUtils.inject(this);
		initToolbar();
	}

	private void initToolbar() {
		top_textview.setText("意见反馈");
		top_left.setImageResource(R.mipmap.tab_back);
		top_right.setVisibility(View.GONE);
	}

	@OnClick(R.id.top_layout_left)
	public void top_layout_left(View view) {
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeated key-downs from a held back key go to the default handler instead of finishing
		// again.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
