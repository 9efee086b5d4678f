package com.ixdetra.nursing.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * An activity that opens the next screen itself (UIHelper hands it the intent).
 */
public class ParallaxSwipeBackActivity extends AppCompatActivity {

    public void startParallaxSwipeBackActivty(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public void startParallaxSwipeBackActivtyByCode(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
