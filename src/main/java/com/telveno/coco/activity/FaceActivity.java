/*
 * Lets the user pick a new face photo from the gallery or from a camera screen, shows it in the
 * round image view, uploads it in the background, and hands the chosen path back to the caller
 * when the screen closes. Tapping the right top-bar icon starts a permission check over storage
 * and camera. Once that passes, getPhoto opens a two-item bottom menu, and onActivityResult
 * dispatches on request codes. The gallery path goes through PhotoPicker with a square crop, and
 * the camera path goes through MyCameraActivity and then UCrop. Both paths end in setPicture,
 * which records picturePath, shows the image and calls uploadFacePhoto, while careeId, read in
 * onCreate, selects both the top-bar colours and whose photo URL the upload targets.
 */
package com.telveno.coco.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.util.FileUtil;
import com.telveno.coco.util.GlideUtil;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.PermissionUtils;
import com.telveno.coco.util.UploadUtil;
import com.telveno.coco.view.CircleImageView;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.ui.BottomMenuWindow;
import com.telveno.library.ui.CutPictureActivity;
import com.telveno.library.util.DataKeeper;
import com.telveno.library.util.StringUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.iwf.photopicker.PhotoPicker;

public class FaceActivity extends BaseActivity implements OnHttpResponseListener, AlertDialog.OnDialogButtonClickListener, TopBarView.TopBarListener {

    private static final String TAG = "FaceActivity";

    private CircleImageView civUserFacePhoto;

    /**
     * Request codes handed to AlertDialog and returned through onDialogButtonClick: 31 leads to a
     * fresh runtime permission request, 32 to the app's system settings page.
     */
    private static final int DIALOG_PERMISSIONS_REQUEST = 31;
    private static final int DIALOG_PERMISSIONS_SET = 32;
    /**
     * Extra key under which the selected photo path is returned on back or return; its value is
     * null when no picture was set during this visit.
     */
    public static final String RESULT_VALUE = "RESULT_VALUE";
    private static final int REQUEST_TO_CUT_PICTURE = 21;
    /**
     * Path of the last picture accepted by setPicture (or cutPicture), read back when the screen
     * finishes.
     */
    private String picturePath;
    /**
     * Current avatar URL from the launching intent, loaded into the image view by initData; when
     * null nothing is loaded.
     */
    private String originalUrl = null;

    private final String PERMISSION_CAMERA = Manifest.permission.CAMERA; // 相机
    /**
     * Checked and requested as one batch, both when the photo flow starts and when a dialog asks
     * again.
     */
    private final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private final int REQUEST_CODE_CAMERA = 1;
    /**
     * Every runtime request made in this class uses this code, so its branch in
     * onRequestPermissionsResult is the one that handles the user's answers.
     */
    private final int REQUEST_CODE_PERMISSIONS = 2;


    /**
     * Carries only the avatar URL, so onCreate reads careeId as null and the default top-bar
     * colours and the current user's upload URL apply.
     */
    public static Intent createIntent(Context context, String path) {
        return new Intent(context, FaceActivity.class).putExtra("ORIGINAL_URL", path);
    }

    /**
     * A null careeId falls back to the avatar-only intent; otherwise it is stored under the key
     * from getPageCareeId, the same key onCreate reads it back with.
     */
    public static Intent createIntent(Context context, String path, String careeId) {
        if (careeId == null)
            return new Intent(context, FaceActivity.class).putExtra("ORIGINAL_URL", path);
        return new Intent(context, FaceActivity.class)
                .putExtra("ORIGINAL_URL", path)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face);
        // careeId must be set before initView, which colours the top bar from it; uploadFacePhoto
        // later reads it to pick the target URL.
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        originalUrl = getIntent().getStringExtra("ORIGINAL_URL");
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        civUserFacePhoto = findView(R.id.civ_user_face_photo);
        TopBarView topBarView = findView(R.id.topbar);
        topBarView.setTopBarListener(this);
        // A non-empty careeId switches the top bar to blue with a white back icon, title and right
        // icon.
        if (!TextUtils.isEmpty(careeId)) {
            topBarView.setBackgroundColor(getResources().getColor(R.color.blue));
            topBarView.setBackIconColor(getResources().getColor(R.color.white));
            topBarView.setTitleColor(getResources().getColor(R.color.white));
            topBarView.setRightIconColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void initData() {
        if (originalUrl != null) {
            try {
                // A fresh string of the current time in milliseconds is passed on every load; any
                // exception from the load is swallowed so the screen still opens.
                GlideUtil.loadAvatar(context, originalUrl, civUserFacePhoto, String.valueOf(new Date().getTime()));
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onHttpResponse(int what, String result, Exception ex) {
        // Only response 901 is logged; the upload itself runs on its own thread in uploadFacePhoto
        // and does not report here.
        if (what == 901) {
            Log.i(TAG, "Upload user face photo success.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are dropped, so each branch below handles only completed
        // picks and reads data without a null check.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 100:
                // Answer from the menu opened by getPhoto; a missing item id defaults to 0, the
                // gallery entry.
                int resultItemId = data.getIntExtra("RESULT_ITEM_ID", 0);
                if (resultItemId == 0) {
                    // Gallery choice: one photo, cropped 1:1, no GIFs and no preview, with
                    // PhotoPicker's own camera tile shown only on mobile; the answer returns under
                    // 233.
                    PhotoPicker.builder().setPhotoCount(1).setCrop(true)
                            .setShowCamera(ApplicationController.getInstance().isMobile()).setShowGif(false)
                            .setCropXY(1, 1).setPreviewEnabled(false)
                            .start(this);
                } else if (resultItemId == 1) {
                    // Camera choice: the answer returns under 10086 with the captured file path.
                    toActivity(new Intent(this, MyCameraActivity.class), 10086);
                }
                break;
            case 10086:
                // The camera screen reports its file under "path"; UCrop crops it to a fixed
                // square and writes a JPEG at quality 90 into the cache directory, named JPEG_
                // plus an 8-digit date, an underscore, a 6-digit time and .jpg, answering under
                // 10087.
                String PicturePath = data.getStringExtra("path");
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
                String imageFileName = "JPEG_" + timeStamp + ".jpg";
                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                options.setHideBottomControls(true);
                options.setFreeStyleCropEnabled(false);
                options.setCompressionQuality(90);
                options.setToolbarColor(ContextCompat.getColor(this, R.color.black));
                options.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
                UCrop.of(Uri.fromFile(new File(PicturePath)), Uri.fromFile(new File(getActivity().getCacheDir(), imageFileName)))
                        .withAspectRatio(1, 1)
                        .withOptions(options)
                        .start(this, 10087);
                break;
            case 10087:
                // The output URI is the cache file given to UCrop, so its path can go straight to
                // setPicture.
                Uri result = UCrop.getOutput(data);
                LogUtil.getInstance().d("resultUri=" + result.getPath());
                setPicture(result.getPath());
                break;
            // 101 is a camera path; 233 is the photo picker's answer (PhotoPicker.REQUEST_CODE)
            // with the chosen, cropped photo.
            case 101:
            case 233:
                if (requestCode == 101) {
                    setPicture(data.getStringExtra("CAMEAR_PATH"));
                } else {
                    List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    // Only the first entry is used, matching setPhotoCount(1) in the gallery
                    // branch.
                    setPicture(photos.get(0));
                }
                break;
        }
    }

    @Override
    public void onReturnClick(View v) {
        // Returns RESULT_OK even when no photo was chosen, in which case RESULT_VALUE carries
        // null.
        intent = new Intent();
        intent.putExtra(RESULT_VALUE, picturePath);
        setResult(RESULT_OK, intent);
        exitAnim = R.anim.right_push_out;
        finish();
    }

    @Override
    public void onBackPressed() {
        // Overridden so the back key and the top-bar back arrow (leftClick) both finish with
        // RESULT_OK and the chosen path instead of the default cancelled result.
        intent = new Intent();
        intent.putExtra(RESULT_VALUE, picturePath);
        setResult(RESULT_OK, intent);
        exitAnim = R.anim.right_push_out;
        finish();
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        // Negative buttons do nothing and leave permissions as they are.
        if (!isPositive) return;

        switch (requestCode) {
            case DIALOG_PERMISSIONS_REQUEST:
                PermissionUtils.requestMorePermissions(context, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
                break;
            case DIALOG_PERMISSIONS_SET:
                PermissionUtils.toAppSetting(context);
                break;
        }
    }

    /**
     * Checks the path like setPicture, records it, then opens CutPictureActivity with the output
     * directory DataKeeper.imagePath and a name of "photo" plus the current milliseconds, under
     * REQUEST_TO_CUT_PICTURE.
     */
    private void cutPicture(String path) {
        if (!StringUtil.isFilePath(path)) {
            Log.e(TAG, "cutPicture  StringUtil.isFilePath(path) == false >> showShortToast(找不到图片);return;");
            showShortToast(getString(R.string.file_cannot_find_picture));
            return;
        }
        this.picturePath = path;
        toActivity(CutPictureActivity.createIntent(context, path, DataKeeper.imagePath, "photo" + System.currentTimeMillis(), 750), REQUEST_TO_CUT_PICTURE);
    }

    /**
     * Every chosen photo ends here; a path that fails StringUtil.isFilePath only shows a toast and
     * leaves picturePath and the image unchanged.
     */
    private void setPicture(String path) {
        if (!StringUtil.isFilePath(path)) {
            Log.e(TAG, "setPicture  StringUtil.isFilePath(path) == false >> showShortToast(找不到图片);return;");
            showShortToast(getString(R.string.file_cannot_find_picture));
            return;
        }
        this.picturePath = path;

        Glide.with(context)
                .load(path)
                .into(civUserFacePhoto);

        // The upload starts after the local preview, so the image appears without waiting for the
        // network.
        uploadFacePhoto(path);
    }

    private void uploadFacePhoto(final String path) {
        String userId = ApplicationController.getInstance().getCurrentUserId();
        final String url;
        // The URL template gets careeId when it is non-null and the current user's id otherwise;
        // an empty but non-null careeId is still used here, while initView tests for emptiness.
        if (careeId != null) {
            url = String.format(HttpRequest.URL_USER_FACE_PHOTO, careeId);
        } else {
            url = String.format(HttpRequest.URL_USER_FACE_PHOTO, userId);
        }

        // A plain thread keeps decoding, compression and the network call off the UI thread; its
        // outcome is not reported back to the screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File f = new File(path);
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                FileUtil.sizeCompress(bitmap, f);
                // The file at path is deleted only when uploadFile's result equals the Integer 1;
                // any other result leaves it on disk.
                if (UploadUtil.uploadFile(f, FileUtil.getMimeType(path), url).equals(1)) {
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }
        }).start();

    }

    /**
     * 申请打开摄像头权限
     */
    private void requestMorePermissions() {
        // Three outcomes: granted goes straight to getPhoto; an earlier denial shows the
        // explanation dialog first; a denial marked don't-ask-again is requested again at once,
        // with the answer arriving under REQUEST_CODE_PERMISSIONS.
        PermissionUtils.checkMorePermissions(context, PERMISSIONS, new PermissionUtils.PermissionCheckCallBack() {
            @Override
            public void onHasPermission() {
                //权限通过
                getPhoto();
            }

            @Override
            public void onUserHasAlreadyTurnedDown(String... permission) {
                showExplainDialog(permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //用户拒绝以后请求权限
                        PermissionUtils.requestMorePermissions(context, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
                    }
                });
            }

            @Override
            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                //已经拒绝且不再询问
                PermissionUtils.requestMorePermissions(context, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
            }
        });
    }

    /**
     * 打开摄像头权限需要说明Dialog
     *
     * @param permissions shouldShowRequestPermissionRationale = true 的权限
     */
    private void showExplainDialog(String[] permissions, DialogInterface.OnClickListener listener) {
        // Its positive button reports DIALOG_PERMISSIONS_REQUEST to onDialogButtonClick, which
        // repeats the permission request.
        new AlertDialog(context,
                getString(R.string.access_request_setting),
                getString(R.string.access_request_tip),
                true,
                DIALOG_PERMISSIONS_REQUEST,
                this
        ).show();
    }

    /**
     * 打开摄像头权限需要说去设置
     */
    private void showToAppSettingDialog() {
        // Its positive button reports DIALOG_PERMISSIONS_SET to onDialogButtonClick, which opens
        // the app's settings page.
        new AlertDialog(context,
                getString(R.string.access_request_setting),
                getString(R.string.access_request_tip),
                getString(R.string.access_request_tip_btn_goset),
                getString(R.string.access_request_tip_btn_close),
                DIALOG_PERMISSIONS_SET,
                this
        ).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_CAMERA: // 请求打开相机和SD卡读写权限
                // Success continues to getPhoto; otherwise a failure toast is shown and the flow
                // stops.
                boolean isSuccess = PermissionUtils.isPermissionRequestSuccess(grantResults);
                if (isSuccess) {
                    // 权限请求成功
                    getPhoto();
                } else {
                    Toast.makeText(context, getApplicationContext().getResources().getString(R.string.access_request_permissions_fail), Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_CODE_PERMISSIONS: // 动态请求权限
                // PermissionUtils re-checks the batch: granted continues to getPhoto, a plain
                // denial only shows a toast, and a permanent denial also offers the settings
                // dialog, since the system will no longer prompt.
                PermissionUtils.onRequestMorePermissionsResult(context, PERMISSIONS,
                        new PermissionUtils.PermissionCheckCallBack() {
                            @Override
                            public void onHasPermission() {
                                getPhoto();
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDown(String... permission) {
                                Toast.makeText(context, getApplicationContext().getResources().getString(R.string.access_request_tip), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                                Toast.makeText(context, getApplicationContext().getResources().getString(R.string.access_request_tip), Toast.LENGTH_SHORT).show();
                                showToAppSettingDialog();
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public void subClick() {

    }

    @Override
    public void leftClick() {
        onBackPressed();
    }

    @Override
    public void rightClick() {
        // Starts the photo flow with the permission check rather than opening the menu directly.
        requestMorePermissions();
    }

    private void getPhoto() {
        // Answers under 100 in onActivityResult, where the item order here (gallery, then camera)
        // maps to item ids 0 and 1.
        toActivity(BottomMenuWindow.createIntent(FaceActivity.this,
                new String[]{
                        getString(R.string.gallery),
                        getString(R.string.camera)
                }), 100);
    }

    @Override
    public void initEvent() {

    }
}
