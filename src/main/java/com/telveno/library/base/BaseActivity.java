package com.telveno.library.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telveno.coco.activity.LoginActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.util.HttpRequest;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.Log;
import com.telveno.library.util.StringUtil;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * Base of the app's screens. A subclass sets its layout with setContentView, then finds its views
 * in initView, fills them in initData and sets their listeners in initEvent. The top bar's views
 * with the ids tvBaseTitle, ibTopbarReturn and btnTopbarGo are found by setContentView; a return
 * or forward button without a listener of its own calls onReturnClick or onForwardClick.
 */
public abstract class BaseActivity extends RxAppCompatActivity {
    private static final String TAG = "BaseActivity";
    /**
     * The error code of a session that is no longer valid.
     */
    private static final String SESSION_INVALID = "100000";
    /**
     * This activity, for the calls that need a Context or an Activity.
     */
    protected BaseActivity context;
    /**
     * Scratch Intent of the subclasses, for the screen to start or the result to return.
     */
    protected Intent intent;
    /**
     * Id of the caree (the user cared for) the screen shows; null for the user's own data.
     */
    protected String careeId;
    /**
     * Animation with which this screen leaves when it finishes.
     */
    protected int exitAnim = R.anim.right_push_out;

    protected TextView tvBaseTitle;
    protected View ibTopbarReturn;
    protected View btnTopbarGo;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is only set here, so it is null in any code that runs before super.onCreate.
        context = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The top bar's views exist only after super.setContentView. A layout without a top bar
        // leaves these fields null.
        tvBaseTitle = findView(R.id.tvBaseTitle);
        ibTopbarReturn = findView(R.id.ibTopbarReturn);
        btnTopbarGo = findView(R.id.btnTopbarGo);
        // A button whose layout already sets a click handler, for example through android:onClick,
        // keeps that handler.
        if (ibTopbarReturn != null && !ibTopbarReturn.hasOnClickListeners()) {
            ibTopbarReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReturnClick(v);
                }
            });
        }
        if (btnTopbarGo != null && !btnTopbarGo.hasOnClickListeners()) {
            btnTopbarGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onForwardClick(v);
                }
            });
        }
    }

    /**
     * Hook for finding the views.
     */
    public void initView() {
    }

    /**
     * Hook for filling the views with data.
     */
    public void initData() {
    }

    /**
     * Hook for setting the listeners.
     */
    public void initEvent() {
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        // The cast is unchecked; a wrong view type fails with a ClassCastException where the
        // caller assigns the result.
        return (V) findViewById(id);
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

    public <V extends View> V findViewById(int id, View.OnClickListener listener) {
        return findView(id, listener);
    }

    public BaseActivity getActivity() {
        return this;
    }

    public void toActivity(Intent intent) {
        toActivity(intent, true);
    }

    public void toActivity(Intent intent, boolean showAnimation) {
        // A requestCode of -1 starts the screen without asking for a result.
        toActivity(intent, -1, showAnimation);
    }

    public void toActivity(Intent intent, int requestCode) {
        toActivity(intent, requestCode, true);
    }

    /**
     * Starts a screen, for a result when requestCode is not negative.
     *
     * @param showAnimation false opens the screen at once, as the picker windows are
     */
    public void toActivity(final Intent intent, final int requestCode, final boolean showAnimation) {
        if (intent == null) {
            return;
        }
        // runOnUiThread runs at once on the main thread and posts from any other thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (requestCode < 0) {
                    startActivity(intent);
                } else {
                    startActivityForResult(intent, requestCode);
                }
                if (showAnimation) {
                    // overridePendingTransition must follow startActivity directly to apply to
                    // that transition.
                    overridePendingTransition(R.anim.fade, R.anim.hold);
                } else {
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    /**
     * Shows a progress dialog without a message.
     */
    public void showLoading() {
        showProgressDialog(null);
    }

    public void hideLoading() {
        dismissProgressDialog();
    }

    public void showProgressDialog(int messageResId) {
        showProgressDialog(getString(messageResId));
    }

    /**
     * Shows the screen's progress dialog, or changes the message of the one on screen. Callable
     * from any thread.
     */
    private void showProgressDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No dialog is shown for a screen that is already finishing.
                if (isFinishing()) {
                    return;
                }
                if (progressDialog == null) {
                    // A single dialog is created and reused, so repeated calls change its message
                    // instead of stacking dialogs.
                    progressDialog = new ProgressDialog(context);
                    // Touches outside do not close it, but the back key still can, since a Dialog
                    // is cancelable by default.
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                // showLoading passes null here, which leaves the dialog without a message.
                progressDialog.setMessage(message);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Callable from any thread; does nothing when no progress dialog shows.
     */
    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void showShortToast(int stringResId) {
        showShortToast(getString(stringResId));
    }

    /**
     * Callable from any thread.
     */
    public void showShortToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * Shows a long toast; callable from any thread.
     */
    public void showToast(String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    private void showToast(final String text, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    /**
     * Handles a failed request: error code 100000 means the session is no longer valid, so the
     * saved user is cleared and a dialog, which only its button closes, leads to the login screen;
     * any other code is shown as HttpRequest.showHttpErrorInfo shows it (a code that is not a
     * number counts as a failed request).
     *
     * @param errorCode the server's error code or the HTTP status, as MyObserver.onFailure gives it
     * @param msg       the error message; only logged
     */
    public void RequireLogin(String errorCode, String msg) {
        Log.e(TAG, "RequireLogin  errorCode = " + errorCode + "; msg = " + msg);
        if (SESSION_INVALID.equals(errorCode)) {
            // The saved user is cleared at once, before the dialog appears, so leaving the dialog
            // by any route still leaves no user.
            ApplicationController.getInstance().saveCurrentUser(null);
            new AlertDialog(context, null, getString(R.string.tips_session_validation_error), false,
                    100000, false, new AlertDialog.OnDialogButtonClickListener() {
                @Override
                public void onDialogButtonClick(int requestCode, boolean isPositive) {
                    // The login screen is started before this one finishes.
                    toActivity(LoginActivity.createIntent(context));
                    finish();
                }
            }).show();
            return;
        }
        int code;
        try {
            // A code that is not a number, such as "abc", becomes -1.
            code = Integer.parseInt(StringUtil.trim(errorCode));
        } catch (NumberFormatException e) {
            code = -1;
        }
        HttpRequest.showHttpErrorInfo(code, context);
    }

    /**
     * Called by the top bar's return button; leaves the screen.
     */
    public void onReturnClick(View v) {
        finish();
    }

    /**
     * Called by the top bar's forward button; subclasses do their action here.
     */
    public void onForwardClick(View v) {
    }

    @Override
    public void finish() {
        super.finish();
        // The screen behind appears without animation while this one leaves with exitAnim. The
        // call has to follow super.finish to take effect.
        overridePendingTransition(0, exitAnim);
    }

    @Override
    protected void onDestroy() {
        // On the main thread the dismiss runs at once.
        dismissProgressDialog();
        // The dialog is dismissed before the window goes away, so it does not outlive the
        // activity.
        super.onDestroy();
    }
}
