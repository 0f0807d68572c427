/*
 * Shows and edits four goals (daily activity, sleep hours, exercise minutes and weight), either
 * for the signed-in user or, when a careeId arrives in the Intent, for that other person. Each
 * load first paints a local model and then fetches the goals from the server and repaints. For the
 * user's own goals the local model comes from SharedPreferences and is written back there; for a
 * careeId it starts blank. Each accepted edit changes the shared currentGoalsModel and sends it in
 * a PUT through saveAndExit, whose reply arrives in onHttpResponse. Weight is shown in pounds when
 * unit is "Imperial" but stored in kilograms.
 */
package com.telveno.coco.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.GoalsModel;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.SharedPreferencesUtils;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.util.Utils;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.JSON;
import com.telveno.library.util.StringUtil;
import com.melrenia.zhbraceletsdk.service.ZhBraceletService;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

/**
 * 手环目标设置页
 */
public class DeviceGoalActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, OnBottomDragListener, OnHttpResponseListener {
    private static final String TAG = "DeviceGoalActivity";

    /**
     * Bracelet service held by the application, taken once when the activity object is
     * constructed.
     */
    private ZhBraceletService mBleService = ApplicationController.getInstance().getZhBraceletService();

    private LinearLayout llGoalActivity, llGoalSleep, llGoalWeight, llGoalExercise;
    private TextView tvGoalActivity, tvGoalSleep, tvGoalWeight, tvUnit, tvGoalExercise;
    private OptionsPickerView pvsleep;  //睡眠自定义选择器
    private OptionsPickerView pvEexercise;  //运动自定义选择器
    /**
     * Filled once in initView: sleepTimeList gets "4" to "8" and exerciseList gets "15" to "240"
     * in steps of 15; both pickers show these strings directly.
     */
    private ArrayList<String> sleepTimeList = new ArrayList<>();
    private ArrayList<String> exerciseList = new ArrayList<>();
    /**
     * Read from the "unit" extra; only the exact value "Imperial" switches weight entry and
     * display to pounds.
     */
    private String unit = "";

    private AlertDialog alertDialog;

    /**
     * The single model every dialog and picker mutates before saving. It is replaced by each local
     * or remote load, so an edit always goes out on top of the latest values.
     */
    private GoalsModel currentGoalsModel;

    /**
     * Omits the careeId extra, so the page edits the signed-in user's own goals.
     */
    public static Intent createIntent(Context context, String u) {
        Intent intent = new Intent(context, DeviceGoalActivity.class).putExtra("unit", u);
        return intent;
    }
    /**
     * A null f gives the same Intent as the two-argument overload; otherwise f is stored under the
     * key from getPageCareeId, which onCreate reads back as careeId.
     */
    public static Intent createIntent(Context context, String f, String u) {
        if(f == null)
        {
            Intent intent = new Intent(context, DeviceGoalActivity.class).putExtra("unit", u);
            return intent;
        }
        else
        {
            Intent intent = new Intent(context, DeviceGoalActivity.class).putExtra(ApplicationController.getInstance().getPageCareeId(), f)
            .putExtra("unit", u);
            return intent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_goal);

        // Both extras must be read before initView and initData, because the weight label depends
        // on unit and the load path depends on careeId.
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        unit = getIntent().getStringExtra("unit");

        initView();
        initData();
        initEvent();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Together with initData from onCreate, the first start runs updateGoals twice; each later
        // return to the screen reloads once.
        updateGoals();
    }
    @Override
    public void initView() {
        llGoalActivity = findView(R.id.ll_activity_goal);
        llGoalSleep=findView(R.id.ll_sleep_goal);
        llGoalWeight=findView(R.id.ll_weight_goal);
        llGoalExercise=findView(R.id.ll_exercise_goal);
        tvGoalActivity = findView(R.id.tv_activity_goal);
        tvGoalSleep=findView(R.id.tv_sleep_goal);
        tvGoalWeight=findView(R.id.tv_weight_goal);
        tvUnit=findView(R.id.tv_unit);
        tvGoalExercise=findView(R.id.tv_exercise_goal);

        // Kilogram label only for a non-empty unit other than "Imperial"; a null or empty unit
        // takes the else branch, same as "Imperial".
        if (!TextUtils.isEmpty(unit)&&!unit.equals("Imperial")){
            tvUnit.setText(getString(R.string.unit_weight_kg));
        }else {
            tvUnit.setText(getString(R.string.unit_weight));
        }
        // Worked range: i runs 1 to 16, sleep keeps only i = 4..8 (five entries), and exercise
        // stores i*15, giving 16 entries from 15 up to 240 minutes.
        for (int i=1;i<=16;i++){
            if (i>=4&&i<=8){
                sleepTimeList.add(String.valueOf(i));
            }
            exerciseList.add(String.valueOf(i*15));
        }
        // Pickers are built after the lists are filled, since setNPicker receives these lists.
        initExerciseTime(exerciseList);
        initSleepTime(sleepTimeList);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void initData() {
        updateGoals();
    }

    private void updateGoals()
    {
        // Local values paint at once; the remote reply, arriving later, overwrites them.
        updateGoalsFromLocal();
        updateGoalsFromRemote();
    }
    private void updateGoalsFromLocal()
    {
        // Own goals come from the cache, falling back to an empty model; for a careeId a blank
        // model is used so no cached values of the user are shown for another person.
        if(careeId == null)
        {
            currentGoalsModel = SharedPreferencesUtils.getGoalsModel();
            if(currentGoalsModel == null)
                currentGoalsModel = new GoalsModel();
        }
        else
            currentGoalsModel = new GoalsModel();

        // refreshGoals skips null fields, so a blank model leaves the texts already on screen
        // unchanged.
        refreshGoals(currentGoalsModel);
    }
    private void updateGoalsFromRemote()
    {
        // The spinner is only shown for a careeId, but hideLoading runs in both callbacks either
        // way.
        if(careeId != null)
            showLoading();

        String userId = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format(HttpRequest.URL_GOAL, userId);
        // Same URL shape as saveAndExit, so reads and writes target the same person.
        if(careeId != null)
            url += "?GiveeId="+careeId;
        RequestUtils.get(this, url, new HashMap<>(), 0, new MyObserver<ResponseBody>()
        {
            @Override
            public void onSuccess(String response){
                hideLoading();
                // An empty reply or a null parse keeps whatever the local load showed; only a
                // parsed model replaces currentGoalsModel, and only the user's own goals are
                // cached.
                if(!TextUtils.isEmpty(response))
                {
                    GoalsModel goalsModel = JSON.parseObject(response, GoalsModel.class);
                    if (goalsModel!=null){
                        currentGoalsModel = goalsModel;
                        if(careeId == null)
                            SharedPreferencesUtils.setGoalsModel(goalsModel);
                        refreshGoals(goalsModel);
                    }
                }
            }
            @Override
            public void onFailure(Throwable e, String errorCode, String msg) {
                hideLoading();
            }
        });
    }
    @Override
    public void initEvent() {
        llGoalActivity.setOnClickListener(this);
        llGoalSleep.setOnClickListener(this);
        llGoalWeight.setOnClickListener(this);
        llGoalExercise.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        // A click that avoidRepeatClick reports as repeated is dropped before any dialog or picker
        // opens.
        if(ToolUtil.avoidRepeatClick(v))
        {
            return;
        }
        int id = v.getId();
        if (id == R.id.ll_activity_goal) {
                // Dialog is prefilled with the goal currently on screen.
                alertDialog = new AlertDialog(context, context.getResources().getString(R.string.label_activity_goal), StringUtil.getTrimedString(tvGoalActivity), true, true, 1, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int tag, boolean isPositiveBtnClicked) {
                        if(isPositiveBtnClicked)
                        {
                            EditText etContent = alertDialog.getmEditText();
                            if(TextUtils.isEmpty(etContent.getText().toString()))
                            {
                                showShortToast(getString(R.string.tips_nothing_change));
                                return;
                            }
                            // Accepted range is 1000 to 20000 inclusive: 999 or 20001 only shows a
                            // toast and leaves the model untouched, 1000 is saved.
                            long n=Long.parseLong(etContent.getText().toString());
                            if (n>20000 || n<1000 ){
                                showShortToast(getString(R.string.tips_activity_goal));
                            }else {
                                tvGoalActivity.setText(etContent.getText().toString());
                                // Values at most 20000 fit an Integer, so this conversion cannot
                                // overflow once the range check passed.
                                currentGoalsModel.setActivityGoal(Integer.valueOf(etContent.getText().toString()));
                                saveAndExit(currentGoalsModel);
                            }
                        }
                    }
                });
                alertDialog.show();
                // Numeric input type and filters are set on the dialog's EditText after show().
                EditText etContent = alertDialog.getmEditText();
                etContent.setInputType(InputType.TYPE_CLASS_NUMBER);
                etContent.setFilters(Utils.getNumberFilter());
        } else if (id == R.id.ll_sleep_goal) {
                // Preselects the current sleep value; text not in the list, such as an empty view
                // or "10", gives -1 and falls back to index 0, the "4" entry.
                int i = sleepTimeList.indexOf(StringUtil.getTrimedString(tvGoalSleep));
                pvsleep.setSelectOptions(i==-1?0:i);
                pvsleep.show(v);
        } else if (id == R.id.ll_weight_goal) {
                alertDialog = new AlertDialog(context, context.getResources().getString(R.string.label_weight), StringUtil.getTrimedString(tvGoalWeight), true, true, 1, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int tag, boolean isPositiveBtnClicked) {
                        if(isPositiveBtnClicked)
                        {
                            EditText etContent = alertDialog.getmEditText();
                            if(TextUtils.isEmpty(etContent.getText().toString()))
                            {
                                showShortToast(getString(R.string.tips_nothing_change));
                                return;
                            }
                            // Bounds depend on the entry unit: 11 to 1322 lb or 5 to 600 kg. The
                            // pound bounds match the kilogram ones (5 kg is about 11 lb, 600 kg
                            // about 1322 lb).
                            double weight=Double.parseDouble(etContent.getText().toString());
                            if (!TextUtils.isEmpty(unit) && unit.equals("Imperial"))
                            {
                                if (weight < 11 || weight > 1322)
                                {
                                    showToast(getString(R.string.tips_weight_goal_lb));
                                    return;
                                }
                            }
                            else
                            {
                                if (weight < 5 || weight > 600)
                                {
                                    showToast(getString(R.string.tips_weight_goal_kg));
                                    return;
                                }
                            }

                            double weightKg = 0;
                            if (unit!=null && !TextUtils.isEmpty(unit)&&unit.equals("Imperial")){
                                weightKg = Double.parseDouble(ToolUtil.formatWeighttokg(String.valueOf(weight)));
                            }
                            // The screen keeps the rounded entry in the unit typed, while the
                            // model always receives kilograms: the entered text as is for kg, or
                            // converted by formatWeightRawLbToRawKg for pounds.
                            String w = StringUtil.getTrimedString(etContent.getText().toString());
                            String wLbRounded = ToolUtil.formatWeightRawToRounded(w);
                            String wKgRaw = w;
                            if(unit!=null && !TextUtils.isEmpty(unit)&&unit.equals("Imperial"))
                                wKgRaw = ToolUtil.formatWeightRawLbToRawKg(w);

                            tvGoalWeight.setText(wLbRounded);
                            currentGoalsModel.setWeightGoal(wKgRaw);

                            saveAndExit(currentGoalsModel);
                        }
                    }
                });
                alertDialog.show();
                EditText et = alertDialog.getmEditText();
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
                et.setFilters(Utils.getNumberFilter());
        } else if (id == R.id.ll_exercise_goal) {
                // Same preselect rule as sleep: an unknown value starts the wheel at "15".
                int index=exerciseList.indexOf(StringUtil.getTrimedString(tvGoalExercise));
                pvEexercise.setSelectOptions(index==-1?0:index);
                pvEexercise.show(v);
        }
    }

    /**
     * Receives the PUT reply from saveAndExit. Session and server errors are handled first from
     * the parsed JSON; only a reply that passes them reaches the request-code switch.
     */
    @Override
    public void onHttpResponse(int requestCode, String result, Exception exception) {
        hideLoading();
        try {
            // Any exception while parsing or reading the reply, such as a body that is not a JSON
            // object, ends in the request_failed toast below.
            JSONObject resultObject = com.alibaba.fastjson.JSON.parseObject(result);

            Integer errorCode = resultObject.getInteger("errorCode");
            String description = resultObject.getString("description");
            // Code 100000 clears the stored user and forces a return to login once the dialog
            // button with tag 100000 is pressed.
            if (errorCode != null && errorCode == 100000) {
                hideLoading();
                ApplicationController.getInstance().saveCurrentUser(null);
                AlertDialog dialog = new AlertDialog(context, null, getString(R.string.tips_session_validation_error),
                        false, 100000, false, new AlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(int tag, boolean isPositiveBtnClicked) {
                        if (tag == 100000) {
                            intent = LoginActivity.createIntent(context);
                            toActivity(intent);
                            finish();
                        }
                    }
                });
                dialog.show();
                return;
            }
            // Other errors need both errorCode and description; a body lacking either falls
            // through to the switch as a success.
            if (errorCode != null && description != null) {
                hideLoading();
                HttpRequest.showHttpErrorInfo(errorCode, context);
                return;
            }
        } catch (Exception e) {
            hideLoading();
            e.printStackTrace();
            showShortToast(R.string.request_failed);
            return;
        }

        switch (requestCode)
        {
            // Repaints only for another person's goals, since the own-goals screen is filled from
            // the cache and updateGoalsFromRemote.
            case HttpRequest.REQUEST_CODE_GOAL_GET:
                if (result == null) {
                    showShortToast(R.string.request_failed);
                    return;
                }
                String userId = ApplicationController.getInstance().getCurrentUserId();
                GoalsModel goalsModel = JSON.parseObject(result, GoalsModel.class);
                if (goalsModel!=null && careeId != null) {
                    refreshGoals(goalsModel);
                    if(careeId == null)
                        SharedPreferencesUtils.setGoalsModel(goalsModel);
                }
                break;
            // The cache is written from currentGoalsModel, which already holds the edit, because
            // the PUT reply body itself is not parsed.
            case HttpRequest.REQUEST_CODE_GOAL_PUT:
                if (TextUtils.isEmpty(result)) {
                    showShortToast(R.string.save_failed);
                    return;
                }
                String uid = ApplicationController.getInstance().getCurrentUserId();
                // Only request 51 (the PUT from saveAndExit) reaches this, so the local copy is
                // updated after a non-empty reply, and only for the current user's own goals.
                if(careeId == null)
                    SharedPreferencesUtils.setGoalsModel(currentGoalsModel);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReturnClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    @Override
    public void onDragBottom(boolean rb) {

    }

    /**
     * Choosing an hour writes the string straight into the model and saves at once; there is no
     * separate confirm step.
     */
    private void initSleepTime(ArrayList<String> sleepTimeList) {
        //条件选择器
        pvsleep = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                tvGoalSleep.setText(""+sleepTimeList.get(options1));
                currentGoalsModel.setSleepGoal(sleepTimeList.get(options1));
                saveAndExit(currentGoalsModel);
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                    }
                })
                .setLabels(" " + getString(R.string.unit_h), null, null)
                .build();
            // Single-column picker: only the first list is given, so options1 is the index into
            // sleepTimeList.
            pvsleep.setNPicker(sleepTimeList,null, null);
    }
    /**
     * Worked example: picking index 3 gives "60", shown as text and stored in the model as the
     * Integer 60.
     */
    private void initExerciseTime(ArrayList<String> exerciseList) {
        //条件选择器
        pvEexercise = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                tvGoalExercise.setText(exerciseList.get(options1));
                currentGoalsModel.setExerciseGoal(
                        Integer.valueOf(exerciseList.get(options1)));
                saveAndExit(currentGoalsModel);
            }
        })
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                    }
                })
                .setLabels(" " + getString(R.string.unit_mins), null, null)
                .build();
        // Single-column picker over exerciseList, so options1 indexes it directly.
        pvEexercise.setNPicker(exerciseList,null, null);
    }

    /**
     * Each field updates only when non-null, leaving other texts as they are. The weight is kept
     * in kilograms and converted by formatWeighttolb for display when unit is "Imperial".
     */
    private void refreshGoals(GoalsModel goalsModel) {
        if(goalsModel != null){
            if(goalsModel.getActivityGoal() != null) {
                tvGoalActivity.setText(goalsModel.getActivityGoal().toString());
            }
            if(goalsModel.getExerciseGoal() != null) {
                tvGoalExercise.setText(goalsModel.getExerciseGoal().toString());
            }
            if(goalsModel.getSleepGoal() != null) {
                tvGoalSleep.setText(goalsModel.getSleepGoal().toString());
            }
            if(goalsModel.getWeightGoal() != null)
            {
                if (unit != null && !TextUtils.isEmpty(unit) && unit.equals("Imperial")) {
                    tvGoalWeight.setText(ToolUtil.formatWeighttolb(goalsModel.getWeightGoal()));
                }
                else
                {
                    tvGoalWeight.setText(goalsModel.getWeightGoal());
                }
            }

        }
    }

    /**
     * Sends the whole model, not just the changed field, to the same URL the GET uses and shows
     * loading until onHttpResponse hides it. It does not finish the activity; the reply is handled
     * under REQUEST_CODE_GOAL_PUT.
     */
    private void saveAndExit(GoalsModel goalsModel)
    {
        String userId = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format(HttpRequest.URL_GOAL, userId);
        if(careeId != null)
            url += "?GiveeId="+careeId;
        HttpRequest.put(goalsModel, url, HttpRequest.REQUEST_CODE_GOAL_PUT, this);
        showLoading();
    }

}
