/*
 * Presents a fixed, numbered list of issue types and returns the one the user taps to the activity
 * that started it. Rows come from the issues array in its declared order. Each row's click
 * listener puts the chosen IssueType under the "type" extra, sets RESULT_OK and finishes. The top
 * bar's left button goes back without setting a result, so the caller gets the default canceled
 * result.
 */
package com.telveno.coco.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telveno.coco.common.R;
import com.telveno.coco.model.IssueType;
import com.telveno.coco.util.Utils;
import com.telveno.coco.view.TopBarView;
import com.telveno.coco.view.decoration.IndentSpaceItemDecoration;
import com.telveno.library.base.BaseActivity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.Arrays;

public class IssueTypeActivity extends BaseActivity implements TopBarView.TopBarListener {

    /**
     * The order here is the order shown on screen and the source of each row's number, so six
     * entries give rows 1 to 6.
     */
    private IssueType[] issues = {IssueType.BUG_SETTINGS, IssueType.BUG_HEALTH, IssueType.BUG_MESSAGES,
            IssueType.BUG_ECT, IssueType.NEW_FEATURE, IssueType.OTHERS
    };

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, IssueTypeActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_type);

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
        RecyclerView rv = findViewById(R.id.rv_issues);

        TopBarView tbv = findViewById(R.id.topbar);
        tbv.setTopBarListener(this);

        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The spacing passed to the decoration is 15dp, converted to pixels by Utils.dp2px.
        rv.addItemDecoration(new IndentSpaceItemDecoration(1,
                LinearLayoutManager.VERTICAL, Utils.dp2px(15),
                0));

        CommonAdapter<IssueType> adapter = new CommonAdapter<IssueType>(this, R.layout.item_simple_textview, Arrays.asList(issues)) {
            @Override
            protected void convert(ViewHolder holder, final IssueType t, int position) {
                // Rows are numbered from one, so position 0 with value V shows "1. V".
                holder.setText(R.id.tv_name, String.format("%d. %s", position+1, t.value));
                // The listener is rebound on every convert call, so a recycled row always returns
                // the IssueType it currently shows. t is final so that the inner class can capture
                // it.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new Intent holds only the chosen type, which the caller reads back
                        // from the "type" extra.
                        Intent intent = new Intent();
                        intent.putExtra("type", t);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        };

        rv.setAdapter(adapter);
    }

    @Override
    public void leftClick() {
        onBackPressed();
    }

    @Override
    public void rightClick() {

    }

    @Override
    public void subClick() {

    }

    public void getIssueType(View view) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }
}
