/*
 * Shows every nurse except the signed-in user in an alphabetical list that can be filtered by
 * search text and jumped through by letter. onCreate wires the views, then getDate posts the
 * access token and turns the JSON reply into UserModel objects. The reply is stripped of the
 * current user, wrapped with a sort letter by filledData, and handed to a new adapter.
 * SourceDateList keeps the full wrapped list, and both the search box and the side bar read from
 * it through the adapter. Tapping a row opens the shift-move screen for that nurse.
 */
package com.ixdetra.nursing.ui.nurselist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.adapter.NursesListAllAdapter;
import com.ixdetra.nursing.bean.NurseListModelBySort;
import com.ixdetra.nursing.bean.UserModel;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.common.Client;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.expview.ClearEditText;
import com.ixdetra.nursing.expview.SideBar;
import com.ixdetra.nursing.ui.BaseRequestCallBack;
import com.ixdetra.nursing.ui.NA_ToolbarActivity;
import com.ixdetra.nursing.utils.CharacterParser;
import com.ixdetra.nursing.utils.GsonBuilderUtil;
import com.ixdetra.nursing.utils.PinyinUserComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class NA_AllNurseListActivity extends NA_ToolbarActivity implements
		AdapterView.OnItemClickListener {

	private AppContext mApplication = null;
	
	/**
	 * 中文转拼音的工具
	 */
	private CharacterParser characterParser;
	private PinyinUserComparator pinyinComparator;
	private ListView mNurseListView;
	private SideBar mSideBar;
	private TextView dialog;
	private NursesListAllAdapter mAdapter;
	private ClearEditText mClearEditText;// 搜索框

	/**
	 * The full, unfiltered list from the last response, which filterData falls back to when the
	 * search text is empty.
	 */
	private List<NurseListModelBySort> SourceDateList = new ArrayList<NurseListModelBySort>();

	private TextView mDate;
	/**
	 * Raw users from the last response, cleared and refilled on each successful reply.
	 */
	private List<UserModel> nurseUserModels = new ArrayList<UserModel>();

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_nurseslist_all;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.mToolbar.setVisibility(View.VISIBLE);
		setToolbarBackClose(R.mipmap.tab_no);
		getIntent();
		mApplication = (AppContext) getApplication();
		
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinUserComparator();

		// The views must exist before getDate, because its callback attaches the adapter to
		// mNurseListView.
		initView();
		getDate();

	}

	public void initView() {
		mNurseListView = (ListView) findViewById(R.id.nurselist);
		mNurseListView.setOnItemClickListener(this);
		mSideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		mSideBar.setTextView(dialog);

		// 设置右侧触摸监听
		mSideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// Touches that arrive before the first response has created an adapter are
						// ignored.
						if (mAdapter == null) {
							return;
						}
						// 该字母首次出现的位置
						int position = mAdapter.getPositionForSection(s
								.charAt(0));
						// A result of -1 means no row carries that letter, so the list stays where
						// it is.
						if (position != -1) {
							mNurseListView.setSelection(position);
						}

					}
				});

	
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	public void getDate() {
		String url = URLs.get_NurseListAll(this);
		RequestParams rq = new RequestParams();
		// The token goes in the query string even though the request is sent as POST.
		rq.addQueryStringParameter("access_token", mApplication.getAccess_token());
		Client.getInstance().send(HttpRequest.HttpMethod.POST, url, rq,
				new BaseRequestCallBack(this) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onOK(String responseInfo) {
						if (nurseUserModels != null) {
							nurseUserModels.clear();
						}
						Gson gson = GsonBuilderUtil.create();
						// The body is expected to be a bare JSON array of users; a null result
						// leaves the list cleared and the adapter unchanged.
						UserModel[] userModels = gson.fromJson(responseInfo,
								UserModel[].class);
						if (userModels != null) {
							nurseUserModels.addAll(Arrays.asList(userModels));
							deletelistByUserSelf(nurseUserModels);
							SourceDateList = filledData(nurseUserModels);
							// A new adapter is built for every successful reply instead of
							// updating the existing one.
							mAdapter = new NursesListAllAdapter(
									NA_AllNurseListActivity.this,
									SourceDateList);
							mNurseListView.setAdapter(mAdapter);
							BitmapUtils bitmapUtils = new BitmapUtils(
									NA_AllNurseListActivity.this);
							// The xUtils listener is told not to pause image loading on normal
							// scrolls but to pause it during flings.
							mNurseListView.setOnScrollListener(new PauseOnScrollListener(
									bitmapUtils, false, true));
						}
					}

				});
	}

	/**
	 * 删除集合中与用户id相同
	 * 
	 * @param nurseShiftModels
	 */
	private void deletelistByUserSelf(List<UserModel> nurseShiftModels) {
		// The iterator's remove is used so entries can be deleted while the list is being walked;
		// every entry whose id equals the signed-in user's id is dropped.
		Iterator<UserModel> iter = nurseShiftModels.iterator();
		while (iter.hasNext()) {
			UserModel s = iter.next();
			if (s.getId().equals(appContext.getUserModel().getId())) {
				iter.remove();
			}
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<NurseListModelBySort> filterDateList = new ArrayList<NurseListModelBySort>();

		// An empty query reuses SourceDateList itself, so the adapter gets the same list object
		// and not a copy.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (NurseListModelBySort nurseListModelBySort : SourceDateList) {
				String name = nurseListModelBySort.getNurseUserModel()
						.getName();
				if (name != null) {
					// A row matches if its name contains the query anywhere or if the converted
					// name starts with it. For example, "zh" matches a name whose conversion
					// begins with "zhang". Both checks are case-sensitive.
					if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(name).startsWith(
									filterStr.toString())) {
						filterDateList.add(nurseListModelBySort);
					}
				}
			}
		}

		// Typing before the first response arrives filters nothing, because there is no adapter
		// yet.
		if (mAdapter != null) {
			mAdapter.updateListView(filterDateList);
		}
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 * @return
	 */
	private List<NurseListModelBySort> filledData(List<UserModel> date) {
		List<NurseListModelBySort> mSortList = new ArrayList<NurseListModelBySort>();
		if (date != null && date.size() > 0) {

			for (int i = 0; i < date.size(); i++) {
				NurseListModelBySort nurseListModelBySort = new NurseListModelBySort();
				nurseListModelBySort.setNurseUserModel(date.get(i));
				// Null or empty names skip conversion and go under "#".
				if (date.get(i).getName() != null
						&& !date.get(i).getName().equals("")) {
					// 汉字转换成拼音
					String sortString = characterParser
							.getSelling(date.get(i).getName()).substring(0, 1)
							.toUpperCase();

					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						nurseListModelBySort.setSortLetters(sortString
								.toUpperCase());
					} else {
						nurseListModelBySort.setSortLetters("#");
					}

				} else {
					nurseListModelBySort.setSortLetters("#");
				}

				mSortList.add(nurseListModelBySort);
			}
		}
		return mSortList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 封装数据
		Intent intent = new Intent(NA_AllNurseListActivity.this,NA_MoveshiftActivity.class);
		// The item comes from the adapter, so position refers to the current filtered rows rather
		// than SourceDateList.
		intent.putExtra("usermodelData", ((NurseListModelBySort)parent.getItemAtPosition(position)).getNurseUserModel());
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
