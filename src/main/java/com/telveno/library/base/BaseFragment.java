package com.telveno.library.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.telveno.coco.common.R;
import com.telveno.library.util.Log;
import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * Base of the app's fragments, shown in a BaseActivity. A subclass calls super.onCreateView, sets
 * its layout with setContentView and returns view; it finds its views in initView, fills them in
 * initData and sets their listeners in initEvent.
 */
public abstract class BaseFragment extends RxFragment {
    /**
     * Each subclass logs under its own class name.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * The activity the fragment is shown in.
     */
    protected BaseActivity context;
    /**
     * The fragment's content, set by setContentView.
     */
    protected View view;
    protected LayoutInflater inflater;
    protected ViewGroup container;
    /**
     * The fragment's arguments, for subclasses that read them.
     */
    protected Bundle argument;
    /**
     * Scratch Intent of the subclasses.
     */
    protected Intent intent;
    /**
     * Id of the caree the fragment shows; null for the user's own data.
     */
    protected String careeId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        // The cast fails when the fragment is shown in an activity that is not a BaseActivity.
        context = (BaseActivity) getActivity();
        // view is null until setContentView runs, so a subclass returns view only after calling
        // it.
        return view;
    }

    /**
     * Inflates the fragment's layout into view; call it from onCreateView after super.onCreateView.
     */
    public void setContentView(int layoutResID) {
        // The view is not attached to the container: the fragment manager adds it itself, and the
        // container only supplies layout params.
        view = inflater.inflate(layoutResID, container, false);
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initEvent() {
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        // This only works after setContentView, because view is null before then.
        return (V) view.findViewById(id);
    }

    /**
     * Finds a view and sets its click listener.
     */
    public <V extends View> V findView(int id, View.OnClickListener listener) {
        V v = findView(id);
        if (v != null) {
            v.setOnClickListener(listener);
        }
        return v;
    }

    public View findViewById(int id) {
        return view.findViewById(id);
    }

    public View findViewById(int id, View.OnClickListener listener) {
        return findView(id, listener);
    }

    public void toActivity(Intent intent) {
        toActivity(intent, -1, true);
    }

    public void toActivity(Intent intent, int requestCode) {
        toActivity(intent, requestCode, true);
    }

    /**
     * Starts a screen, for a result to this fragment's onActivityResult when requestCode is not
     * negative.
     */
    public void toActivity(Intent intent, int requestCode, boolean showAnimation) {
        // context is set in onCreateView, so a call made before then does nothing.
        if (intent == null || context == null) {
            return;
        }
        if (requestCode < 0) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
        if (showAnimation) {
            context.overridePendingTransition(R.anim.fade, R.anim.hold);
        } else {
            context.overridePendingTransition(0, 0);
        }
    }

    /**
     * Runs the runnable on the main thread; nothing runs once the fragment has left its activity.
     */
    public void runUiThread(Runnable runnable) {
        // Because context is set only in onCreateView, a runnable passed before then is dropped,
        // not queued.
        if (context != null && runnable != null) {
            context.runOnUiThread(runnable);
        }
    }

    public void showLoading() {
        if (context != null) {
            context.showLoading();
        }
    }

    public void hideLoading() {
        if (context != null) {
            context.hideLoading();
        }
    }

    public void showShortToast(int stringResId) {
        if (context != null) {
            context.showShortToast(stringResId);
        }
    }

    public void showShortToast(String text) {
        if (context != null) {
            context.showShortToast(text);
        }
    }

    /**
     * Handles a failed request as the activity does: see BaseActivity.RequireLogin.
     */
    public void RequireLogin(String errorCode, String msg) {
        if (context != null) {
            context.RequireLogin(errorCode, msg);
        }
    }

    /**
     * Lets the fragment's content reach under a transparent status bar. The tab fragments call it
     * each time they are shown, since the tabs share one window.
     *
     * @param reason logged with the call
     */
    public void doImmersive(String reason) {
        Log.i(TAG, "doImmersive " + reason);
        // getActivity is null when the fragment is not attached to an activity.
        if (getActivity() == null) {
            return;
        }
        Window window = getActivity().getWindow();
        // The translucent flag is cleared and the system-bar flag set, because setStatusBarColor
        // takes effect only with the window drawing its own bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lays the content out under the status bar, and LAYOUT_STABLE keeps the
        // insets fixed while bars show or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
