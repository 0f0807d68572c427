package com.telveno.library.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.telveno.library.interfaces.OnBottomDragListener;

/**
 * A screen with a bottom tab bar, where each tab shows one fragment in a container. The subclass
 * names the tabs' views and fragments; tab i is the i-th entry of each.
 */
public abstract class BaseBottomTabActivity extends BaseActivity {

    protected FragmentManager fragmentManager;
    /**
     * The tab screen's top bar, for subclasses that set it.
     */
    protected RelativeLayout rlBottomTabTopbar;
    /**
     * The selected tab; tab 0 counts as selected from the start, so selecting it first changes
     * only the tab bar and its fragment is added by the subclass.
     */
    protected int currentPosition = 0;

    private View[] vTabClickViews;
    private View[][] vTabSelectViews;
    private Fragment[] fragments;

    private OnBottomDragListener onBottomDragListener;
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fragmentManager is null until onCreate has run.
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * Sets the layout and a listener told of horizontal flings across the screen.
     */
    public void setContentView(int layoutResID, OnBottomDragListener listener) {
        setContentView(layoutResID);
        onBottomDragListener = listener;
        // The gesture detector exists only when this overload is used; otherwise
        // dispatchTouchEvent skips it.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the first event of the gesture was not seen.
                if (e1 == null || e2 == null || onBottomDragListener == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Only a mainly horizontal fling over a fifth of the screen's width counts.
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > getResources().getDisplayMetrics().widthPixels / 5f) {
                    // A negative dx is a fling to the left. For example, a screen 1080 px wide
                    // needs more than 216 px of horizontal travel.
                    onBottomDragListener.onDragBottom(dx < 0);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            // The detector sees every event before the children do, and its result is ignored, so
            // the children still receive all events.
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Finds the tab views; subclasses call it before their own initView code.
     */
    @Override
    public void initView() {
        int[] clickIds = getTabClickIds();
        vTabClickViews = new View[clickIds.length];
        for (int i = 0; i < clickIds.length; i++) {
            vTabClickViews[i] = findView(clickIds[i]);
        }
        int[][] selectIds = getTabSelectIds();
        vTabSelectViews = new View[selectIds.length][];
        for (int i = 0; i < selectIds.length; i++) {
            vTabSelectViews[i] = new View[selectIds[i].length];
            for (int j = 0; j < selectIds[i].length; j++) {
                vTabSelectViews[i][j] = findView(selectIds[i][j]);
            }
        }
        // fragments has one slot per click view. Each row of select ids is indexed by tab in the
        // same order.
        fragments = new Fragment[clickIds.length];
    }

    /**
     * A tap on tab i selects it.
     */
    @Override
    public void initEvent() {
        for (int i = 0; i < vTabClickViews.length; i++) {
            final int position = i;
            vTabClickViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFragment(position);
                }
            });
        }
    }

    /**
     * Marks the tab as selected, lets the subclass react in selectTab, and shows the tab's
     * fragment in place of the current one. Selecting the selected tab changes only the tab bar.
     */
    public void selectFragment(int position) {
        for (View[] views : vTabSelectViews) {
            for (int i = 0; i < views.length; i++) {
                if (views[i] != null) {
                    // The inner index is the tab, so each row marks only the selected tab's view.
                    views[i].setSelected(i == position);
                }
            }
        }
        selectTab(position);
        // selectTab has already run, so the subclass hears of a repeated selection too.
        if (position == currentPosition) {
            return;
        }
        // The selected tab's fragment may have been added by the subclass, so it is looked up too.
        if (fragments[currentPosition] == null) {
            // This getFragment call must return the instance the subclass already added. Otherwise
            // that fragment is never hidden and stays visible under the new one.
            fragments[currentPosition] = getFragment(currentPosition);
        }
        if (fragments[position] == null) {
            fragments[position] = getFragment(position);
        }
        Fragment current = fragments[currentPosition];
        Fragment fragment = fragments[position];
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (current != null && current != fragment && current.isAdded()) {
            transaction.hide(current);
        }
        // Each fragment is added once; later switches only hide and show it, so fragments keep
        // their state.
        if (!fragment.isAdded()) {
            transaction.add(getFragmentContainerResId(), fragment);
        }
        // commit runs later on the main thread, and it throws when called after the activity's
        // state has been saved.
        transaction.show(fragment).commit();
        // currentPosition moves only after the transaction is set up, so the lookups above still
        // see the previous tab.
        currentPosition = position;
    }

    /**
     * @return the ids of the views tapped to select each tab
     */
    protected abstract int[] getTabClickIds();

    /**
     * @return rows of view ids, such as icons and labels, each with one view per tab; a selected
     * tab's views are set selected
     */
    protected abstract int[][] getTabSelectIds();

    /**
     * @return the id of the container the fragments are shown in
     */
    public abstract int getFragmentContainerResId();

    /**
     * @return the fragment of the tab; called once per tab
     */
    protected abstract Fragment getFragment(int position);

    /**
     * Tells the subclass a tab was selected, for example to change the title.
     */
    protected abstract void selectTab(int position);
}
