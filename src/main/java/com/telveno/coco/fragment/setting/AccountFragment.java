/*
 * Shows and edits the profile of the staged user from the user service, sending every edit for the
 * current user id and adding careeId as a GiveeId query parameter when it is set. initData turns
 * the user's fields into a list of title/info maps that a RecyclerView adapter draws, one row per
 * field, and tapping a row opens an edit dialog or another screen chosen by its position. Name,
 * email and home-phone edits change userModel first, then send a PUT to the profile URL with this
 * fragment as listener, and onHttpResponse refreshes the rows once the server answers. The address
 * row is rebuilt from userModel by updateAddress on creation, on every resume and after a screen
 * returns RESULT_OK.
 */
package com.telveno.coco.fragment.setting;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.activity.ChangePassWordActivity;
import com.telveno.coco.activity.FaceActivity;
import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.activity.ProfileAddressActivity;
import com.telveno.coco.activity.ProfilePhoneLinkActivity;
import com.telveno.coco.activity.SubscriptionActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.common.controller.Controller;
import com.telveno.coco.model.UserModel;
import com.telveno.coco.util.AndroidUtil;
import com.telveno.coco.util.GlideUtil;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.telveno.coco.util.Utils;
import com.telveno.coco.view.CircleImageView;
import com.telveno.library.base.BaseFragment;
import com.telveno.library.base.BaseSettingActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.StringUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AccountFragment extends BaseFragment implements View.OnClickListener, OnHttpResponseListener {
    TextView tvSettingAvatar;
    ImageView ivArrows;
    CircleImageView ivSettingAvatar;
    RelativeLayout rlAvatar;
    RecyclerView lvSettingAccountInfo;

    /**
     * Seven rows in a fixed order: the two name rows, email, mobile phone, home phone, password
     * and address; onItemClick, updateAddress and onHttpResponse reach rows by index (2, 4 and 6),
     * so adding or moving a row means changing those indexes too.
     */
    private List<HashMap<String, String>> infoList;
    private CommonAdapter mAdapter;
    private AlertDialog mDialog;
    private UserModel userModel;
    private String userName;
    private String userEmail;
    private String userHomePhone;
    private String userMobilePhone;
    /**
     * Starts as "" so the address row shows empty text when the user has no saved address.
     */
    private String userAddress = "";

    /**
     * Scratch reference reused while building infoList; each row gets a new map.
     */
    HashMap<String, String> item;

    /**
     * Set by updateName, even when it returns early, and read by onHttpResponse to decide whether
     * a successful save touched a name row and which one.
     */
    int currentPosition = 0;
    String currentName = "";

    public static AccountFragment createInstance() {
        return new AccountFragment();
    }

    /**
     * bindView must run before initData, because initData sets the adapter on the RecyclerView
     * that bindView looks up and configures.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_account);
        bindView();
        initData();
        initView();
        initEvent();
        return view;
    }

    private void bindView() {
        tvSettingAvatar = this.findView(R.id.tv_setting_avatar);
        ivArrows = this.findView(R.id.iv_arrows);
        ivSettingAvatar = this.findView(R.id.iv_setting_avatar);
        rlAvatar = this.findView(R.id.rl_avatar);
        lvSettingAccountInfo = this.findView(R.id.lv_setting_account_info);
        lvSettingAccountInfo.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    @Override
    public void initData() {
        // The cast requires the host to be a BaseSettingActivity; a null careeId means the
        // signed-in user's own profile is being edited.
        careeId = ((BaseSettingActivity) getActivity()).getCareeId();
        userModel = Controller.getUserService().getStageUser();
        // Keeps the full name as shown now so onHttpResponse can tell whether a save changed it.
        verifyUserName();
        userEmail = userModel.getEmail();
        userMobilePhone = userModel.getPhone();
        userHomePhone = userModel.getHomePhone();
        infoList = new ArrayList<>();
        // In a Chinese locale row 0 is the last name and row 1 the first name; otherwise the order
        // is reversed, and updateName uses the same check to map a row back to its field.
        if (Utils.isZh(getContext())) {
            item = new HashMap<>();
            item.put("title", getString(R.string.last_name));
            item.put("info", userModel.getLastName());
            infoList.add(item);
            item = new HashMap<>();
            item.put("title", getString(R.string.first_name));
            item.put("info", userModel.getFirstName());
            infoList.add(item);
        } else {
            item = new HashMap<>();
            item.put("title", getString(R.string.first_name));
            item.put("info", userModel.getFirstName());
            infoList.add(item);
            item = new HashMap<>();
            item.put("title", getString(R.string.last_name));
            item.put("info", userModel.getLastName());
            infoList.add(item);
        }
        item = new HashMap<>();
        item.put("title", context.getResources().getString(R.string.label_email));
        item.put("info", userEmail);
        infoList.add(item);
        item = new HashMap<>();
        item.put("title", context.getResources().getString(R.string.label_mobile_phone));
        item.put("info", userMobilePhone);
        infoList.add(item);
        item = new HashMap<>();
        item.put("title", context.getResources().getString(R.string.label_home_phone));
        item.put("info", userHomePhone);
        infoList.add(item);
        item = new HashMap<>();
        item.put("title", context.getResources().getString(R.string.fm_label_password));
        // The password row shows a fixed label, never the stored password; tapping it opens a
        // separate screen.
        item.put("info", context.getResources().getString(R.string.set));
        infoList.add(item);
        item = new HashMap<>();
        item.put("title", context.getResources().getString(R.string.label_address));
        item.put("info", userAddress);
        infoList.add(item);
        // Runs before mAdapter is created, so here it only fills row 6 and the null check in
        // updateAddress skips the refresh.
        updateAddress();
        mAdapter = new CommonAdapter<HashMap<String, String>>(getContext(),
                R.layout.item_setting_base, infoList) {
            @Override
            protected void convert(ViewHolder holder, HashMap<String, String> info, int position) {
                holder.setText(R.id.tv_setting_description, info.get("title"));
                holder.setText(R.id.tv_setting_info, info.get("info"));
                // A new listener is set on each bind, capturing that row's map and position so
                // onItemClick gets the row that was actually drawn.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(info, position);
                    }
                });
            }
        };
        lvSettingAccountInfo.setAdapter(mAdapter);
    }

    /**
     * Joins the two name parts in locale order, e.g. first "Ann" and last "Lee" give "LeeAnn" in
     * Chinese and "Ann Lee" otherwise.
     */
    private void verifyUserName() {
        if (AndroidUtil.isZh(getContext())) {
            userName = userModel.getLastName() + userModel.getFirstName();
        } else {
            userName = userModel.getFirstName() + " " + userModel.getLastName();
        }
    }

    /**
     * Dispatches on row position, so the cases must match the order initData builds: 0 and 1
     * names, 2 email, 3 mobile phone, 4 home phone, 5 password, 6 address.
     */
    private void onItemClick(HashMap<String, String> info, int position) {
        switch (position) {
            case 0:
            case 1:
                mDialog = new AlertDialog(context, info.get("title"), info.get("info"),
                        true, true, 1, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int id, boolean isConfirmButton) {
                        // Acts only on the confirm button and only when the dialog holds an edit
                        // field; the trimmed text goes to updateName with the row position.
                        if (isConfirmButton && mDialog.getmEditText() != null) {
                            String currentName = mDialog.getmEditText().getText().toString().trim();
                            updateName(position, currentName);
                        }
                    }
                });
                mDialog.show();
                break;
            case 2:
                mDialog = new AlertDialog(context, context.getResources().getString(R.string.label_email), userEmail,
                        true, true, 1, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int id, boolean isConfirmButton) {
                        if (isConfirmButton && mDialog.getmEditText() != null) {
                            String currentEmil = mDialog.getmEditText().getText().toString().trim();
                            // An address that fails the check shows a toast and is never sent.
                            boolean checkEmail = AndroidUtil.checkEmail(currentEmil);
                            if (!checkEmail) {
                                showShortToast(getString(R.string.invalid_email));
                                return;
                            }
                            updateEmail(currentEmil);
                        }
                    }
                });
                mDialog.show();
                break;
            case 3:
                // The mobile number is edited on its own screen, given the current number and
                // careeId.
                toActivity(ProfilePhoneLinkActivity.createIntent(context, userMobilePhone, careeId));
                mAdapter.notifyDataSetChanged();
                break;
            case 4:
                mDialog = new AlertDialog(context, context.getResources().getString(R.string.label_home_phone), userHomePhone,
                        true, true, 1, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int id, boolean isConfirmButton) {
                        if (isConfirmButton && mDialog.getmEditText() != null) {
                            String currentHomePhone = mDialog.getmEditText().getText().toString().trim();
                            updateHomePhone(currentHomePhone);
                        }
                    }
                });
                mDialog.show();
                break;
            case 5:
                toActivity(ChangePassWordActivity.createIntent(context, careeId, "secondly"));
                break;
            case 6:
                // With no saved address the screen opens with empty parts, as in updateAddress.
                boolean hasAddress = userModel.getAddress() != null;
                String address = hasAddress ? userModel.getAddress().getLine1() : "";
                String city = hasAddress ? userModel.getAddress().getCity() : "";
                String province = hasAddress ? userModel.getAddress().getState() : "";
                String postcode = hasAddress ? userModel.getAddress().getPostCode() : "";
                intent = ProfileAddressActivity.createIntent(context, address, city, province, postcode, careeId);
                toActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the subscription screen, adding the extra type "caree" when a careeId is set.
     */
    private void subscription() {
        if (careeId == null) {
            toActivity(new Intent(getActivity(), SubscriptionActivity.class));
        } else {
            Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
            intent.putExtra("type", "caree");
            toActivity(intent);
        }
    }

    @Override
    public void initEvent() {
        findViewById(R.id.subscription, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subscription();
            }
        });
        rlAvatar.setOnClickListener(this);
    }


    /**
     * Maps the row and locale to a field: row 0 is LastName in Chinese and FirstName otherwise,
     * row 1 the reverse. Empty or unchanged input stops before any request; otherwise userModel is
     * changed at once, but saved locally only when the server reports success.
     */
    private void updateName(final int tag, String name) {
        currentPosition = tag;
        currentName = name;
        if (TextUtils.isEmpty(name)) {
            return;
        }
        boolean isZh = Utils.isZh(getActivity());
        if (tag == 0 && isZh && name.equals(userModel.getLastName())) {
            showShortToast(getString(R.string.tips_nothing_change));
            return;
        }
        if (tag == 0 && !isZh && name.equals(userModel.getFirstName())) {
            showShortToast(getString(R.string.tips_nothing_change));
            return;
        }
        if (tag == 1 && isZh && name.equals(userModel.getFirstName())) {
            showShortToast(getString(R.string.tips_nothing_change));
            return;
        }
        if (tag == 1 && !isZh && name.equals(userModel.getLastName())) {
            showShortToast(getString(R.string.tips_nothing_change));
            return;
        }
        if (name.equals("")) {
            showShortToast(getString(R.string.tips_name_is_empty));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        if (isZh && tag == 0) {
            params.put("LastName", name);
            userModel.setLastName(name);
        } else if (isZh && tag == 1) {
            params.put("FirstName", name);
            userModel.setFirstName(name);
        } else if (!isZh && tag == 0) {
            params.put("FirstName", name);
            userModel.setFirstName(name);
        } else if (!isZh && tag == 1) {
            params.put("LastName", name);
            userModel.setLastName(name);
        }
        // The profile URL format is filled with the current user id, and careeId is appended as
        // GiveeId, so every edit goes to the same endpoint.
        String strFormat = String.format(HttpRequest.URL_USER_PROFILE, ApplicationController.getInstance().getCurrentUserId());
        String url = (careeId != null) ? strFormat + "?GiveeId=" + careeId : strFormat;
        HttpRequest.put(params, url, HttpRequest.REQUEST_CODE_USER_PROFILE, this);
        // The loading indicator is hidden again at the start of onHttpResponse.
        showLoading();
    }

    /**
     * Compares the trimmed input with the email shown; unchanged or empty input shows a toast and
     * sends nothing. For the user's own profile the new address is saved locally before the
     * request, and again on success.
     */
    private void updateEmail(String email) {
        if (email == null) {
            return;
        }
        String stringTrimed = StringUtil.getTrimedString(email);
        if (stringTrimed.equals(userEmail)) {
            showShortToast(getString(R.string.tips_nothing_change));
            return;
        } else if (stringTrimed.equals("")) {
            showShortToast(getString(R.string.tips_name_is_empty));
            return;
        }
        userModel.setEmail(stringTrimed);
        if (careeId == null) {
            ApplicationController.getInstance().saveCurrentUser(userModel);
        }
        String strFormat = String.format(HttpRequest.URL_USER_PROFILE, ApplicationController.getInstance().getCurrentUserId());
        String url = (careeId != null) ? strFormat + "?GiveeId=" + careeId : strFormat;
        HashMap<String, String> params = new HashMap<>();
        params.put("Email", stringTrimed);
        HttpRequest.put(params, url, HttpRequest.REQUEST_CODE_USER_PROFILE, this);
        showLoading();
    }

    /**
     * Same flow as updateEmail for the HomePhone field, with its own empty-value message.
     */
    private void updateHomePhone(String homePhone) {
        if (homePhone == null) {
            return;
        }
        String stringTrimed = StringUtil.getTrimedString(homePhone);
        if (stringTrimed.equals(userHomePhone)) {
            showShortToast(getString(R.string.tips_nothing_change));
            return;
        } else if (stringTrimed.equals("")) {
            showShortToast(getString(R.string.empty_value));
            return;
        }
        userModel.setHomePhone(stringTrimed);
        if (careeId == null) {
            ApplicationController.getInstance().saveCurrentUser(userModel);
        }
        String strFormat = String.format(HttpRequest.URL_USER_PROFILE, ApplicationController.getInstance().getCurrentUserId());
        String url = (careeId != null) ? strFormat + "?GiveeId=" + careeId : strFormat;
        HashMap<String, String> params = new HashMap<>();
        params.put("HomePhone", stringTrimed);
        HttpRequest.put(params, url, HttpRequest.REQUEST_CODE_USER_PROFILE, this);
        showLoading();
    }

    /**
     * Joins the non-empty address parts with ", ", e.g. Line1 "A", Line2 "", City "C", State "",
     * PostCode "P" gives "A, C, P"; without a post code "A, C, " is cut to "A, C". Does nothing
     * when the user has no address.
     */
    private void updateAddress() {
        if (userModel.getAddress() != null) {
            StringBuilder tmp = new StringBuilder();
            if (!userModel.getAddress().getLine1().equals("")) {
                tmp.append(userModel.getAddress().getLine1());
                tmp.append(", ");
            }
            if (!userModel.getAddress().getLine2().equals("")) {
                tmp.append(userModel.getAddress().getLine2());
                tmp.append(", ");
            }
            if (!userModel.getAddress().getCity().equals("")) {
                tmp.append(userModel.getAddress().getCity());
                tmp.append(", ");
            }
            if (!userModel.getAddress().getState().equals("")) {
                tmp.append(userModel.getAddress().getState());
                tmp.append(", ");
            }
            if (!userModel.getAddress().getPostCode().equals("")) {
                userAddress = tmp.append(userModel.getAddress().getPostCode()).substring(0);
            } else {
                // drop the trailing ", " separator
                userAddress = tmp.substring(0, Math.max(0, tmp.length() - 2));
            }
            // Row 6 is the address row built last in initData.
            infoList.get(6).put("info", userAddress);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Only the avatar row is registered with this listener; the subscription view has its own
        // listener.
        if (v.getId() == R.id.rl_avatar) {
            toActivity(FaceActivity.createIntent(context, userModel.getAvatar(), careeId));
        }
    }

    /**
     * Rereads the avatar URL from shared preferences each time, passing the current time as the
     * last argument so it differs on every resume, and rebuilds the address row after the address
     * screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        ApplicationController.getInstance().getSharedPreferencesUtils();
        String avatarUrl = SharedPreferencesUtils.readString("avatar_url");
        GlideUtil.loadAvatar(context, avatarUrl, ivSettingAvatar, String.valueOf(new Date().getTime()));
        updateAddress();
    }

    /**
     * A null result shows save_failed. Only the exact text "{success:true}" counts as success;
     * anything else is parsed for errorCode and description. Code 100000 clears the saved user and
     * shows a dialog whose button with id 100000 opens login, other code and description pairs go
     * to showHttpErrorInfo, and a parse failure shows request_failed.
     */
    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        LogUtil.getInstance().d("resultJson = " + resultJson);
        hideLoading();
        if (resultJson == null) {
            showShortToast(R.string.save_failed);
            return;
        }
        if (!resultJson.equals("{success:true}")) {
            try {
                JSONObject jsonObj = JSON.parseObject(resultJson);
                Integer errorCode = jsonObj.getInteger("errorCode");
                String description = jsonObj.getString("description");
                if (errorCode != null && errorCode == 100000) {
                    hideLoading();
                    /*session校验失败cookie字段置空*/
                    ApplicationController.getInstance().saveCurrentUser(null);
                    AlertDialog alertDialog = new AlertDialog(context, null, this.getString(R.string.tips_session_validation_error), false,
                            100000, false, new AlertDialog.OnDialogButtonClickListener() {

                        @Override
                        public void onDialogButtonClick(int id, boolean isConfirmButton) {
                            if (id == 100000) {
                                intent = LoginActivity.createIntent(context);
                                toActivity(intent);
                            }
                        }
                    });
                    alertDialog.show();
                } else if (errorCode != null & description != null) {
                    hideLoading();
                    HttpRequest.showHttpErrorInfo(errorCode, context);
                }
            } catch (Exception ex) {
                hideLoading();
                ex.printStackTrace();
                showShortToast(R.string.request_failed);
                LogUtil.getInstance().e("onHttpResponse pase JSON error. Request Code=>" + requestCode);
            }
        } else if (requestCode == HttpRequest.REQUEST_CODE_USER_PROFILE) {
            if (careeId == null) {
                ApplicationController.getInstance().saveCurrentUser(userModel);
            }
            // Name handling depends on currentPosition, which only updateName sets.
            if (currentPosition == 0 || currentPosition == 1) {
                boolean isZh = AndroidUtil.isZh(getContext());
                String fullName;
                if (isZh) {
                    fullName = userModel.getLastName() + userModel.getFirstName();
                } else {
                    fullName = userModel.getFirstName() + " " + userModel.getLastName();
                }
                // The row and the event change only when the rebuilt full name differs from the
                // one last shown, and then userName takes the new value.
                if (!fullName.equals(userName)) {
                    userName = fullName;
                    // The row gets currentName, the trimmed text the user typed, not a value read
                    // back from the server.
                    infoList.get(currentPosition).put("info", currentName);
                    HashMap<String, String> hashMap = new HashMap<>();
                    StringBuilder stringBuilder = new StringBuilder("");
                    if (isZh) {
                        if (!TextUtils.isEmpty(userModel.getLastName())) {
                            stringBuilder.append(userModel.getLastName());
                        }
                        if (!TextUtils.isEmpty(userModel.getFirstName())) {
                            stringBuilder.append(userModel.getFirstName());
                        }
                    } else {
                        if (!TextUtils.isEmpty(userModel.getFirstName())) {
                            stringBuilder.append(userModel.getFirstName());
                        }
                        // The space is always added outside Chinese, so with only a first name
                        // "Ann" the event carries "Ann ".
                        stringBuilder.append(" ");
                        if (!TextUtils.isEmpty(userModel.getLastName())) {
                            stringBuilder.append(userModel.getLastName());
                        }
                    }
                    hashMap.put("info", stringBuilder.toString());
                    // Posts the new full name with careeId under the key "careId", which is null
                    // for the user's own profile.
                    hashMap.put("careId", careeId);
                    EventBus.getDefault().post(hashMap);
                }
            }
            // The email and home-phone rows are refreshed from userModel after every successful
            // profile save, whichever field was edited.
            userEmail = userModel.getEmail();
            infoList.get(2).put("info", userEmail);

            userHomePhone = userModel.getHomePhone();
            infoList.get(4).put("info", userHomePhone);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * After any screen returns RESULT_OK the staged user is reloaded, so the address row reflects
     * what the other screen saved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            userModel = Controller.getUserService().getStageUser();
            updateAddress();
        }
    }

    @Override
    public void initView() {}
}
