/*
 * Static helpers that the app's screens call to show feedback, build dialogs and popups, animate
 * views and start other activities. Toasts go through SuperToast on the application context with a
 * drawable background, mostly one of the Style constants; one overload uses the platform Toast
 * instead. The dialog factories inflate a layout or build an AlertDialog, attach the passed
 * listeners to the buttons and return the dialog unshown, so the caller decides when to show and
 * dismiss it. Navigation methods pack their arguments into a Bundle or extras under fixed keys
 * that the target screens read back. Some of them route through ParallaxSwipeBackActivity or
 * request a result with a Common request code. The class keeps no state, and every call builds
 * fresh objects.
 */
package com.ixdetra.nursing.common;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.SuperToast;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.ClassBean;
import com.ixdetra.nursing.bean.DepartmentBean;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.GroupBean;
import com.ixdetra.nursing.bean.NoticeBodyBean;
import com.ixdetra.nursing.bean.NurseDayScheduleDetailModel;
import com.ixdetra.nursing.bean.NursingScheduleModel;
import com.ixdetra.nursing.bean.UserModel;
import com.ixdetra.nursing.expview.widget.OnWheeSettingBtnListener;
import com.ixdetra.nursing.expview.widget.OnWheelChangedListener;
import com.ixdetra.nursing.expview.widget.OnWheelClickedListener;
import com.ixdetra.nursing.expview.widget.OnWheelScrollListener;
import com.ixdetra.nursing.expview.widget.WheelView;
import com.ixdetra.nursing.expview.widget.adapters.NumericWheelAdapter;
import com.ixdetra.nursing.ui.NA_NursesListActivity;
import com.ixdetra.nursing.ui.ParallaxSwipeBackActivity;
import com.ixdetra.nursing.ui.common.TA_EmployesChooseList;
import com.ixdetra.nursing.ui.common.TA_EmployesDragSort;
import com.ixdetra.nursing.ui.contacts.TA_AddByContactList;
import com.ixdetra.nursing.ui.contacts.TA_AddContactByHandle;
import com.ixdetra.nursing.ui.contacts.TA_CreateDeapartment;
import com.ixdetra.nursing.ui.contacts.TA_EditContactPerson;
import com.ixdetra.nursing.ui.contacts.TA_JoinDeapartment;
import com.ixdetra.nursing.ui.contacts.TA_JoinDeapartmentAdd;
import com.ixdetra.nursing.ui.contacts.TA_JoinDeapartmentSearch;
import com.ixdetra.nursing.ui.contacts.TA_QRCodeInvitation;
import com.ixdetra.nursing.ui.login.NA_LoginActivity;
import com.ixdetra.nursing.ui.login.NA_RegisterNextActivity;
import com.ixdetra.nursing.ui.login.NA_RegisterOkActivity;
import com.ixdetra.nursing.ui.login.TA_FindPassWord;
import com.ixdetra.nursing.ui.login.TA_FindPasswordFinish;
import com.ixdetra.nursing.ui.login.TA_RegisterActivity;
import com.ixdetra.nursing.ui.login.TA_RegisterOkActivity;
import com.ixdetra.nursing.ui.mainmenu.CA_GuideActivity;
import com.ixdetra.nursing.ui.mainmenu.CA_TermsActivity;
import com.ixdetra.nursing.ui.mainmenu.NA_FindActivity;
import com.ixdetra.nursing.ui.mainmenu.NA_MainActivity;
import com.ixdetra.nursing.ui.mainmenu.TA_EntranceActivity;
import com.ixdetra.nursing.ui.me.NA_MeActivity;
import com.ixdetra.nursing.ui.me.NA_PersonalInfoActivity;
import com.ixdetra.nursing.ui.me.NA_PersonalInfoItemActivity;
import com.ixdetra.nursing.ui.me.NA_SettingsActivity;
import com.ixdetra.nursing.ui.me.TA_GroupSet;
import com.ixdetra.nursing.ui.me.TA_HolidaySet;
import com.ixdetra.nursing.ui.me.TA_RemindActivity;
import com.ixdetra.nursing.ui.mymessage.NA_MainMessage;
import com.ixdetra.nursing.ui.mymessage.TA_ApproveMessage;
import com.ixdetra.nursing.ui.mymessage.TA_JoinMessages;
import com.ixdetra.nursing.ui.mymessage.TA_NoticeDetails;
import com.ixdetra.nursing.ui.mymessage.TA_NoticeMessages;
import com.ixdetra.nursing.ui.mymessage.TA_NoticeSend;
import com.ixdetra.nursing.ui.mymessage.TA_SystemMessages;
import com.ixdetra.nursing.ui.myschedule.NA_ScheduleActivity;
import com.ixdetra.nursing.ui.myschedule.NA_ScheduleApply;
import com.ixdetra.nursing.ui.myschedule.TA_AddClass;
import com.ixdetra.nursing.ui.myschedule.TA_ClassExpect;
import com.ixdetra.nursing.ui.myschedule.TA_ClassMoveShift;
import com.ixdetra.nursing.ui.myschedule.TA_ClassSet;
import com.ixdetra.nursing.ui.myschedule.TA_ClassTotal;
import com.ixdetra.nursing.ui.myschedule.TA_EditClass;
import com.ixdetra.nursing.ui.myschedule.TA_HolidayManager;
import com.ixdetra.nursing.ui.myschedule.TA_ReferenceTemplate;
import com.ixdetra.nursing.ui.myschedule.TA_ScheduleClassActivity;
import com.ixdetra.nursing.ui.setschedule.NA_DayScheduleApply;
import com.ixdetra.nursing.ui.setschedule.NA_NurseHeadAddListActivity;
import com.ixdetra.nursing.ui.setschedule.NA_NurseScheduleCheckListActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 用于修改UI相关的帮助类
 */
public class UIHelper {
    /**
     * Returns a listener that finishes the given activity when clicked, for close or back buttons
     * in a layout. The listener holds a reference to the activity for as long as the view keeps
     * the listener.
     */
    public static View.OnClickListener finish(final Activity activity) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                activity.finish();
            }
        };
    }

    /**
     * The context is used only for the null check. The text is shown through the SuperToast path
     * on the application context, using the neutral toast background (Style.TOAST).
     */
    public static void ToastMessage(Context cont, String msg) {
        if (cont != null)
            ToastMessageShow(msg, R.drawable.supertoast_toast_n);
    }

    /**
     * Resolves a string resource id and shows it on the blue info background (Style.INFO). Any
     * failure, such as an id that names no string, is caught, and no toast appears.
     */
    public static void ToastMessage(Context cont, int msg) {
        if (cont != null) {
            try {
                ToastMessageShow(cont.getResources().getString(msg), R.drawable.supertoast_blue);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses the platform Toast rather than SuperToast, so time should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG. Unlike the two overloads above, this one does not check the context for
     * null.
     */
    public static void ToastMessage(Context cont, String msg, int time) {
        Toast.makeText(cont, msg, time).show();
    }

    /**
     * 弹出Toast消息
     *
     * @param msg
     */
    public static void ToastMessageShow(String msg) {
        // The toast lasts 2000 ms and is created on the application context, so no live activity
        // is needed to show it. It uses centred 16dp text, the neutral background and a fade,
        // which gives the same look as the styled overload below.
        SuperToast superToast = SuperToast.create(AppContext.getApplication(), msg, 2000);
        TextView superToastTextView = superToast.getTextView();
        superToastTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        superToastTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        superToast.setBackground(R.drawable.supertoast_toast_n);
        superToast.setAnimations(SuperToast.Animations.FADE);
        superToast.show();

    }

    /**
     * 弹出Toast消息
     *
     * @param msg
     */
    public static void ToastMessageShow(String msg, int style) {
        // style is a drawable resource id used as the toast background, normally one of the Style
        // constants. For example, Style.ALERT gives the red background. Text size, gravity,
        // duration and animation match the plain overload.
        SuperToast superToast = SuperToast.create(AppContext.getApplication(), msg, 2000);
        TextView superToastTextView = superToast.getTextView();
        superToastTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        superToastTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        superToast.setBackground(style);
        superToast.setAnimations(SuperToast.Animations.FADE);
        superToast.show();
    }

    /**
     * close all Toast
     */
    public static void cancelAllToast() {
        // Cancels the SuperToasts raised through the library, for example before leaving a screen,
        // so old messages don't stay over the next one.
        SuperToast.cancelAllSuperToasts();
    }


    /**
     * Background drawable ids for ToastMessageShow(String, int). INFO is the background the
     * resource-id ToastMessage overload uses, and TOAST is the one the string overloads and the
     * plain ToastMessageShow use.
     */
    public static class Style {
        public static final int INFO = R.drawable.supertoast_blue;
        public static final int ALERT = R.drawable.supertoast_red;
        public static final int TOAST = R.drawable.supertoast_toast_n;
    }






    /**
     * 弹出只有一个确认按钮的对话框
     *
     * @param context
     * @param message       显示在中间的消息
     * @param buttonStrs    按钮的文字，只用第一个
     */
    public static AlertDialog getDialog(Context context, String title, String message, final
                                        String... buttonStrs) {
        // Builds a support-library AlertDialog instead of a Dialog with the app's custom dialog
        // theme, as the factories below do. The title and message are shown as given.
        android.support.v7.app.AlertDialog.Builder mMaterialDialog = new android.support.v7.app.AlertDialog.Builder(context);
        mMaterialDialog.setTitle(title);
        mMaterialDialog.setMessage(message);

        // buttonStrs must hold at least one entry, or reading index 0 throws; any further entries
        // are ignored. The button only dismisses the dialog, so no click result reaches the
        // caller.
        mMaterialDialog.setPositiveButton(buttonStrs[0], new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dialog is created but not shown; the caller must call show().
        android.support.v7.app.AlertDialog mAlertDialog = mMaterialDialog.create();
        return mAlertDialog;
    }

    /**
     * 弹出进度对话框
     *
     * @param context
     * @return
     */
    public static Dialog getProgressDialog(Context context) {
        // The content comes from progress_dialog_layout, which must contain a ProgressWheel with
        // id interpolated. Otherwise the lookup below returns null and setProgress throws.
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.progress_dialog_layout);
        // The back key cancels the dialog, but a tap outside does not, so a stray touch can't hide
        // the loading indicator.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        final ProgressWheel progressWheelInterpolated = (ProgressWheel) dialog
                .findViewById(R.id.interpolated);
        progressWheelInterpolated.setProgress(0.0f);
        // Makes the wheel bounce between empty and full. Whenever it reports reaching 0 it is
        // driven to 1, and at 1 it is sent back to 0, so it keeps moving until the dialog is
        // dismissed.
        progressWheelInterpolated.setCallback(new ProgressWheel.ProgressCallback() {
            @Override
            public void onProgressUpdate(float progress) {
                if (progress == 0.0f) {
                    progressWheelInterpolated.setProgress(1.0f);
                } else if (progress == 1.0f) {
                    progressWheelInterpolated.setProgress(0.0f);
                }
            }
        });
        return dialog;
    }

    /**
     * Dismisses a progress dialog while its window is still open. Once the activity is destroyed
     * its windows are gone, and dismiss() would throw.
     */
    public static void dismissIfAttached(Dialog dialog) {
        // The decor view's window token is null when the window was never attached or has already
        // been removed, and in that case nothing is done. A null dialog is also ignored.
        if (dialog != null && dialog.getWindow().getDecorView().getWindowToken() != null)
            dialog.dismiss();
    }

    /**
     * 电话对话框
     *
     * @param context
     * @param tel
     * @return
     */
    public static Dialog getTelDialog(final Context context, final String tel) {
        Dialog dialog = null;

        if (dialog == null) {
            // Each call builds a new dialog that the back key or a tap outside can dismiss. The
            // layout must provide teltext, smstext and btn_ok.
            dialog = new Dialog(context, R.style.dialog);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            View view = LayoutInflater.from(context).inflate(R.layout.tel_dialog_layout,
                    null);
            TextView teltext = (TextView) view.findViewById(R.id.teltext);
            // Both rows show the number after their label. Tapping a row acts on that number, and
            // an empty or null number makes the tap do nothing.
            teltext.setText("拨打电话:  " + tel);
            TextView smstext = (TextView) view.findViewById(R.id.smstext);
            smstext.setText("发送短信:  " + tel);
            LinearLayout btn_ok = (LinearLayout) view.findViewById(R.id.btn_ok);
            final Dialog finalDialog = dialog;
            teltext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(tel)) {
                        // ACTION_CALL places the call straight away without a dialer confirmation,
                        // which needs the CALL_PHONE permission. No FLAG_ACTIVITY_NEW_TASK is
                        // added, so the context is expected to be an Activity.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                        context.startActivity(intent);
                    }
                }
            });

            smstext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(tel)) {
                        // The smsto: scheme opens a messaging app with the number filled in as the
                        // recipient.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
                                + tel));
                        context.startActivity(intent);
                    }
                }
            });
            // Only this button dismisses the dialog. The call and SMS rows leave it open behind
            // the activity they start.
            btn_ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finalDialog.dismiss();
                }
            });
            // The inflated view is added with wrap-content size on both axes, so the dialog takes
            // its size from the layout.
            dialog.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return dialog;
    }

    /**
     * 服务器设置对话框
     *
     * @param context
     * @param onOkClickListener
     * @return
     */
    public static Dialog getServerSetupDialog(Context context,
                                              View.OnClickListener onOkClickListener) {
        Dialog dialog = null;

        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            View view = LayoutInflater.from(context).inflate(
                    R.layout.serversetup_dialog_layout, null);
            Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
            // The caller's listener alone handles OK, including closing the dialog if it wants to;
            // this factory never dismisses it. The back key or a tap outside still cancels it.
            btn_ok.setOnClickListener(onOkClickListener);
            dialog.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return dialog;
    }

    /**
     * 检查版本
     *
     * @param context
     * @param onOkClickListener
     * @return
     */
    public static Dialog getCheckupdateDialog(Context context,
                                              View.OnClickListener onOkClickListener) {
        Dialog dialog = null;

        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            View view = LayoutInflater.from(context).inflate(
                    R.layout.checkupdate_dialog_layout, null);
            Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
            // Same pattern as the server setup dialog but built from checkupdate_dialog_layout.
            // The OK listener decides what happens and whether the dialog closes.
            btn_ok.setOnClickListener(onOkClickListener);
            dialog.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return dialog;
    }


    /**
     * 设置对话框
     *
     * @param context
     * @param onOkClickListener
     * @return
     */
    public static Dialog getSettingsDialog(Context context,
                                           View.OnClickListener onOkClickListener) {
        Dialog dialog = null;

        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            View view = LayoutInflater.from(context).inflate(
                    R.layout.settings_dialog_layout, null);
            Button btn_yes = (Button) view.findViewById(R.id.btn_yes);
            Button btn_no = (Button) view.findViewById(R.id.btn_no);
            // Both buttons share one listener, so it has to tell yes from no by the clicked view's
            // id, R.id.btn_yes or R.id.btn_no. Neither button dismisses the dialog on its own.
            btn_yes.setOnClickListener(onOkClickListener);
            btn_no.setOnClickListener(onOkClickListener);
            dialog.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return dialog;
    }

    /**
     * 通用带有cancel/确定
     *
     * @param context
     * @param onCancelClickListener
     * @return
     */
    public static Dialog getCommonDialog(Context context, String msg,
                                         View.OnClickListener onCancelClickListener, View.OnClickListener onOkClickListener
    ) {
        Dialog dialog = null;

        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            View view = LayoutInflater.from(context).inflate(
                    R.layout.common_dialog_layout, null);
            TextView content = (TextView) view.findViewById(R.id.content);
            Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
            // Cancel and OK each get their own listener. Neither button dismisses the dialog
            // itself, so the listeners must do it; a null listener leaves that button inert.
            btn_ok.setOnClickListener(onOkClickListener);
            Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(onCancelClickListener);
            // msg fills the content view; a null msg leaves the text empty.
            content.setText(msg);
            dialog.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return dialog;
    }


    /**
     * Slides the view down by its height plus its bottom margin, with an accelerating curve. For
     * example, a 56 px view with a 16 px bottom margin moves 72 px, which moves it fully out of
     * view when it sits at the parent's bottom edge. Only LinearLayout and RelativeLayout params
     * are handled, and with any other layout params the view stays put. The height is read when
     * the call is made, so a view not yet laid out has height 0 and moves only by its margin.
     */
    public static void hideViews(View view) {
        if (view != null) {
            android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lly = (LinearLayout.LayoutParams) lp;
                int fabBottomMargin = lly.bottomMargin;
                view.animate().translationY(view.getHeight() + fabBottomMargin).setInterpolator(
                        new AccelerateInterpolator(2)).start();
            }
            if (lp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lly = (RelativeLayout.LayoutParams) lp;
                int fabBottomMargin = lly.bottomMargin;
                view.animate().translationY(view.getHeight() + fabBottomMargin).setInterpolator(
                        new AccelerateInterpolator(2)).start();
            }
        }
    }

    /**
     * Undoes hideViews by animating the translation back to 0 with a decelerating curve. A view
     * that was never hidden stays where it is.
     */
    public static void showViews(View view) {
        if (view != null) {
            view.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        }
    }


    /**
     * 跳转到当前值班详细页面
     *
     * @param context
     * @param currentNurseDayModel
     */
    public static void goNA_ScheduleApply(Context context, NurseDayScheduleDetailModel currentNurseDayModel) {
        Intent intent = new Intent(context, NA_ScheduleApply.class);
        Bundle bundle = new Bundle();
        // The model is passed as a Serializable under NurseDayModel, the key the target screen
        // reads it back by.
        bundle.putSerializable("NurseDayModel", currentNurseDayModel);
        intent.putExtras(bundle);
        // Inside a ParallaxSwipeBackActivity, the start goes through that activity's own method;
        // from any other context it is a plain startActivity.
        if (context instanceof ParallaxSwipeBackActivity) {
            ParallaxSwipeBackActivity a = (ParallaxSwipeBackActivity) context;
            a.startParallaxSwipeBackActivty(a, intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 跳转到护士选择详细页面
     *
     * @param context
     */
    public static void goNA_NursesListActivity(Context context, String date, String nursingShiftId) {
        Intent intent = new Intent(context, NA_NursesListActivity.class);
        Bundle bundle = new Bundle();
        // date and nursingShiftId are sent as plain strings under keys of the same names.
        bundle.putString("date", date);
        bundle.putString("nursingShiftId", nursingShiftId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * 跳转到护士长该班护士添加/查看细页面
     *
     * @param context
     */
    public static void goNA_NurseHeadAddListActivity(Context context, String date, String
            nursingShiftId, List<NursingScheduleModel> mScheduleList) {
        // Only each schedule's nurse user id is passed on, as a string list under
        // ScheduleListData. A null schedule list sends an empty list rather than no list. For
        // example, two schedules for users u1 and u2 become [u1, u2].
        ArrayList<String> list = new ArrayList<String>();
        if (mScheduleList != null) {
            for (NursingScheduleModel model : mScheduleList) {
                list.add(model.getNurseUserId());
            }
        }

        Intent intent = new Intent(context, NA_NurseHeadAddListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("date", date);
        bundle.putString("nursingShiftId", nursingShiftId);
        bundle.putStringArrayList("ScheduleListData", list);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 跳转到护士排班审核页面
     *
     * @param context
     */
    public static void goNA_NurseScheduleCheckListActivity(Context context, String date, String
            title) {
        Intent intent = new Intent(context, NA_NurseScheduleCheckListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("date", date);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 跳转到消息主页面
     *
     * @param context
     */
    public static void goNA_MainMessage(Fragment context) {
        // The fragment must be attached, because its activity builds the intent and is checked
        // below.
        Intent intent = new Intent(context.getActivity(), NA_MainMessage
                .class);
        if (context.getActivity() instanceof ParallaxSwipeBackActivity) {
            ParallaxSwipeBackActivity a = (ParallaxSwipeBackActivity) context.getActivity();
            // From a ParallaxSwipeBackActivity, the request code Common.REQUEST_CODE_referdata is
            // handed to that activity's own start method. Otherwise the fragment itself starts for
            // a result, so the fragment's onActivityResult receives it.
            a.startParallaxSwipeBackActivtyByCode(a, intent, Common.REQUEST_CODE_referdata);
        } else {
            context.startActivityForResult(intent, Common.REQUEST_CODE_referdata);
        }
    }


    /*
  进入注册完成页面
   */
    public static void goRegisterActivity(final Activity context, String mobile) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        intent.putExtras(bundle);
        intent.setClass(context, TA_RegisterOkActivity.class);
        // The number travels under mobile, and the caller's onActivityResult sees
        // Common.REQUEST_CODE when the started screen returns.
        context.startActivityForResult(intent, Common.REQUEST_CODE);
    }

    /**
     * Passes the number, the verification code and the phone token under mobile, mobile_code and
     * telephoneToken. It then waits for a result under Common.REQUEST_CODE, so the caller can
     * react when that screen returns.
     */
    public static void goSetPasswordActivity(final Activity context, String mobile,
                                             String code, String telephoneToken) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        bundle.putString("mobile_code", code);
        bundle.putString("telephoneToken", telephoneToken);
        intent.putExtras(bundle);
        intent.setClass(context, TA_FindPasswordFinish.class);
        context.startActivityForResult(intent, Common.REQUEST_CODE);
    }

    /*
   进入找回密码页面
    */
    public static void goFindPassWord(final Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, TA_FindPassWord.class);
        context.startActivity(intent);
    }

    /*
    进入注册页面
     */
    public static void enterRegister(final Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, TA_RegisterActivity.class);
        context.startActivity(intent);
    }

    /*
    跳转到登陆页面
     */
    public static void enterLoginActivity(final Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, NA_LoginActivity.class);
        context.startActivity(intent);
    }

    public static void enterMainActivity(final Activity context) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing NA_MainActivity in the
        // task instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(context, NA_MainActivity.class);
        context.startActivity(intent);
        // The caller is finished after the start, so pressing back on the main screen does not
        // return to it.
        context.finish();
    }

    /*
    到下一个(注册)页面
     */
    public static void enterRegisterNextActivity(final Activity context, UserModel userModel) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The user model is sent as a Serializable under usermodelData.
        bundle.putSerializable("usermodelData", userModel);
        intent.putExtras(bundle);
        intent.setClass(context, NA_RegisterNextActivity.class);
        context.startActivity(intent);
    }

    /*
   到下一个(注册)页面
    */
    public static void enterRegisterOkActivity(final Activity context,UserModel userModel,UserModel
                                                           userheadModel) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Two models are sent, the first under usermodelData and the second under
        // nurseheadmodelData. A null argument simply stores null under its key.
        bundle.putSerializable("usermodelData", userModel);
        bundle.putSerializable("nurseheadmodelData", userheadModel);
        intent.putExtras(bundle);
        intent.setClass(context, NA_RegisterOkActivity.class);
        context.startActivity(intent);
    }


    /**
     * 进入加入科室添加页面
     *
     * @param context
     */
    public static void goJoinDepartmentAdd(final Activity context, DepartmentBean bean) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The department bean travels as a Serializable under departmentbean.
        bundle.putSerializable("departmentbean", bean);
        intent.putExtras(bundle);
        intent.setClass(context, TA_JoinDeapartmentAdd.class);
        context.startActivity(intent);
    }

    /**
     * 进入联系人编辑页面
     *
     * @param context
     * @param userModel
     */
    public static void goEditContactPerson(final Activity context, EmployesBean userModel) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The employee bean is sent under employebean for the edit screen to read.
        bundle.putSerializable("employebean", userModel);
        intent.putExtras(bundle);
        intent.setClass(context, TA_EditContactPerson.class);
        context.startActivity(intent);
    }

    /**
     * 进入排班页面
     *
     * @param context
     */
    public static void goScheduleClassActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TA_ScheduleClassActivity.class);
        context.startActivity(intent);
    }

    /**
     * 班次操作页面，主要是调班
     *
     * @param context
     * @param localdata
     */
    public static void goClassOperation(Context context, String localdata) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The clicked date string goes under currentClickDate.
        bundle.putString("currentClickDate", localdata);
        intent.putExtras(bundle);
        intent.setClass(context, TA_ClassMoveShift.class);
        context.startActivity(intent);
    }

    /**
     * 班次操作页面，是期望
     *
     * @param context
     * @param localdata
     */
    public static void goClassExpectOperation(Context context, String localdata) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Uses the same currentClickDate key as goClassOperation but opens a different screen.
        bundle.putString("currentClickDate", localdata);
        intent.putExtras(bundle);
        intent.setClass(context, TA_ClassExpect.class);
        context.startActivity(intent);
    }


    /**
     * 进入条款页面
     *
     * @param context
     */
    public static void goCA_TermsActivity(Activity context) {
        Intent intent = new Intent(context, CA_TermsActivity.class);
        context.startActivity(intent);
    }

    /**
     * 护士长进入加入科室申请消息界面
     *
     * @param context
     */
    public static void goJoinMessagesActivity(Activity context) {
        Intent intent = new Intent(context, TA_JoinMessages.class);
        context.startActivity(intent);
    }

    /**
     * 进入科室公告界面
     *
     * @param context
     */
    public static void goTA_NoticeMessages(Activity context) {
        Intent intent = new Intent(context, TA_NoticeMessages.class);
        context.startActivity(intent);
    }

    /**
     * 进入科室公告详细界面
     *
     * @param context
     */
    public static void goTA_NoticeDetails(Context context, NoticeBodyBean noticeBodyBean,
                                          Integer id) {
        Intent intent = new Intent(context, TA_NoticeDetails.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("noticebody", noticeBodyBean);
        // putInt unboxes id, so a null id throws NullPointerException before the screen starts.
        // The notice body goes under noticebody.
        bundle.putInt("message_contentid", id);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 进入发布公告界面
     *
     * @param context
     */
    public static void goTA_NoticeSend(Context context) {
        Intent intent = new Intent(context, TA_NoticeSend.class);
        context.startActivity(intent);

    }

    /**
     * 进入人员选择界面
     *
     * @param context
     */
    public static void goTA_EmployesList(Context context, GroupBean groupBean) {
        Intent intent = new Intent(context, TA_EmployesChooseList.class);
        Bundle bundle = new Bundle();
        // The group is passed as a Serializable under groupBean.
        bundle.putSerializable("groupBean", groupBean);
        intent.putExtras(bundle);

        context.startActivity(intent);

    }

    /**
     * 进入我的消息界面
     *
     * @param context
     */
    public static void goNA_MyMessage(Activity context) {
        Intent intent = new Intent(context, TA_SystemMessages.class);
        // Uses the same routing as goNA_ApproveMessage. It goes through the parallax start when
        // the caller supports it and otherwise starts for a result, with
        // Common.REQUEST_CODE_referdata in both cases.
        if (context instanceof ParallaxSwipeBackActivity) {
            ParallaxSwipeBackActivity a = (ParallaxSwipeBackActivity) context;
            a.startParallaxSwipeBackActivtyByCode(a, intent, Common.REQUEST_CODE_referdata);
        } else {
            context.startActivityForResult(intent, Common.REQUEST_CODE_referdata);
        }
    }

    /**
     * 进入创建科室界面
     */
    public static void goCreateDeapartment(Activity context) {
        Intent intent = new Intent(context, TA_CreateDeapartment.class);
        context.startActivity(intent);
    }

    /**
     * 进入排班组人员排序页面
     */
    public static void goTA_EmployesDragSort(Activity context) {
        Intent intent = new Intent(context, TA_EmployesDragSort.class);
        context.startActivity(intent);
    }

       /**
     * 进入班次测算界面
     */
    public static void goClassTotal(Activity activity) {
        Intent i = new Intent(activity, TA_ClassTotal.class);
        // Below API 23 the screen starts normally. From 23 on it starts with a scene transition
        // animation built from the calling activity's window.
        if (Build.VERSION.SDK_INT < 23) {
            activity.startActivity(i);
        } else {
            activity.startActivity(i, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        }

    }


    /**
     * 进入假日管理界面
     */
    public static void goHolidayManager(Activity activity) {
        Intent i = new Intent(activity, TA_HolidayManager.class);
        // Same version split as goClassTotal: a plain start below API 23, and a scene transition
        // from 23 up.
        if (Build.VERSION.SDK_INT < 23) {
            activity.startActivity(i);
        } else {
            activity.startActivity(i, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        }

    }

    /**
     * 进入假日设置界面
     */
    public static void goHolidaySet(Activity activity) {
        Intent i = new Intent(activity, TA_HolidaySet.class);
        // Same version split again, with no extras passed.
        if (Build.VERSION.SDK_INT < 23) {
            activity.startActivity(i);
        } else {
            activity.startActivity(i, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        }

    }

    /**
     * 进入加入科室页面
     */
    public static void goJoinDeapartment(Activity context) {
        Intent intent = new Intent(context, TA_JoinDeapartment.class);
        context.startActivity(intent);
    }

    /**
     * 进入手动添加联系人页面
     *
     * @param context
     */
    public static void goAddContactsByHandle(Activity context) {
        Intent intent = new Intent(context, TA_AddContactByHandle.class);
        context.startActivity(intent);
    }

    /*
   进入通讯录添加联系人页面
    */
    public static void goTA_AddContactPerson(Activity context) {
        Intent intent = new Intent(context, TA_AddByContactList.class);
        context.startActivity(intent);
    }


    /*
   进入班次设置页面
    */
    public static void goTA_ClassSet(Context context) {
        Intent intent = new Intent(context, TA_ClassSet.class);
        context.startActivity(intent);
    }

    /*
   进入分组设置页面
    */
    public static void goTA_GroupSet(Context context) {
        Intent intent = new Intent(context, TA_GroupSet.class);
        context.startActivity(intent);
    }

    /*
   进入班次添加页面
    */
    public static void goTA_AddClass(Activity context) {
        Intent intent = new Intent(context, TA_AddClass.class);
        context.startActivity(intent);
    }

    /*
   进入班次编辑页面
    */
    public static void goTA_EditClass(Activity context, ClassBean classBean) {
        Intent intent = new Intent(context, TA_EditClass.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("classbean", classBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void goTA_ReferenceTemplate(Activity context) {
        Intent intent = new Intent(context, TA_ReferenceTemplate.class);
        context.startActivity(intent);
    }

    public static void goTA_QRCodeInvitation(Activity context) {
        Intent intent = new Intent(context, TA_QRCodeInvitation.class);
        context.startActivity(intent);
    }

    public static void goSearchDepartment(Activity context) {
        Intent intent = new Intent(context, TA_JoinDeapartmentSearch.class);
        context.startActivity(intent);
    }

    public static void goNA_ApproveMessage(Activity context) {
        Intent intent = new Intent(context, TA_ApproveMessage.class);
        // Inside a ParallaxSwipeBackActivity the request code goes to its own start method;
        // otherwise the activity starts the screen for a result with the same code.
        if (context instanceof ParallaxSwipeBackActivity) {
            ParallaxSwipeBackActivity a = (ParallaxSwipeBackActivity) context;
            a.startParallaxSwipeBackActivtyByCode(a, intent, Common.REQUEST_CODE_referdata);
        } else {
            context.startActivityForResult(intent, Common.REQUEST_CODE_referdata);
        }
    }


    /**
     * 进入个人信息的详细页面
     *
     * @param context
     */
    public static void goNA_personalInfoItemAvtivity(Context context, String key) {
        Intent intent = new Intent(context, NA_PersonalInfoItemActivity.class);
        // The key string is sent as an extra named key.
        intent.putExtra("key", key);
        context.startActivity(intent);
    }

    /**
     * 进入"我"界面
     *
     * @param context
     */
    public static void goNA_MeActivity(Context context) {
        Intent intent = new Intent(context, NA_MeActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入个人信息
     *
     * @param context
     */
    public static void goNA_PersonalInfo(Context context) {
        Intent intent = new Intent(context, NA_PersonalInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入系统设置
     *
     * @param context
     */
    public static void goNA_SettingsActivity(Context context) {
        Intent intent = new Intent(context, NA_SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入我的排班界面
     *
     * @param context
     */
    public static void go_MySchedule(Activity context,int pos) {
        Intent intent = new Intent(context, NA_ScheduleActivity.class);
        // pos goes under select_pos, and the screen is started for a result with
        // Common.REQUEST_CODE_referdata.
        intent.putExtra("select_pos",pos);
        context.startActivityForResult(intent,Common.REQUEST_CODE_referdata);
    }

    /**
     * 进入当值排班界面
     *
     * @param context
     */
    public static void go_DayScheduleActivity(Context context,String date) {
        Intent intent = new Intent(context, NA_DayScheduleApply.class);
        // The date string goes under select_date. This start does not wait for a result.
        intent.putExtra("select_date", date);
        context.startActivity(intent);
    }

    /**
     * 进入设置提醒界面
     *
     * @param context
     */
    public static void go_TA_RemindActivity(Context context) {
        Intent intent = new Intent(context, TA_RemindActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入发现界面
     *
     * @param context
     */
    public static void goNA_FindActivity(Context context) {
        Intent intent = new Intent(context, NA_FindActivity.class);
        context.startActivity(intent);
    }

    /**
     * 进入引导（欢迎）界面
     *
     * @param context
     */
    public static void goNA_GuideSplashActivity(Context context) {
        Intent intent = new Intent(context, CA_GuideActivity.class);
        context.startActivity(intent);
    }


    /**
     * 进入启屏界面
     *
     * @param context
     */
    public static void goCA_EntranceActivity(Context context) {
        Intent intent = new Intent(context, TA_EntranceActivity.class);
        context.startActivity(intent);
    }

    /**
     * 时间滚轮弹窗，选择小时和分钟
     *
     * @param context
     * @param v                显示弹窗的父视图
     * @param rightBtnListener 右侧按钮回调
     * @param leftBtnListener  左侧按钮回调
     */

    public static void timePopupwindow(final Context context, View v, final OnWheeSettingBtnListener
            rightBtnListener, final OnWheeSettingBtnListener leftBtnListener) {
        // The time is read once from the device clock in local time, so both wheels open on the
        // present hour and minute.
        final Calendar c = Calendar.getInstance();
        int curHours = c.get(Calendar.HOUR_OF_DAY);
        int curMinutes = c.get(Calendar.MINUTE);

        View popupWindow_view = LayoutInflater.from(context).inflate(R.layout.time_popupwindow, null, false);
        // Full width and wrapped height, and focusable so the popup's views can take key input
        // such as the back key handled below.
        final PopupWindow popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // The hour wheel runs 0 to 23 and the minute wheel 0 to 59, each formatted with %02d, so 5
        // shows as 05. Because both ranges start at 0, an item index equals the value it shows.
        final NumericWheelAdapter mNumericWheelAdapter1 = new NumericWheelAdapter(context, 0, 23, "%02d");
        mNumericWheelAdapter1.setTextSize(20);
        mNumericWheelAdapter1.setTextColor(context.getResources().getColor(R
                .color.chat_detail_item_content_color));

        final NumericWheelAdapter mNumericWheelAdapter2 = new NumericWheelAdapter(context, 0, 59, "%02d");
        mNumericWheelAdapter2.setTextSize(20);
        mNumericWheelAdapter2.setTextColor(context.getResources().getColor(R
                .color.chat_detail_item_content_color));

        final WheelView hours = (WheelView) popupWindow_view.findViewById(R.id.hour);
        hours.setViewAdapter(mNumericWheelAdapter1);

        final WheelView mins = (WheelView) popupWindow_view.findViewById(R.id.mins);
        mins.setViewAdapter(mNumericWheelAdapter2);


        final TextView time_tv = (TextView) popupWindow_view.findViewById(R.id.time_tv);

        final Button mRightBtn = (Button) popupWindow_view.findViewById(R.id.set_btn);
        final Button mLeftBtn = (Button) popupWindow_view.findViewById(R.id.nothing_btn);

        // setCurrentItem can take the clock values directly because index equals value, for
        // example 14:07 selects item 14 and item 7.
        hours.setCurrentItem(curHours);
        mins.setCurrentItem(curMinutes);

        String mStrHour;
        String mStrMine;
        // The label pads to two digits by hand to match the wheel format: hour 9 and minute 5 give
        // 09:05, and hour 14 with minute 30 gives 14:30. Each listener below repeats this padding
        // and reads both wheels rather than using its own callback arguments.
        if (hours.getCurrentItem() < 10) {
            mStrHour = "0" + hours.getCurrentItem();
        } else {
            mStrHour = "" + hours.getCurrentItem();
        }
        if (mins.getCurrentItem() < 10) {
            mStrMine = "0" + mins.getCurrentItem();
        } else {
            mStrMine = "" + mins.getCurrentItem();
        }
        time_tv.setText(mStrHour + ":" + mStrMine);
        // add listeners
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            // One listener serves both wheels because it reads both of them, so the label follows
            // the selection while either wheel turns.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String mStrHour;
                String mStrMine;
                if (hours.getCurrentItem() < 10) {
                    mStrHour = "0" + hours.getCurrentItem();
                } else {
                    mStrHour = "" + hours.getCurrentItem();
                }
                if (mins.getCurrentItem() < 10) {
                    mStrMine = "0" + mins.getCurrentItem();
                } else {
                    mStrMine = "" + mins.getCurrentItem();
                }
                time_tv.setText(mStrHour + ":" + mStrMine);

            }
        };

        // add listeners
        hours.addChangingListener(wheelListener);
        mins.addChangingListener(wheelListener);

        OnWheelClickedListener click = new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                // Tapping a visible item scrolls that wheel to it with animation, so users can
                // pick a value without dragging.
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        hours.addClickingListener(click);
        mins.addClickingListener(click);

        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
            }

            // Refreshes the label once scrolling stops, so it shows the value the wheel settled
            // on.
            public void onScrollingFinished(WheelView wheel) {
                String mStrHour;
                String mStrMine;
                if (hours.getCurrentItem() < 10) {
                    mStrHour = "0" + hours.getCurrentItem();
                } else {
                    mStrHour = "" + hours.getCurrentItem();
                }
                if (mins.getCurrentItem() < 10) {
                    mStrMine = "0" + mins.getCurrentItem();
                } else {
                    mStrMine = "" + mins.getCurrentItem();
                }
                time_tv.setText(mStrHour + ":" + mStrMine);
            }
        };

        // Listeners are registered on both wheels so that moving either one keeps the shared label
        // current.
        hours.addScrollingListener(scrollListener);
        mins.addScrollingListener(scrollListener);

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mStrHour;
                String mStrMine;
                if (hours.getCurrentItem() < 10) {
                    mStrHour = "0" + hours.getCurrentItem();
                } else {
                    mStrHour = "" + hours.getCurrentItem();
                }
                if (mins.getCurrentItem() < 10) {
                    mStrMine = "0" + mins.getCurrentItem();
                } else {
                    mStrMine = "" + mins.getCurrentItem();
                }
                // Hands the popup and the two-digit hour and minute strings to the caller, so a
                // selection of 07:45 arrives as 07 and 45. The popup stays open unless the
                // listener dismisses it. rightBtnListener must not be null.
                rightBtnListener.onclick(popupWindow, mStrHour, mStrMine);
            }
        });


        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mStrHour;
                String mStrMine;
                if (hours.getCurrentItem() < 10) {
                    mStrHour = "0" + hours.getCurrentItem();
                } else {
                    mStrHour = "" + hours.getCurrentItem();
                }
                if (mins.getCurrentItem() < 10) {
                    mStrMine = "0" + mins.getCurrentItem();
                } else {
                    mStrMine = "" + mins.getCurrentItem();
                }
                // The left button delivers the same popup and values to its own listener, so the
                // caller decides what that choice means. leftBtnListener must not be null.
                leftBtnListener.onclick(popupWindow, mStrHour, mStrMine);
            }
        });

        // The animation style is set before showAtLocation so it applies to this showing. The
        // popup is then placed at the bottom of the window that v belongs to.
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        // 在底部显示
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // 触摸弹窗视图时关闭弹窗
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch that reaches the popup's root view closes it. Returning false leaves
                // the event unconsumed, so normal touch handling still runs.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        // 监听虚拟按键的返回键
        popupWindow_view.setFocusableInTouchMode(true);
        // setFocusableInTouchMode above lets the root view hold focus so it receives key events.
        // Back arrives on both key down and key up, but the isShowing check means only the first
        // one dismisses. Returning false leaves every key to normal handling.
        popupWindow_view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
                return false;
            }
        });
    }


}
