/*
 * Shows one health index, picked by category, with an explanatory text and a progress bar for its
 * score. Callers build the launch Intent with the three-argument createIntent, which stores the
 * score text and the category under the extras that initData reads. onCreate binds the views in
 * initView before initData fills them, so that order must be kept. The score maps the range 60 to
 * 100 onto a layout weight of 0 to 100 and is clamped at both ends. Apart from return, which
 * closes the screen, the listener callbacks have empty or constant bodies.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;

public class HealthIndexDetailActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener, OnBottomDragListener, OnHttpResponseListener {

    private static final String TAG = "HIDetailActivity";
    private LinearLayout llSummaryProgress;
    private TextView tvSummaryValue;
    private TextView tvDetail;
    private TextView tvTitle;
    /**
     * Raw extras from the launch Intent. value must be "-" or a decimal integer string, because
     * initData passes anything else straight to Integer.valueOf.
     */
    private String value;
    private String category;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, HealthIndexDetailActivity.class);
        return intent;
    }

    /**
     * The keys must match those read in initData. category is expected to be HRV, FATIGUE, MENTAL,
     * FITNESS or CARDIAC; any other value leaves the texts as the layout defines them.
     */
    public static Intent createIntent(Context context, String value, String category) {
        Intent intent = new Intent(context, HealthIndexDetailActivity.class)
                .putExtra("DETAILVALUE",value).putExtra("DETAILCATEGORY",category);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_index_detail);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public void initView() {
        llSummaryProgress = findView(R.id.ll_health_index_summary_progress);
        tvSummaryValue = findView(R.id.tv_health_index_summary_value);
        tvDetail = findView(R.id.tv_health_index_detail);
        tvTitle = findView(R.id.tv_health_index_title);
    }

    @Override
    public void initData() {
        value = getIntent().getStringExtra("DETAILVALUE");
        category = getIntent().getStringExtra("DETAILCATEGORY");
        // Each known category sets the detail text, the inherited tvBaseTitle and the local title
        // together. MENTAL and CARDIAC use title strings whose names differ from the category
        // name.
        if (category.equals("HRV")){
            tvDetail.setText(R.string.healthindex_detail_hrv);
            tvBaseTitle.setText(R.string.healthindex_hrv);
            tvTitle.setText(R.string.healthindex_hrv);
        }else if (category.equals("FATIGUE")){
            tvDetail.setText(R.string.healthindex_detail_fatigue);
            tvBaseTitle.setText(R.string.healthindex_fatigue);
            tvTitle.setText(R.string.healthindex_fatigue);
        }
        else if (category.equals("MENTAL")){
            tvDetail.setText(R.string.healthindex_detail_mental);
            tvBaseTitle.setText(R.string.healthindex_mentalload);
            tvTitle.setText(R.string.healthindex_mentalload);
        }else if (category.equals("FITNESS")){
            tvDetail.setText(R.string.healthindex_detail_fitness);
            tvBaseTitle.setText(R.string.healthindex_fitness);
            tvTitle.setText(R.string.healthindex_fitness);
        }else if (category.equals("CARDIAC")){
            tvDetail.setText(R.string.healthindex_detail_cardiac);
            tvBaseTitle.setText(R.string.healthindex_cardiacfunction);
            tvTitle.setText(R.string.healthindex_cardiacfunction);
        }
        // A value of "-" means there is no score, so the bar weight and the summary text keep
        // their layout defaults.
        if(value.equals("-")){
            return;
        }
        int ri = Integer.valueOf(value);
        // For example, ri = 80 gives (80 - 60) / 40 * 100 = 50, so the bar gets weight 50, while
        // 60 gives 0 and 100 gives 100. Multiplying by 1.0f first keeps the division from
        // truncating to a whole number.
        if (ri >= 60 && ri <= 100) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llSummaryProgress.getLayoutParams();
            params.weight = ((ri * 1.0f - 60) / 40) * 100;
            // Setting the params again makes the view request a new layout, so the changed weight
            // takes effect.
            llSummaryProgress.setLayoutParams(params);
        } else if (ri < 60) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llSummaryProgress.getLayoutParams();
            params.weight = 0;
            llSummaryProgress.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llSummaryProgress.getLayoutParams();
            params.weight = 100;
            llSummaryProgress.setLayoutParams(params);
        }
        // The parsed integer is shown rather than the raw string, so "080" displays as 80.
        tvSummaryValue.setText(String.valueOf(ri));
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void onDragBottom(boolean b) {

    }

    @Override
    public void onReturnClick(View view) {
        // Return only closes the screen and sets no result.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onHttpResponse(int requestCode, String response, Exception error) {
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Returns at once when ToolUtil.avoidRepeatClick reports true for this view.
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }

        int id = v.getId();

    }
}
