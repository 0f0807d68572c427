/*
 * Lists names with their drawable icons and returns the tapped row's index to the caller, or
 * finishes with no result when the background view is clicked. createIntent packs both arrays into
 * the Intent, and initData reads them back and hands them to IconMenuAdapter. initEvent connects
 * the row clicks and the background to this activity.
 */
package com.telveno.library.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telveno.coco.common.R;
import com.telveno.library.base.BaseActivity;

/**
 * A menu of named icons below the top bar's right end. The position of the chosen item comes
 * back as RESULT_POSITION; a tap beside the menu returns RESULT_CANCELED.
 */
public class TopIconMenuWindow extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String INTENT_NAMES = "INTENT_NAMES";
    public static final String INTENT_ICONS = "INTENT_ICONS";
    public static final String RESULT_POSITION = "RESULT_POSITION";

    private ListView lvTopIconMenu;

    /**
     * @param icons drawable ids, one for each name
     */
    public static Intent createIntent(Context context, String[] names, int[] icons) {
        return new Intent(context, TopIconMenuWindow.class)
                .putExtra(INTENT_NAMES, names)
                .putExtra(INTENT_ICONS, icons);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_icon_menu_window);
        exitAnim = R.anim.null_anim;
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        lvTopIconMenu = findView(R.id.lvTopIconMenuWindow);
    }

    @Override
    public void initData() {
        String[] names = getIntent().getStringArrayExtra(INTENT_NAMES);
        int[] icons = getIntent().getIntArrayExtra(INTENT_ICONS);
        // Null arrays become empty ones so the adapter never gets null. Pairing names with icons
        // by index is left to IconMenuAdapter, so the two arrays are meant to be the same length.
        lvTopIconMenu.setAdapter(new IconMenuAdapter(context, R.layout.top_icon_menu_window_item,
                names == null ? new String[0] : names, icons == null ? new int[0] : icons));
    }

    @Override
    public void initEvent() {
        lvTopIconMenu.setOnItemClickListener(this);
        findView(R.id.flTopIconMenuWindowBg, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra(RESULT_POSITION, position));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Any click that reaches here closes the menu without calling setResult; initEvent
        // registers only the background for this. The caller therefore sees RESULT_CANCELED.
        finish();
    }
}
