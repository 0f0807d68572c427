/*
 * Shows a read-only allergy summary. initData parses the Allergies JSON string passed in the
 * intent and shows yes or no for having allergies. When yes, it shows the selected allergies one
 * per line, built by renderConditions, and yes or no for carrying an epinephrine pen. Nothing here
 * is saved: the forward, click and HTTP handlers do not change any data. onCreate runs initView
 * before initData because initData writes into the text views it looks up.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.model.Allergies;
import com.telveno.coco.util.ToolUtil;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnBottomDragListener;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.util.JSON;

public class ProfileAllergiesReadActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener ,
        OnBottomDragListener , OnHttpResponseListener {
    private static final String TAG = "ProfileAllergiesRead";

    public static final String RESULT_KEY = "RESULT_KEY";
    public static final String RESULT_VALUE = "RESULT_VALUE";
    public static final String INTENT_KEY = "INTENT_KEY";
    public static final String INTENT_VALUE = "INTENT_VALUE";

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ProfileAllergiesReadActivity.class);
        return intent;
    }

    /**
     * The allergies are passed as a JSON string under INTENT_VALUE, unlike the editor, which takes
     * a UserModel parcelable.
     */
    public static Intent createIntent(Context context, String allergiesJson) {
        Intent intent = new Intent(context,ProfileAllergiesReadActivity.class).putExtra(INTENT_VALUE,allergiesJson);
        return intent;
    }

    public static Intent createIntent(Context context, String allergiesJson, String careeId) {
        Intent intent = new Intent(context,ProfileAllergiesReadActivity.class).putExtra(INTENT_VALUE,allergiesJson)
                .putExtra(ApplicationController.getInstance().getPageCareeId(),careeId);
        return intent;
    }

    private TextView tvAnswer;
    private TextView tvAllergies;
    private LinearLayout llYes;
    private TextView tvEpinephrinePen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_allergies_read);
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        tvAnswer = findView(R.id.tv_allergies_answer);
        tvAllergies = findView(R.id.tv_allergies);
        llYes = findView(R.id.ll_allergies_yes);
        tvEpinephrinePen = findView(R.id.tv_epinephrine_pen);

    }

    @Override
    public void initData() {
        String json = getIntent().getStringExtra(INTENT_VALUE);
        // If the JSON parses to null, both answers fall through to "no" and the allergy list stays
        // hidden.
        Allergies allergies = JSON.parseObject(json, Allergies.class);
        // Uses the same rule as the editor: a null hasAllergies counts as no, and the list block
        // is shown only for an explicit true.
        if(allergies!=null && allergies.getHasAllergies() !=null && allergies.getHasAllergies()) {
            tvAnswer.setText(R.string.value_yes);
            llYes.setVisibility(View.VISIBLE);
            tvAllergies.setText(renderConditions(allergies.getAllergySet(), allergies.getOther()));
        }else{
            tvAnswer.setText(R.string.value_no);
            llYes.setVisibility(View.GONE);
        }

        if(allergies!=null && allergies.getCarryEpi() !=null && allergies.getCarryEpi()) {
            tvEpinephrinePen.setText(R.string.value_yes);
        }else{
            tvEpinephrinePen.setText(R.string.value_no);
        }


    }

    @Override
    public void initEvent() {
    }

    @Override
    public void onDragBottom(boolean isBottom) {

    }

    @Override
    public void onReturnClick(View v) {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onForwardClick(View v) {

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if(ToolUtil.avoidRepeatClick(v))
            return;
        v.getId();
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onHttpResponse(int requestCode, String result, Exception e) {
    }

    /**
     * Turns stored allergy codes into display text, one entry per line. The codes are the same
     * strings as the editor's AllergieName constants. Each known code becomes its localized option
     * string, and OTHER becomes the free text passed in. For example, ["DAIRY", "OTHER"] with
     * other "Latex" gives the dairy option text, a newline, then "Latex". An unknown code adds
     * nothing, but a newline is still added before it when it is not first. A null array gives an
     * empty string.
     */
    public String renderConditions(String[] jsonArray ,String other){
        StringBuilder sb = new StringBuilder();
        if(jsonArray != null){
            for(int i=0;i<jsonArray.length;i++){
                // The separator is written before every entry except the first, so the text has no
                // trailing newline.
                if(i>0)
                    sb.append("\n");
                String str = jsonArray[i];
                if(str.equals("PENICILLIN")){
                    sb.append(getString(R.string.option_penicillin));
                }else if(str.equals("DAIRY")){
                    sb.append(getString(R.string.option_dairy));
                }else if(str.equals("EGGS")){
                    sb.append(getString(R.string.option_eggs));
                }else if(str.equals("TREE_NUTS")){
                    sb.append(getString(R.string.option_tree_nuts));
                }else if(str.equals("SOY")){
                    sb.append(getString(R.string.option_soy));
                }else if(str.equals("FISH")){
                    sb.append(getString(R.string.option_fish));
                }else if(str.equals("WHEAT_GRAINS")){
                    sb.append(getString(R.string.option_wheat_grains));
                }else if(str.equals("SHELLFISH")){
                    sb.append(getString(R.string.option_shellfish));
                }
                else if(str.equals("OTHER")){
                    sb.append(other);
                }
            }
            return sb.toString();
        }
        return "";

    }
}
