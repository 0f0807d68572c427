/*
 * Shows the caller's strings as a list and finishes as soon as a row is picked or another
 * registered view is clicked. The caller builds the launch Intent with createIntent. onCreate then
 * runs initView, initData and initEvent in that order, because the later steps use the ListView
 * found by the first. The chosen row goes back through setResult before finish.
 */
package com.telveno.library.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telveno.coco.common.R;
import com.telveno.library.base.BaseActivity;

/**
 * A list of choices at the bottom of the screen. The position of the chosen item comes back as
 * RESULT_ITEM_ID; cancelling returns RESULT_CANCELED.
 */
public class BottomMenuWindow extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String INTENT_ITEMS = "INTENT_ITEMS";
    public static final String RESULT_ITEM_ID = "RESULT_ITEM_ID";

    private ListView lvBottomMenu;

    public static Intent createIntent(Context context, String[] items) {
        return new Intent(context, BottomMenuWindow.class).putExtra(INTENT_ITEMS, items);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_menu_window);
        exitAnim = R.anim.null_anim;
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        lvBottomMenu = findView(R.id.lvBottomMenuWindow);
    }

    @Override
    public void initData() {
        String[] items = getIntent().getStringArrayExtra(INTENT_ITEMS);
        // A missing extra becomes an empty array, so the adapter never gets null and the menu
        // simply shows no rows.
        lvBottomMenu.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                items == null ? new String[0] : items));
    }

    @Override
    public void initEvent() {
        lvBottomMenu.setOnItemClickListener(this);
        findView(R.id.llBottomMenuWindowBg, this);
        findView(R.id.tvBottomMenuWindowCancel, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is the row's index in the array given to createIntent; for example, the
        // third string gives 2.
        setResult(RESULT_OK, new Intent().putExtra(RESULT_ITEM_ID, position));
        finish();
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
