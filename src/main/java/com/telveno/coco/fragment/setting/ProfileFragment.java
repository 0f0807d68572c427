/*
 * Shows and edits a profile as a list of setting rows: personal details that open separate editor
 * screens, and daily routine times chosen in an in-place wheel picker. initData builds the rows in
 * a fixed order and creates the picker. onResume and each server reply then refill the row text
 * from userModel through updateUI. A picked time is written into its row and into userModel, and
 * the whole model is sent with a PUT. The profile GET and the PUT share onHttpResponse and are
 * told apart by request code. A non-empty careeId points the calls at that person's profile and
 * skips caching the user and syncing medication.
 */
package com.telveno.coco.fragment.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.activity.ProfileAllergiesActivity;
import com.telveno.coco.activity.ProfileBirthdayActivity;
import com.telveno.coco.activity.ProfileGenderActivity;
import com.telveno.coco.activity.ProfileHeightActivity;
import com.telveno.coco.activity.ProfileMedicalActivity;
import com.telveno.coco.activity.ProfileMedicalAdvActivity;
import com.telveno.coco.activity.ProfileWeightActivity;
import com.telveno.coco.adapter.SettingAdapter;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.MedicationEntity;
import com.telveno.coco.model.RemindsModel;
import com.telveno.coco.model.SettingBaseModel;
import com.telveno.coco.model.SettingItemModel;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.telveno.coco.util.SyncQiwoDataUtils;
import com.telveno.coco.util.TimeUtil;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.util.Utils;
import com.telveno.library.base.BaseFragment;
import com.telveno.library.base.BaseSettingActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.JSON;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

public class ProfileFragment extends BaseFragment implements OnHttpResponseListener{

	/**
	 * Holds the row list given to SettingAdapter; updateUI and the picker callbacks read rows back
	 * through it.
	 */
	private SettingBaseModel		settingBaseModel	= new SettingBaseModel();
	private SettingAdapter			mAdapter;
	/**
	 * Rows in display order, cleared at the start of initData so a recreated view does not add a
	 * second copy. Click handling looks up the clicked row's itemType here by adapter position.
	 */
	private List<SettingItemModel>	mList				= new ArrayList<SettingItemModel>();
	RecyclerView					rvProfileSetting;
	/**
	 * Id of the signed-in user. It fills the profile URL path even when another person's profile
	 * is shown; that person is selected by the GiveeId query instead.
	 */
	private String					userId;

	/**
	 * Scratch reference reused while each row is built in initData.
	 */
	private SettingItemModel		settingItemModel;
	/**
	 * Profile being shown and edited. Each profile GET reply replaces it whole, and picked times
	 * change it in place before it is PUT.
	 */
	private UserModel				userModel;
	private AlertDialog				mDialog;
	/**
	 * Reminder settings read from shared preferences. Only the medicine-reminder flag is used, to
	 * decide what is passed to the medication sync.
	 */
	private RemindsModel			remindsModel;
	private BaseSettingActivity 	mActivity;

	/**
	 * One picker shared by all five time rows. showView is set just before show(), so the
	 * selection callback knows which row and field to update.
	 */
	private OptionsPickerView		pvTime;
	public int						showView;
	public ArrayList<String>		hourlist			= new ArrayList<String>();
	public ArrayList<String>		MinList				= new ArrayList<String>();
	public ArrayList<String>		typeList			= new ArrayList<String>();
	/**
	 * Keys for showView, used as switch labels in the picker callbacks. As final fields with
	 * constant initialisers they count as compile-time constants.
	 */
	public final int				BreakfastTime		= 0;
	public final int				LunchTime			= 1;
	public final int				DinnerTime			= 2;
	public final int				SleepTime			= 3;
	public final int				WakeupTime			= 4;

	private List<MedicationEntity>	medicationList		= new ArrayList<>();


	public static ProfileFragment createInstance() {
		return new ProfileFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view must be bound before initData installs the adapter on rvProfileSetting, and
		// initData must run before initEvent registers a click listener on mAdapter.
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.fragment_profile);
		bindView();
		initData();
		initView();
		initEvent();
		return view;
	}

	private void bindView() {
		rvProfileSetting = findView(R.id.rv_profile_setting);
	}


	@Override
	public void initData() {
		// This reads careeId before it is refreshed from the host activity further down. When it
		// is empty, the cached current user seeds the rows; otherwise the model already held is
		// used, or a new empty one if there is none.
		if (TextUtils.isEmpty(careeId)) {
			userModel = ApplicationController.getInstance().getCurrentUser();
		}
		if (userModel == null) {
			userModel = new UserModel();
		}
		userId = ApplicationController.getInstance().getCurrentUserId();
		LogUtil.getInstance().i("init_userModel = " + userModel.toString());
		LogUtil.getInstance().d("careeId = " + careeId);


		mList.clear();
		remindsModel = SharedPreferencesUtils.getRemindsModel();
		if (remindsModel == null) {
			remindsModel = new RemindsModel();
		}
		LogUtil.getInstance().d("init remindsModel = " + remindsModel.toString());


		// The host must be a BaseSettingActivity or this cast throws. careeId must be taken from
		// it before getProfileInfo builds the URL.
		mActivity = (BaseSettingActivity) getActivity();
		careeId = mActivity.getCareeId();
		// The request is asynchronous and its reply arrives later in onHttpResponse, so the rows
		// below are first built from the cached or empty model.
		getProfileInfo();
		settingItemModel = new SettingItemModel();
		settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_gender));
		// In a Chinese locale, any value other than exactly "Male", including null, is shown with
		// the female label.
		String result = userModel.getGender();
		if (Utils.isZh(getActivity())) {
			if ("Male".equals(result)) {
				result = "男";
			} else {
				result = "女";
			}
		}
		settingItemModel.setSettingItemInfo(result);
		settingItemModel.setViewType(1);
		settingItemModel.setItemType(110);
		mList.add(settingItemModel);

		settingItemModel = new SettingItemModel();
		settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_birthday));
		// A missing birthday is written into the model as today's month and day sixty years back,
		// in MM/dd/yyyy form. For month 3, day 5 and year Y this gives "03/05/" followed by Y
		// minus 60.
		if (TextUtils.isEmpty(userModel.getBirthday())) {
			Calendar calendar = Calendar.getInstance();
			int defaultYear = calendar.get(Calendar.YEAR) - 60;
			int defaultMonth = calendar.get(Calendar.MONTH) + 1;
			int defaultDate = calendar.get(Calendar.DAY_OF_MONTH);
			result = String.format("%02d/%02d/%d", defaultMonth, defaultDate, defaultYear);
			userModel.setBirthday(result);
		}
		settingItemModel.setSettingItemInfo(userModel.getBirthday());
		settingItemModel.setViewType(1);
		settingItemModel.setItemType(111);
		mList.add(settingItemModel);

		settingItemModel = new SettingItemModel();
		settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_height));
		// Height, weight and the times go in raw here. updateUI, which onResume calls after
		// onCreateView, replaces them with unit-formatted and time-formatted text.
		settingItemModel.setSettingItemInfo(userModel.getHeight());
		settingItemModel.setViewType(1);
		settingItemModel.setItemType(112);
		mList.add(settingItemModel);

		settingItemModel = new SettingItemModel();
		settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_weight));
		settingItemModel.setSettingItemInfo(userModel.getWeight());
		settingItemModel.setViewType(1);
		settingItemModel.setItemType(113);
		mList.add(settingItemModel);

		settingItemModel = new SettingItemModel();
		settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_medical));
		settingItemModel.setSettingItemInfo(getString(R.string.value_no));
		if (userModel.getMedicalConditions() != null) {
			if (userModel.getMedicalConditions().getOnMedical()) {
				settingItemModel.setSettingItemInfo(getString(R.string.value_yes));
			}
		}
		settingItemModel.setViewType(1);
		settingItemModel.setItemType(114);
		mList.add(settingItemModel);

		settingItemModel = new SettingItemModel();
		settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_allergies));
		settingItemModel.setSettingItemInfo(getString(R.string.value_no));
		if (userModel.getAllergies() != null) {
			// Shows yes when either flag is set.
			if (userModel.getAllergies().getCarryEpi() | userModel.getAllergies().getHasAllergies()) {
				settingItemModel.setSettingItemInfo(getString(R.string.value_yes));
			}
		}
		settingItemModel.setViewType(1);
		settingItemModel.setItemType(115);
		mList.add(settingItemModel);

		// The advance-directive row exists only outside China, so every later row moves up by one
		// place there. The picker callbacks rely on this fixed order.
		if (!Utils.inChina()) {
			settingItemModel = new SettingItemModel();
			settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_medical_advance));
			settingItemModel.setSettingItemInfo(getString(R.string.value_no));
			if (userModel.getAdvMedDirectives() != null) {
				// A DNR takes priority and shows yes even when proxies exist. Otherwise a
				// non-empty proxy array shows the proxy label, and anything else leaves no.
				if (userModel.getAdvMedDirectives().getHasDNR()) {
					settingItemModel.setSettingItemInfo(getString(R.string.value_yes));
				} else if (userModel.getAdvMedDirectives().getHealthCareProxies() != null && userModel.getAdvMedDirectives().getHealthCareProxies().length > 0) {
					settingItemModel.setSettingItemInfo(getString(R.string.value_proxy));
				}
			}
			settingItemModel.setViewType(1);
			settingItemModel.setItemType(116);
			mList.add(settingItemModel);
		}

		// This row and the blank one at the end carry itemType 121, which has no click case, so
		// tapping them does nothing.
		settingItemModel = new SettingItemModel();
		settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_profile_daily));
		settingItemModel.setViewType(3);
		settingItemModel.setItemType(121);
		mList.add(settingItemModel);

		// From here the rows wake-up, breakfast, lunch, dinner and bedtime sit at indexes 8 to 12
		// (7 to 11 in China). The picker callbacks address them by those indexes.
		settingItemModel = new SettingItemModel();
		settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_reminder_wake_up));
		settingItemModel.setSettingItemInfo(userModel.getWakeupTime());
		settingItemModel.setViewType(1);
		settingItemModel.setItemType(117);
		mList.add(settingItemModel);

		settingItemModel = new SettingItemModel();
		settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_reminder_breakfast));
		settingItemModel.setSettingItemInfo(userModel.getBreakfastTime());
		settingItemModel.setViewType(1);
		settingItemModel.setItemType(118);
		mList.add(settingItemModel);

		settingItemModel = new SettingItemModel();
		settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_reminder_lunch));
		settingItemModel.setSettingItemInfo(userModel.getLunchTime());
		settingItemModel.setViewType(1);
		settingItemModel.setItemType(119);
		mList.add(settingItemModel);

		settingItemModel = new SettingItemModel();
		settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_reminder_dinner));
		settingItemModel.setSettingItemInfo(userModel.getDinnerTime());
		settingItemModel.setViewType(1);
		settingItemModel.setItemType(120);
		mList.add(settingItemModel);

		settingItemModel = new SettingItemModel();
		settingItemModel.setSettingItemTitle(context.getResources().getString(R.string.label_reminder_bedtime));
		settingItemModel.setSettingItemInfo(userModel.getBedtimeTime());
		settingItemModel.setViewType(1);
		settingItemModel.setItemType(122);
		mList.add(settingItemModel);

		settingItemModel = new SettingItemModel();
		settingItemModel.setSettingItemTitle("");
		settingItemModel.setViewType(3);
		settingItemModel.setItemType(121);
		mList.add(settingItemModel);
		settingBaseModel.setList(mList);
		mAdapter = new SettingAdapter(settingBaseModel);
		LinearLayoutManager manager = new LinearLayoutManager(context);
		rvProfileSetting.setLayoutManager(manager);
		rvProfileSetting.setAdapter(mAdapter);
		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int currentMin = Calendar.getInstance().get(Calendar.MINUTE);
		// The picker columns are cleared and rebuilt on each initData, for the same reason mList
		// is cleared.
		hourlist.clear();
		MinList.clear();
		typeList.clear();
		// The device's 24-hour setting chooses the picker shape. It is either hours 0 to 23 with
		// minutes, or hours 1 to 12 with minutes and an AM/PM column. Both pickers store the time
		// as "hh:mm AM/PM".
		if (TimeUtil.is24HourFormat(getContext())) {
			for (int i = 0; i < 24; i++) {
				hourlist.add(i + "");
			}
			for (int j = 0; j < 60; j++) {
				MinList.add(j + "");
			}
			initTimePicker24(hourlist, MinList, currentHour, currentMin);
		} else {
			for (int i = 1; i < 13; i++) {
				hourlist.add(i + "");
			}
			for (int j = 0; j < 60; j++) {
				MinList.add(j + "");
			}
			typeList.add("AM");
			typeList.add("PM");
			// For hour 15 the start position is index |15-12|-1 = 2, which is the entry "3", with
			// AM/PM index 1, which is PM.
			initTimePicker12(hourlist, MinList, typeList, Math.abs(currentHour - 12) - 1, currentMin, currentHour - 12 > 0 ? 1 : 0);
		}
	}

	@Override
	public void initEvent() {
		mAdapter.setOnItemClick(new SettingAdapter.OnItemClick() {
			@Override
			public void onItemClick(int position) {
				// Dispatch goes by itemType rather than position, so it stays correct whether or
				// not the advance-directive row is present.
				int itemType = mList.get(position).getItemType();
				switch (itemType) {
					case 110:
						// Each editor gets the current model and careeId under request code 10086.
						// onActivityResult ignores the code and refetches the profile on any
						// RESULT_OK.
						startActivityForResult(ProfileGenderActivity.createIntent(context, userModel, careeId), 10086);
						break;

					case 111:
						startActivityForResult(ProfileBirthdayActivity.createIntent(context, userModel, careeId), 10086);
						break;

					case 112:
						startActivityForResult(ProfileHeightActivity.createIntent(context, userModel, careeId), 10086);
						break;

					case 113:
						startActivityForResult(ProfileWeightActivity.createIntent(context, userModel, careeId), 10086);
						break;

					case 114:
						startActivityForResult(ProfileMedicalActivity.createIntent(context, userModel, careeId), 10086);
						break;

					case 115:
						startActivityForResult(ProfileAllergiesActivity.createIntent(context, userModel, careeId), 10086);
						break;

					case 116:
						// This row opens through the base class's toActivity with the same code,
						// not through startActivityForResult.
						toActivity(ProfileMedicalAdvActivity.createIntent(context, userModel, careeId), 10086);
						break;

					case 117:
						// showView must be set before show() so the shared picker's callback
						// writes to the wake-up row and field.
						showView = WakeupTime;
						pvTime.show();
						break;

					case 118:
						showView = BreakfastTime;
						pvTime.show();
						break;

					case 119:
						showView = LunchTime;
						pvTime.show();
						break;

					case 120:
						showView = DinnerTime;
						pvTime.show();
						break;

					case 122:
						showView = SleepTime;
						pvTime.show();
						break;
				}
			}
		});

	}

	private void getProfileInfo() {
		// URL_USER_PROFILE is a format string that takes the user id. GiveeId is appended whenever
		// careeId is non-null, even if it is empty.
		String url = String.format(HttpRequest.URL_USER_PROFILE, userId);
		if (careeId != null) {
			url = url + "?GiveeId=" + careeId;
		}
		LogUtil.getInstance().d("getCareeProfile url = " + url);
		HttpRequest.get(null, url, HttpRequest.REQUEST_CODE_USER_PROFILE, this);
		// hideLoading at the top of onHttpResponse clears this on every reply path.
		showLoading();
	}

	private void setProfileInfo(UserModel userModel) {
		LogUtil.getInstance().d("setProfileInfo userModel = " + userModel);
		String url = String.format(HttpRequest.URL_USER_PROFILE, userId);
		if (careeId != null) {
			url = url + "?GiveeId=" + careeId;
		}
		// Request code 21 marks the save reply in onHttpResponse, where it triggers a medication
		// sync for the user's own profile.
		HttpRequest.put(userModel, url, 21, ProfileFragment.this);
		showLoading();

	}

	@Override
	public void initView() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the rows on every return to the screen, including after an editor closes, from
		// whatever userModel holds at that moment.
		updateUI();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful editor result refetches the whole profile instead of reading data back
		// from the intent.
		if (resultCode == Activity.RESULT_OK) {
			getProfileInfo();
		}
	}

	private void updateUI() {
		// Rows are matched by itemType, so this works with or without the advance-directive row.
		// Types without a branch keep their text.
		List<SettingItemModel> userItems = settingBaseModel.getList();
		if (userItems != null) {
			String result;
			for (SettingItemModel model : userItems) {
				int type = model.getItemType();
				if (type == 110) {
					result = userModel.getGender();
					if (Utils.isZh(getActivity())) {
						if ("Male".equals(result)) {
							result = "男";
						} else {
							result = "女";
						}
					}
					model.setSettingItemInfo(result);
				} else if (type == 111) {
					if (TextUtils.isEmpty(userModel.getBirthday())) {
						Calendar calendar = Calendar.getInstance();
						int defaultYear = calendar.get(Calendar.YEAR) - 60;
						int defaultMonth = calendar.get(Calendar.MONTH) + 1;
						int defaultDate = calendar.get(Calendar.DAY_OF_MONTH);
						result = String.format("%02d/%02d/%d", defaultMonth, defaultDate, defaultYear);
						userModel.setBirthday(result);
					}
					model.setSettingItemInfo(userModel.getBirthday());
				} else if (type == 112) {
					String height = userModel.getHeight();
					// Only the exact unit "Imperial" switches to feet and inches. Anything else,
					// including null, shows centimetres with one decimal, so "170" becomes "170.0
					// " plus the cm label. A non-empty height must parse as a double or this
					// throws.
					if (userModel.getUnit() != null && userModel.getUnit().equals("Imperial")) {
						if (height != null && height.trim().length() > 0) {
							height = ToolUtil.smartFtIn(Double.parseDouble(height), context);
						} else {
							height = "";
						}
					} else {
						if (!TextUtils.isEmpty(height)) {
							height = String.format("%.1f ", Double.parseDouble(height)) + getString(R.string.unit_CM);
						} else {
							height = "";
						}
					}
					model.setSettingItemInfo(height);

				} else if (type == 113) {
					String weight;
					// Unlike height, weight is not checked for empty before formatting. The unit
					// choice follows the same "Imperial" rule.
					if (userModel.getUnit() != null && userModel.getUnit().equals("Imperial")) {
						weight = ToolUtil.formatWeighttolb(userModel.getWeight()) + " " + getString(R.string.unit_weight);
					} else {
						weight = ToolUtil.formatWeightKgToKg(userModel.getWeight()) + " " + getString(R.string.unit_weight_kg);
					}
					model.setSettingItemInfo(weight);
				} else if (type == 114) {
					model.setSettingItemInfo(getString(R.string.value_no));
					if (userModel.getMedicalConditions() != null) {
						if (userModel.getMedicalConditions().getOnMedical()) {
							model.setSettingItemInfo(getString(R.string.value_yes));
						}
					}
				} else if (type == 115) {
					model.setSettingItemInfo(getString(R.string.value_no));
					if (userModel.getAllergies() != null) {
						if (userModel.getAllergies().getHasAllergies() | userModel.getAllergies().getCarryEpi()) {
							model.setSettingItemInfo(getString(R.string.value_yes));
						}
					}
				} else if (type == 116) {
					model.setSettingItemInfo(getString(R.string.value_no));
					if (userModel.getAdvMedDirectives() != null) {
						if (userModel.getAdvMedDirectives().getHasDNR()) {
							model.setSettingItemInfo(getString(R.string.value_yes));
						} else if (userModel.getAdvMedDirectives().getHealthCareProxies() != null && userModel.getAdvMedDirectives().getHealthCareProxies().length > 0) {
							model.setSettingItemInfo(getString(R.string.value_proxy));
						}
					}
				} else if (type == 117) {
					// Stored times are in the "hh:mm AM/PM" form the picker callbacks write, and
					// TimeUtil turns them into the displayed text.
					model.setSettingItemInfo(TimeUtil.getFormattedTime(getActivity(), userModel.getWakeupTime()));
				} else if (type == 118) {
					model.setSettingItemInfo(TimeUtil.getFormattedTime(getActivity(), userModel.getBreakfastTime()));
				} else if (type == 119) {
					model.setSettingItemInfo(TimeUtil.getFormattedTime(getActivity(), userModel.getLunchTime()));
				} else if (type == 120) {
					model.setSettingItemInfo(TimeUtil.getFormattedTime(getActivity(), userModel.getDinnerTime()));
				} else if (type == 122) {
					model.setSettingItemInfo(TimeUtil.getFormattedTime(getActivity(), userModel.getBedtimeTime()));
				}
			}
		}
		mAdapter.notifyDataSetChanged();

	}


	/**
	 * The columns are hour labels 1 to 12, minutes 0 to 59 and AM/PM. opt1, opt2 and third are the
	 * initial wheel indexes.
	 */
	private void initTimePicker12(ArrayList<String> option1Items, ArrayList<String> option2Items,
								  ArrayList<String> option3Items, int opt1, int opt2, final int third) {
		pvTime = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {

			@Override
			@SuppressLint("SetTextI18n")
			public void onOptionsSelect(int options1, int option2, int option3, View v) {
				LogUtil.getInstance().d("time option1:" + options1);

				// Hour index 0 is the label "1", so the hour is the index plus one. Indexes 2, 7
				// and 1 give "03:07 PM".
				String time = String.format("%02d", options1 + 1) + ":" + String.format("%02d", option2) + " " + typeList.get(option3);
				// the medical advance item is not listed in China, shifting the following rows up by one
				int week = Utils.inChina() ? 1 : 0;
				// Each case updates the row by fixed index minus the China offset, then the
				// matching model field. It then redraws the list and PUTs the whole model.
				switch (showView) {
					case WakeupTime:
						settingBaseModel.getList().get(8 - week).setSettingItemInfo(TimeUtil.getFormattedTime(getActivity(), time));
						userModel.setWakeupTime(time);
						mAdapter.notifyDataSetChanged();
						setProfileInfo(userModel);
						break;
					case BreakfastTime:
						settingBaseModel.getList().get(9 - week).setSettingItemInfo(TimeUtil.getFormattedTime(getActivity(), time));
						userModel.setBreakfastTime(time);
						mAdapter.notifyDataSetChanged();
						setProfileInfo(userModel);
						break;
					case LunchTime:
						settingBaseModel.getList().get(10 - week).setSettingItemInfo(TimeUtil.getFormattedTime(getActivity(), time));
						userModel.setLunchTime(time);
						mAdapter.notifyDataSetChanged();
						setProfileInfo(userModel);
						break;

					case DinnerTime:
						settingBaseModel.getList().get(11 - week).setSettingItemInfo(TimeUtil.getFormattedTime(getActivity(), time));
						userModel.setDinnerTime(time);
						mAdapter.notifyDataSetChanged();
						setProfileInfo(userModel);
						break;

					case SleepTime:
						settingBaseModel.getList().get(12 - week).setSettingItemInfo(TimeUtil.getFormattedTime(getActivity(), time));
						userModel.setBedtimeTime(time);
						mAdapter.notifyDataSetChanged();
						setProfileInfo(userModel);
						break;

				}

			}
		}).
				setLabels(null, null, null).
				build();
		pvTime.setSelectOptions(opt1, opt2, third);
		pvTime.setNPicker(option1Items, option2Items, option3Items);
	}


	/**
	 * The columns are hours 0 to 23 and minutes, with the third column passed as null. The
	 * selection is converted to the same 12-hour string the 12-hour picker stores.
	 */
	private void initTimePicker24(ArrayList<String> option1Items, ArrayList<String> option2Items, int opt1, int opt2) {
		pvTime = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {

			@Override
			@SuppressLint("SetTextI18n")
			public void onOptionsSelect(int options1, int option2, int option3, View v) {
				LogUtil.getInstance().d("time option1:" + options1);
				String min = String.format("%02d", option2);
				String setHour = String.format("%02d", options1);
				String setTime;
				// Converts to 12-hour form: 0 becomes 12 AM, 12 becomes 12 PM, 1 to 11 stay AM,
				// and 13 to 23 drop twelve and become PM. Indexes 15 and 7 give "03:07 PM".
				if (options1 == 0) {
					setTime = "12:" + min + " " + "AM";
				} else if (options1 == 12) {
					setTime = "12:" + min + " " + "PM";
				} else if (options1 < 12) {
					setTime = setHour + ":" + min + " " + "AM";
				} else {
					int hour = options1 - 12;
					setHour = String.format("%02d", hour);
					setTime = setHour + ":" + min + " " + "PM";
				}

				// the medical advance item is not listed in China, shifting the following rows up by one
				int week = Utils.inChina() ? 1 : 0;
				// Uses the same row-by-index update and PUT as the 12-hour picker.
				switch (showView) {
					case WakeupTime:
						settingBaseModel.getList().get(8 - week).setSettingItemInfo(TimeUtil.getFormattedTime(getActivity(), setTime));
						userModel.setWakeupTime(setTime);
						mAdapter.notifyDataSetChanged();
						setProfileInfo(userModel);
						break;
					case BreakfastTime:
						settingBaseModel.getList().get(9 - week).setSettingItemInfo(TimeUtil.getFormattedTime(getActivity(), setTime));
						userModel.setBreakfastTime(setTime);
						mAdapter.notifyDataSetChanged();
						setProfileInfo(userModel);
						break;
					case LunchTime:
						settingBaseModel.getList().get(10 - week).setSettingItemInfo(TimeUtil.getFormattedTime(getActivity(), setTime));
						userModel.setLunchTime(setTime);
						mAdapter.notifyDataSetChanged();
						setProfileInfo(userModel);
						break;
					case DinnerTime:
						settingBaseModel.getList().get(11 - week).setSettingItemInfo(TimeUtil.getFormattedTime(getActivity(), setTime));
						userModel.setDinnerTime(setTime);
						mAdapter.notifyDataSetChanged();
						setProfileInfo(userModel);
						break;

					case SleepTime:
						settingBaseModel.getList().get(12 - week).setSettingItemInfo(TimeUtil.getFormattedTime(getActivity(), setTime));
						userModel.setBedtimeTime(setTime);
						mAdapter.notifyDataSetChanged();
						setProfileInfo(userModel);
						break;
				}
			}
		}).

				setLabels(null, null, null).
				build();
		pvTime.setSelectOptions(opt1, opt2);
		pvTime.setNPicker(option1Items, option2Items, null);
	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void getMedicationList() {
		// Always uses the signed-in user's id, never careeId, so only that user's medication
		// reminders are fetched and synced.
		String url = HttpRequest.URL_BASE + String.format("/setting/users/%1$s/reminder/med", ApplicationController.getInstance().getCurrentUserId());
		LogUtil.getInstance().i("url = " + url);

		RequestUtils.get(getActivity(), url, new HashMap<String, String>(), 1, new MyObserver<ResponseBody>() {
			@Override
			public void onSuccess(String string) {
				LogUtil.getInstance().d("onSuccess result = " + string);
				// An empty body leaves medicationList and the synced data as they were.
				if (!TextUtils.isEmpty(string)) {
					medicationList.clear();
					// Replaces the list contents. requireNonNull throws a NullPointerException if
					// parsing yields null.
					medicationList.addAll(Objects.requireNonNull(JSON.parseArray(string, MedicationEntity.class)));
					LogUtil.getInstance().d("medicationList = " + String.valueOf(medicationList));
					// remindsModel was read in initData, so a reminder setting changed since then
					// is not seen here. With the flag off, SyncMedicine receives null instead of
					// the list.
					if (remindsModel.getMedicineReminder()) {
						SyncQiwoDataUtils.SyncMedicine(context, medicationList);
					} else {
						SyncQiwoDataUtils.SyncMedicine(context, null);
					}
				}
			}

			@Override
			public void onFailure(Throwable e, String code, String errorMsg) {
				LogUtil.getInstance().e("e = " + e.getMessage() + "\r\nonFailure code = " + code + " & errorMsg = " + errorMsg);
			}
		});
	}

	@Override
	public void onHttpResponse(int requestCode, String resultJson, Exception e) {
		LogUtil.getInstance().i("resultJson = " + resultJson);
		// Runs first so the loading shown by getProfileInfo or setProfileInfo is cleared on every
		// path.
		hideLoading();
		// A null body only shows a toast and leaves userModel unchanged.
		if (resultJson == null) {
			showShortToast(R.string.request_failed);
			LogUtil.getInstance().d("resultJson == null");
			return;
		}

		try {
			JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(resultJson);
			Integer errorCode = jsonObject.getInteger("errorCode");
			String description = jsonObject.getString("description");
			// errorCode 100000 shows the session-validation message and clears the cached user.
			// The dialog's button carries the same code and opens the login screen.
			if (errorCode != null && errorCode == 100000) {
				ApplicationController.getInstance().saveCurrentUser(null);
				AlertDialog dialog = new AlertDialog(context, null, getString(R.string.tips_session_validation_error), false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {
					@Override
					public void onDialogButtonClick(int requestCode, boolean isPositive) {
						switch (requestCode) {
							case 100000:
								intent = LoginActivity.createIntent(context);
								toActivity(intent);
								break;
						}
					}
				});
				dialog.show();
				return;
			}
			// Any other reply that has both an errorCode and a description is shown as an error
			// and ends handling.
			if (errorCode != null & description != null) {
				HttpRequest.showHttpErrorInfo(errorCode, context);
				return;
			}

			if (requestCode == HttpRequest.REQUEST_CODE_USER_PROFILE) {
				LogUtil.getInstance().d("userModel from url = " + userModel.toString());
				// The profile reply replaces userModel entirely; the line above logs the old model
				// before it is overwritten.
				userModel = JSON.parseObject(resultJson, UserModel.class);
			} else if (requestCode == 21) {
				LogUtil.getInstance().d("setProfileInfo resultJson = " + resultJson);
				if (TextUtils.isEmpty(careeId)) {
					getMedicationList();
				}
			}

			// Runs for both request codes. A model without an id is neither cached nor shown.
			if (userModel != null && userModel.getId() != null) {
				if (TextUtils.isEmpty(careeId)) {
					// Only the user's own profile is cached as the current user, so viewing
					// another person's profile does not overwrite the signed-in account.
					ApplicationController.getInstance().saveCurrentUser(userModel);
				}
				updateUI();
			}
		} catch (Exception ex) {
			LogUtil.getInstance().e(ex.getMessage());
			showShortToast(R.string.request_failed);
		}

	}

}
