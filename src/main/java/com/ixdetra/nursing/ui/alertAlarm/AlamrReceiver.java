/*
 * Raises a shift alarm when a broadcast with the "nurse.com.alarm" action arrives: initData first
 * builds the alarm view and reads the shift id and user id extras, then clockContent decides
 * whether to ring. It rings only if the cached "alertischecked" flag is true and the logged-in
 * user's employee has a class today whose id equals the nursingShiftsId extra. Ringing shows a
 * toast, adds the alarm view as a floating window, and starts a looping ringtone and a repeating
 * vibration, which all last until the view's button is pressed.
 */
package com.ixdetra.nursing.ui.alertAlarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.ClassDetailsBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.NurseDayScheduleDetailModel;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.dao.ClassController;
import com.ixdetra.nursing.dao.EmployesController;
import com.ixdetra.nursing.utils.TDevice;

import java.util.List;

import org.joda.time.DateTime;

public class AlamrReceiver extends BroadcastReceiver {

    Context mContext=null;
    Vibrator vibrator;
    MediaPlayer mediaPlayer=null;
    private WindowManager manager;
    private Button sure;
    private View dialogView;
    private LayoutInflater mInflater;
    AppContext mApplication;
    Intent intent;
    int nursingShiftsId;
    /**
     * -1 when the extra is missing, which skips the schedule check; the lookup itself uses the
     * logged-in user's id, not this value.
     */
    int userId;
    String scheduleID;
    NurseDayScheduleDetailModel nurseDayScheduleDetailModel;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.intent=intent;
       initData(context,intent);
        clockContent(intent);
    }

    private void clockContent(Intent intent) {
        if (intent.getAction().equals("nurse.com.alarm")) {
            // A missing cache entry counts as switched off.
            Boolean alertischecked=(Boolean) mApplication.mCache.getAsObject("alertischecked");
            if(alertischecked!=null&&alertischecked) {
                boolean isexist=false;
                // Any exception here, such as no logged-in user or no matching employee, is
                // swallowed and leaves isexist false, so no alarm rings.
                try {
                    if (userId != -1) {
                        EmployesController controller = new EmployesController(mApplication);
                        ClassController classController = new ClassController(mApplication);
                        EmployesBean eb = controller.getEmployeByUserId(mApplication.getUserBean().getId());
                        // Today's date is formatted as yyyyMMdd and parsed to an int before being
                        // passed to the class lookup.
                        List<ClassDetailsBean> classDetailsBeanList = classController.getClassDateByEmployeId(eb.getId(), Integer.parseInt(new DateTime().toString("yyyyMMdd")));

                        for (ClassDetailsBean cdb : classDetailsBeanList) {
                            if (cdb.getClassId() != null && cdb.getClassId().intValue() == nursingShiftsId) {
                                isexist = true;
                            }
                        }
                    }
                }catch (Exception e) {
                }

                if (isexist) {
                    UIHelper.ToastMessage(mContext, "闹钟时间到");

                    WindowManager.LayoutParams params;
                    // API 19 and up use the TYPE_TOAST window type and older versions TYPE_PHONE;
                    // the window is the screen width less 100 pixels.
                    if (Build.VERSION.SDK_INT >= 19) {
                        params = new WindowManager.LayoutParams((TDevice.getDisplayMetrics().widthPixels - 100), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, PixelFormat.TRANSPARENT);

                    } else {
                        params = new WindowManager.LayoutParams((TDevice.getDisplayMetrics().widthPixels - 100), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, PixelFormat.TRANSPARENT);
                    }
                    params.gravity = Gravity.CENTER;
                    params.x = 0;
                    // With centre gravity, y moves the window 100 pixels below the screen centre.
                    params.y = 100;
                    manager.addView(dialogView, params);
                    play_sound();
                    play_vibrator();
                }
            }
        }
    }


    private void initData(Context context,Intent intent){
        mContext=context;
        manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mInflater = LayoutInflater.from(mContext);
        dialogView = mInflater.inflate(R.layout.alarm, null);
        sure = (Button) dialogView.findViewById(R.id.test_sure);
        TextView tv_msg = (TextView) dialogView.findViewById(R.id.tv_msg);
        // 设置监听
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the overlay, stopping vibration and releasing the player are the only
                // way the alarm ends.
                manager.removeView(dialogView);
                if(vibrator!=null)
                {
                    vibrator.cancel();
                }
                if(mediaPlayer!=null)
                {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });
        String classbeanname=intent.getStringExtra("classbeanname");
        if(classbeanname!=null){
            tv_msg.setText(classbeanname+" 时间到了");
        }

        mApplication=(AppContext)mContext.getApplicationContext();
        nursingShiftsId=intent.getIntExtra("nursingShiftsId",-1);
        userId=intent.getIntExtra("userId",-1);
    }


    /**
     * 播放系统默认铃声
     */
    public void play_sound() {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer.create(mContext, getSystemDefultRingtoneUri());
            }
            // Stopping and then preparing puts the player back in the prepared state so start can
            // run, also when an existing player is reused; if create returned null, the call
            // throws, is caught, and no sound plays.
            mediaPlayer.stop();
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play_vibrator()
    {
       vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
       // Off 100 ms, on 400 ms, off 100 ms, on 400 ms; repeat index 2 loops the last off/on pair
       // until cancel is called.
       long[] patter ={100,400,100,400};
        vibrator.vibrate(patter, 2);
    }

    private Uri getSystemDefultRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(mContext,
                RingtoneManager.TYPE_RINGTONE);
    }



}
