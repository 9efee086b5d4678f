/*
 * Lists the shifts of one day. Each row shows an icon chosen by the shift abbreviation, the shift
 * name, an assigned/limit count, and a nested grid of nurses built by
 * DayScheduleApplyNurseGridViewAdapter with the row position. Tapping the row's applicant area
 * creates a HopeNursesDialogListAdapter over the shared mNurseHopeShiftsModels list, builds a
 * dialog positioned next to the tapped view, and then requests the nurses who applied for that
 * shift on that date. The dialog is shown only when the response contains data; otherwise a toast
 * appears. This order is required: the adapter must exist before HopePersonDialog attaches it, and
 * mDialog must be set before the callback shows it.
 */
package com.ixdetra.nursing.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.bean.NurseHopeShiftsModel;
import com.ixdetra.nursing.bean.NursingScheduleModel;
import com.ixdetra.nursing.bean.NursingShiftsNCSModel;
import com.ixdetra.nursing.bean.ScheduleNurserAddAndDeleteModel;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.UIHelper;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.expview.NoScrollGridView;
import com.ixdetra.nursing.ui.BaseRequestCallBack;
import com.ixdetra.nursing.utils.GsonBuilderUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 排班界面
 */
@SuppressLint("InflateParams") 
public class DayScheduleListViewAdapter extends BaseAdapter {

	/**
	 * Holds the dialog from the most recent tap; the response callback shows whichever dialog is
	 * stored here when it runs.
	 */
	private Dialog mDialog = null;
	private List<ScheduleNurserAddAndDeleteModel> mList = new ArrayList<>();
	
	public Context mContext;
	List<NursingShiftsNCSModel> mDayScheduleList;
	HopeNursesDialogListAdapter adapter;
	/**
	 * One list instance is shared: it is cleared and refilled on each request, and it is the same
	 * object handed to the dialog adapter, so notifyDataSetChanged shows the new data.
	 */
	List<NurseHopeShiftsModel>  mNurseHopeShiftsModels=new ArrayList<>();
	private String date;
	
	public DayScheduleListViewAdapter(Context context, List<NursingShiftsNCSModel> dayScheduleList,String mDate){
		this.mContext=context;
		this.mDayScheduleList=dayScheduleList;
		this.date=mDate;
		
	}
	@Override
	public int getCount() {
		return mDayScheduleList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDayScheduleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if(convertView==null){
			viewholder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.day_schedule_apply_item, null);
			viewholder.apply_item_img=(ImageView) convertView.findViewById(R.id.apply_item_img);
			viewholder.apply_item_schedulename=(TextView) convertView.findViewById(R.id.apply_item_schedulename);
			viewholder.apply_item_schedulenum=(TextView) convertView.findViewById(R.id.apply_item_schedulenum);
			viewholder.apply_item_hopePerson=(RelativeLayout) convertView.findViewById(R.id.apply_item_hopePerson);
			viewholder.apply_item_endimg=(ImageView) convertView.findViewById(R.id.apply_item_endimg);
			viewholder.apply_item_gridview=(NoScrollGridView) convertView.findViewById(R.id.apply_item_gridview);
			convertView.setTag(viewholder);
		}else{
			viewholder=(ViewHolder) convertView.getTag();
		}
		
		final NursingShiftsNCSModel model=mDayScheduleList.get(position);
		if(model!=null){
			String shiftsName = model.getShiftsName();
			if(shiftsName!=null){
				viewholder.apply_item_schedulename.setText(shiftsName);
				// A null abbreviation is mapped to an empty string because switching on a null
				// String throws NullPointerException; unmatched values fall to the default icon.
				switch (model.getAbbreviation() != null ? model.getAbbreviation() : "") {
				case "白":
					viewholder.apply_item_img.setImageResource(R.mipmap.pic_morning);
					break;
				case "晚":
					viewholder.apply_item_img.setImageResource(R.mipmap.pic_evening);
					break;
				case "电":
					viewholder.apply_item_img.setImageResource(R.mipmap.pic_computer);
					break;
				case "药":
					viewholder.apply_item_img.setImageResource(R.mipmap.pic_medicine);
					break;
				case "休":
					viewholder.apply_item_img.setImageResource(R.mipmap.pic_rest);
					break;
				default:
					viewholder.apply_item_img.setImageResource(R.mipmap.pic_other);
					break;
				}
			}else{
				viewholder.apply_item_schedulename.setText("其他");
				viewholder.apply_item_img.setImageResource(R.mipmap.pic_other);
			}
			int i=0;
			if(model.getAlreadyNurse()!=null){
				i=model.getAlreadyNurse();
			}
			int j=0;
			if(model.getNursesCountLimit()!=null){
				j=model.getNursesCountLimit();
			}
			// Null counts are treated as 0; for example, 3 assigned against a limit of 5 shows
			// "3/5 人".
			viewholder.apply_item_schedulenum.setText(i+"/"+j+" 人");
			
			final List<NursingScheduleModel> nsModelList=model.getNsModelList();
			// A new grid adapter is created on every bind so the nested grid always matches this
			// row's current nurse list; the row position passed here is what its delete events
			// report.
			DayScheduleApplyNurseGridViewAdapter dayScheduleApplyNurseGridViewAdapter=new DayScheduleApplyNurseGridViewAdapter(mContext,nsModelList,date,model.getNursingShiftsId(),position);
			viewholder.apply_item_gridview.setAdapter(dayScheduleApplyNurseGridViewAdapter);
			
			viewholder.apply_item_hopePerson.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {//V是一行的控件中的控件，。
					// The adapter is created first because HopePersonDialog sets it on the
					// dialog's list, and the request runs last because its callback uses both the
					// adapter and mDialog.
					adapter=new HopeNursesDialogListAdapter(mContext,mNurseHopeShiftsModels,nsModelList,position);
					mDialog=HopePersonDialog(v);
					getHopeNurserList(model);
					}
				});
			}
		return convertView;
	}
	
	 @SuppressLint("InflateParams") public Dialog HopePersonDialog(View v) {
		Dialog dialog = new Dialog(mContext, R.style.mydialog);
		Window w = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(true); 
		LayoutInflater inflater = LayoutInflater.from(mContext);  
        View layout = inflater.inflate(R.layout.day_hopepersondialog, (ListView)v.findViewById(R.id.apply_schdule_hopepersonlist_dg));  
        w.setContentView(layout);  
		ListView listView = (ListView) layout.findViewById(R.id.apply_schdule_hopepersonlist_dg);
		listView.setAdapter(adapter);
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int widthP = wm.getDefaultDisplay().getWidth(); // 获取屏幕宽度
        int heightP = wm.getDefaultDisplay().getHeight(); // 获取屏幕高度
        Window dialogWindow = dialog.getWindow(); 
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
        dialogWindow.setGravity(Gravity.TOP | Gravity.LEFT);
        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();
        // The dialog is three quarters of the tapped view's measured width and a fixed 400 px
        // tall; for example, an 800 px wide view gives a 600 px dialog.
        lp.width = width-width/4; // 宽度 
        lp.height = 400; // 高度 
        // 按点击按钮位置计算显示位置偏移量 
        int[] location = new int[2]; 
        v.getLocationOnScreen(location); // 获取组件当前位置,以左上角为原点 
        int x = location[0]; 
        int y = location[1]; 
        // With the gravity set to top-left, the dialog starts half the view's width to the right
        // of the view's left edge; a view at x 0 that is 800 px wide gives lp.x 400.
        lp.x = width/2+x; // 新位置X坐标 
		// If a 400 px dialog at the view's top would pass the screen bottom, it is placed above
		// the view instead, with a different animation. For example, with a 1920 px screen and y
		// 1700, 2100 > 1920, so lp.y = 1700 - 400 - the view's height.
		if( y+400 > heightP) { 
			lp.y = y - 400 - v.getMeasuredHeight(); // 新位置Y坐标
			dialogWindow.setWindowAnimations(R.style.dialogWindowAnim2);
		}else{
			lp.y = y; // 新位置Y坐标 
			dialogWindow.setWindowAnimations(R.style.dialogWindowAnim1);
		}
		// Applies the adjusted width, height and offsets to the dialog window.
		dialog.onWindowAttributesChanged(lp);
		return dialog;
    	}
	
	
	public List<NurseHopeShiftsModel> getHopeNurserList(NursingShiftsNCSModel model) {
		// Old results are cleared before the new request so the dialog never mixes applicants from
		// two shifts.
		if(mNurseHopeShiftsModels!=null){
			mNurseHopeShiftsModels.clear();
		}
		
		String url = URLs.getNursingHopePersonListViewByDay(mContext);
		RequestParams rq = new RequestParams();
		rq.addQueryStringParameter("access_token", ((AppContext) mContext
				.getApplicationContext()).getAccess_token());
		rq.addQueryStringParameter("scheduleGroupId", model.getSchedualGroupId());
		rq.addQueryStringParameter("nursingShiftsId", model.getNursingShiftsId());
		// The date must have at least three dash-separated numeric parts, or parseInt throws
		// NumberFormatException. The month and day are padded to two digits, so parts "3" and "5"
		// become "03" and "05", and leading zeros are dropped from the year.
		String[] nDate=date.split("-");
		String year = Integer.parseInt(nDate[0])+"";
		String mouth = Integer.parseInt(nDate[1])+"";
		String day = Integer.parseInt(nDate[2])+"";
		if((""+day).length()==1){
			day="0"+day;
		}
		if((""+mouth).length()==1){
			mouth="0"+mouth;
		}
		String mDate=year+"-"+mouth+"-"+day;
		rq.addQueryStringParameter("date", mDate);
		// The request is asynchronous, so the list returned below is normally still empty; the
		// callback fills it later.
		Client.getInstance().send(
				HttpRequest.HttpMethod.GET, url, rq,
				new BaseRequestCallBack(mContext) {
					@Override
					public void onOK(String responseInfo) {
						Gson gson = GsonBuilderUtil.create();
						NurseHopeShiftsModel nurseHopeShiftsModels[] = gson
								.fromJson(responseInfo,
										NurseHopeShiftsModel[].class);
						// A null or empty array from the server shows the "no applicants" toast,
						// and the dialog stays hidden.
						if(nurseHopeShiftsModels!=null&&nurseHopeShiftsModels.length>0){
							mNurseHopeShiftsModels.addAll(Arrays.asList(nurseHopeShiftsModels));
							adapter.notifyDataSetChanged();
							mDialog.show();
						}else{
							UIHelper.ToastMessage(mContext, "没有人申请");
						}
					}
				});
		return mNurseHopeShiftsModels;
		
	}
	

	
	static class  ViewHolder {
		 public ImageView apply_item_img;
		 public TextView apply_item_schedulename;
		 public TextView apply_item_schedulenum;
		 public RelativeLayout apply_item_hopePerson;
		 public ImageView apply_item_endimg;
		 public NoScrollGridView apply_item_gridview;
	}
}
