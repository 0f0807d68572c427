/*
 * Composes and sends one feed post made of text, an optional single media attachment and a set of
 * recipients. Each picker button goes through refreshPermissions, which stores `type` so the
 * permission check and the later callbacks can open the matching picker. onActivityResult fills
 * the shared fields filePath, mediaType, currentMode and the thumbnail preview. saveFeed posts the
 * feed under request code 41, and onHttpResponse reads FeedId and MediaUrl from the reply. When
 * MediaUrl is present, the file is uploaded on a worker thread whose result reaches `handler`;
 * video types then upload a thumbnail before finishing. A global layout listener moves the
 * function bar above the soft keyboard.
 */
package com.telveno.coco.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.telveno.coco.activity.common.AudioRecorderButton;
import com.telveno.coco.activity.common.VideoCameraActivity;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.eventbusmodel.FeedSendSuccessModel;
import com.telveno.coco.util.FileUtil;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.MediaManager;
import com.telveno.coco.util.PermissionUtils;
import com.telveno.coco.util.ToolUtil;
import com.telveno.coco.util.UploadUtil;
import com.telveno.coco.util.Utils;
import com.telveno.coco.view.TopBarView;
import com.telveno.coco.vo.FeedVo;
import com.telveno.library.base.BaseActivity;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.ui.AlertDialog;
import com.telveno.library.util.CommonUtil;
import com.telveno.library.util.ScreenUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * 添加新Feed
 */
public class FeedAddActivity extends BaseActivity implements View.OnClickListener,
        OnHttpResponseListener, TextWatcher, TopBarView.TopBarListener {
    /**
     * Request codes passed to toActivity and matched in onActivityResult. They double as values of
     * currentMode, which starts as REQUEST_CODE_CAMERA.
     */
    private static final int REQUEST_CODE_CAMERA = 18; // 视频
    private static final int REQUEST_CODE_CAMERA_PHOTO = 12; // 拍照
    /**
     * When currentMode equals this code, uploadFile keeps the source file after a successful
     * upload.
     */
    private static final int REQUEST_CODE_LOCAL = 19; // 本地图片修改
    private static final int REQUEST_CODE_MEMBER = 20; // 选择Feed共享人 Group
    private static final int REQUEST_CODE_AUDIO = 21;

    private EditText etMessage;
    private Button btnShareTo;
    private RelativeLayout rlThumbnailBox;
    private ImageView ivThumbnail;
    private ImageView ivThumbnailDel;
    public static final String RESULT_PICTURE_PATH = "RESULT_PICTURE_PATH";
    /**
     * Extras key under which the video camera result carries the recorded file path, read in
     * onActivityResult.
     */
    public static final String RESULT_VALUE = "RESULT_VALUE";
    private TextView btnSend;
    private File cameraFile;
    /**
     * Tags stored in `type` by refreshPermissions. They are compared only with equals, so their
     * values just need to be distinct; each one selects a permission set, an explanation text and
     * a picker.
     */
    private static final String TO_ALBUM = "TO_PHOTO_THUMBNAIL";
    private static final String TO_CAMERA = "TO_CAMERA";
    private static final String TO_CAMERA_ALBUM = "TO_CAMERA_PHOTO";
    private static final String TO_MICROPHONE = "TO_MICROPHONE";

    /**
     * Source of the current attachment. It is set per result in onActivityResult and read on the
     * upload thread; delThumbnail does not reset it.
     */
    private int currentMode = REQUEST_CODE_CAMERA;
    public Button recordButton;

    // for input methods
    private ImageView ivPickerCamera, ivPickerPicture, ivCameraPhoto, ivPlay;

    private AudioRecorderButton mAudioRecorderButton;

    /**
     * Current recipients, sent to MemberActivity as the existing selection and replaced by its
     * result arrays. Members start empty and groups start with four defaults. saveFeed attaches
     * each array only when it is non-null and non-empty.
     */
    private String[] mShareToMembers = new String[]{};
    private String[] mShareToGroups = new String[]{"ACCOUNT_MANAGER",
            "FAMILY", "FRIEND", "CAREGIVER"};

    // for upload
    private String filePath;
    /**
     * Feed id from the save response, used later to build the thumbnail upload URL.
     */
    private String feedId;
    /**
     * MIME type from FileUtil.getMimeType. A null or empty value means no attachment for
     * checkContent and saveFeed, and the upload steps compare it against fixed type lists.
     */
    private String mediaType;
    private Context mContext;

    /**
     * Codes for messages sent by the two upload threads. The result string travels in the Bundle
     * under "value", and "1" is treated as success.
     */
    private static final int MSG_UPLOAD_FILE_COMPLETE = 10;
    private static final int MSG_UPLOAD_FILE_THUMBNAIL = 11;

    /**
     * Created by a field initializer, so the no-argument Handler binds to the looper of the thread
     * building the activity, normally the UI thread. handleMessage can therefore touch views, show
     * toasts and call finish for results produced on worker threads.
     */
    Handler handler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            String val = (String) msg.getData().getString("value");
            LogUtil.getInstance().e(
                    "handler val:" + val + " what: " + msg.what);
            LogUtil.getInstance().e(
                    "Media Type:" + mediaType);
            switch (msg.what) {
                // Main file upload finished. Video types start a second upload for the thumbnail
                // and keep the loading indicator; the listed image and audio types complete the
                // post here.
                case MSG_UPLOAD_FILE_COMPLETE:
                    if (val.equals("1")) {
                        if (mediaType.equals("video/webm")
                                || mediaType.equals("video/mp4")
                                || mediaType.equals("video/mpeg")
                                || mediaType.equals("video/quicktime")
                                || mediaType.equals("video/x-ms-wmv")
                                || mediaType.equals("video/x-msvideo")
                                || mediaType.equals("video/x-flv")
                                || mediaType.equals("video/x-mpeg")) {
                            // The thumbnail endpoint is formatted with feedId, so the save
                            // response must have been handled before this message arrives, which
                            // uploadFile's call order guarantees.
                            String url = String.format(
                                    HttpRequest.URL_MEDIA_THUMBNAIL, feedId);
                            uploadVideoThumb(url);
                        } else if (mediaType.equals("image/png")
                                || mediaType.equals("image/jpg")
                                || mediaType.equals("image/jpeg")
                                || mediaType.equals("image/gif")
                                || mediaType.equals("audio/wav")
                                || mediaType.equals("audio/mp3")
                                || mediaType.equals("audio/amr")
                                || mediaType.equals("audio/mpeg")
                                || mediaType.equals("audio/x-ms-wma")
                                || mediaType.equals("audio/vnd.rn-realaudio")
                                || mediaType.equals("audio/x-wav")
                                || mediaType.equals("audio/mpeg3")
                                || mediaType.equals("x-mpeg-3")
                                || mediaType.equals("audio/aac-adts")) {
                            // Subscribers must listen with the same "FEED_SEND_SUCCESSFUL" tag
                            // string to receive this event.
                            EventBus.getDefault().post(new FeedSendSuccessModel(true), "FEED_SEND_SUCCESSFUL");
                            finish();
                        }
                    } else {
                        // On failure the activity stays open with the draft intact, so the user
                        // can press send again.
                        hideLoading();
                        showShortToast(R.string.feed_post_file_fail);
                    }
                    break;
                // Result of the video thumbnail upload. This is the last step of a video post, so
                // loading is hidden in both outcomes.
                case MSG_UPLOAD_FILE_THUMBNAIL:
                    hideLoading();
                    if (val.equals("1")) {
                        EventBus.getDefault().post(new FeedSendSuccessModel(true), "FEED_SEND_SUCCESSFUL");
                        finish();
                    } else {
                        showShortToast(R.string.feed_post_file_fail);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Picker requested by the last tap. It is read again when the permission result arrives, so a
     * second tap in between replaces it.
     */
    private String type = null;
    /**
     * Request code for the runtime permission request made from the explain dialog, matched in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_PERMISSIONS = 2;
    /**
     * Request codes identifying the two permission dialogs to AlertDialog.
     */
    private final int DIALOG_REQUEST_PERMISSIONS_EXPLAIN = 10;
    private final int DIALOG_REQUEST_PERMISSIONS_SET = 11;
    private LinearLayout functionViews;
    /**
     * Last known keyboard state. onGlobalLayout fires on every layout pass, including the one
     * caused by its own setLayoutParams, so margins change only when this flag flips.
     */
    boolean keyboardHide = true;

    public static Intent createIntent(Context ctx) {
        return new Intent(ctx, FeedAddActivity.class);
    }

    /**
     * The extra key comes from ApplicationController.getPageCareeId(), and onCreate reads it with
     * the same call, so both calls must return the same key.
     */
    public static Intent createIntent(Context ctx, String careeId) {
        return new Intent(ctx, FeedAddActivity.class)
                .putExtra(ApplicationController.getInstance().getPageCareeId(), careeId);

    }


    /**
     * careeId is read before initView because initView colors the top bar according to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_add);
        mContext = this;
        careeId = getIntent().getStringExtra(ApplicationController.getInstance().getPageCareeId());
        initView();
        initData();
        initEvent();

    }

    @Override
    public void initView() {
        btnSend = findView(R.id.tv_send);
        etMessage = findView(R.id.et_feed_message);
        // Focus is requested up front so the message field is the active input when the screen
        // opens.
        etMessage.setEnabled(true);
        etMessage.setFocusable(true);
        etMessage.setFocusableInTouchMode(true);// 获得焦点
        etMessage.requestFocus();

        // for picker
        ivPickerCamera = findView(R.id.iv_picker_camera);
        ivPickerPicture = findView(R.id.iv_picker_picture);

        ivThumbnail = findView(R.id.iv_thumbnail);
        // Tapping the preview plays filePath through MediaManager.playSound, whatever the
        // attachment type.
        ivThumbnail.setOnClickListener(this);

        ivThumbnailDel = findView(R.id.iv_thumbnail_del);

        ivCameraPhoto = findView(R.id.iv_picker_camera_photo);

        ivPlay = findView(R.id.iv_play);

        rlThumbnailBox = findView(R.id.rl_thumbnail_box);

        btnShareTo = findView(R.id.btn_share_to);

        TopBarView topBarView = findView(R.id.topbar);
        topBarView.setTopBarListener(this);

        recordButton = findView(R.id.id_recorder_button);

        // With a careeId, the top bar turns white on blue; the same field also changes the member
        // picker intent and adds GiveeId to upload URLs.
        if (careeId != null) {
            topBarView.setBackIconColor(getResources().getColor(R.color.white));
            topBarView.setBackgroundColor(getResources().getColor(R.color.blue));
        }

        functionViews = findView(R.id.ll_functions);


    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        btnSend.setOnClickListener(this);
        ivPickerCamera.setOnClickListener(this);
        ivPickerPicture.setOnClickListener(this);
        ivThumbnailDel.setOnClickListener(this);
        btnShareTo.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        ivCameraPhoto.setOnClickListener(this);
        etMessage.addTextChangedListener(this);
        // Initial evaluation with empty text and no media, so the send button starts gray and not
        // clickable.
        checkContent();

        // Registered here and removed in onDestroy with the same listener instance.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener
                (mGlobalLayoutListener);


    }

    @Override
    public void onClick(View v) {
        // Clicks for which ToolUtil.avoidRepeatClick returns true are dropped before any dispatch.
        if (ToolUtil.avoidRepeatClick(v)) {
            return;
        }
        int i = v.getId();
        if (i == R.id.tv_cancel) {
            finish();

        } else if (i == R.id.tv_send) {
            // Reachable only when checkContent has made the send button clickable, meaning there
            // is text or media.
            saveFeed();

        } else if (i == R.id.iv_picker_camera) {
            // Picker taps only record the tag; the picker opens from the permission callback once
            // access is held.
            refreshPermissions(TO_CAMERA);
        } else if (i == R.id.iv_picker_picture) {
            refreshPermissions(TO_ALBUM);
        } else if (i == R.id.iv_thumbnail_del) {
            delThumbnail();
        } else if (i == R.id.btn_share_to) {

            // Both variants pass the current members and groups; with a careeId the intent also
            // carries `true` and the careeId. The reply arrives as REQUEST_CODE_MEMBER.
            if (careeId == null) {
                intent = MemberActivity.createIntent(
                        context, "INTENT_FROM_FEED", mShareToMembers,
                        mShareToGroups);
                toActivity(intent, REQUEST_CODE_MEMBER, true);
            } else {
                intent = MemberActivity.createIntent(
                        context, "INTENT_FROM_FEED", mShareToMembers,
                        mShareToGroups, true, careeId);
                toActivity(intent, REQUEST_CODE_MEMBER, true);
            }
        } else if (i == R.id.id_recorder_button) {
            refreshPermissions(TO_MICROPHONE);
        } else if (i == R.id.iv_thumbnail) {
            // The completion listener is empty, so nothing changes on screen when playback ends.
            MediaManager.playSound(this, filePath, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
        } else if (i == R.id.iv_picker_camera_photo) {
            refreshPermissions(TO_CAMERA_ALBUM);
        }
    }

    @Override
    public void subClick() {
    }

    @Override
    public void rightClick() {

    }

    @Override
    public void leftClick() {
        // The top bar's left icon behaves exactly like the system back key.
        onBackPressed();
    }

    public void send(View view) {

    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener added in initEvent so the decor view no longer calls into this
        // destroyed activity.
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        super.onDestroy();
    }

    public void selectFromThumb() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        toActivity(intent, REQUEST_CODE_LOCAL);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onHttpResponse(int requestCode, String result, Exception error) {
        JSONObject jsonObject;
        try {
            // Any exception while parsing or reading the envelope, such as a reply that is not
            // JSON, ends here with a request_failed toast.
            jsonObject = JSON.parseObject(result);
            Integer errCode = jsonObject.getInteger("errorCode"); // errCode
            String errDes = jsonObject.getString("description");
            // errorCode 100000 is treated as an expired session. The saved user is cleared and the
            // dialog's button leads to login, with this screen finished.
            if (errCode != null && errCode == 100000) {
                hideLoading();
                ApplicationController.getInstance().saveCurrentUser(null);
                AlertDialog dialog = new AlertDialog(context, null,
                        getString(R.string.tips_session_validation_error),
                        false, 100000, false,
                        new AlertDialog.OnDialogButtonClickListener() {

                            @Override
                            public void onDialogButtonClick(int requestCode,
                                                            boolean isOk) {
                                if (requestCode == 100000) {
                                    intent = LoginActivity.createIntent(context);
                                    toActivity(intent);
                                    finish();
                                }
                            }
                        });
                dialog.show();
                return;
            } else if (errCode != null & errDes != null) {
                hideLoading();
                HttpRequest.showHttpErrorInfo(errCode, context);
                return;
            }

        } catch (Exception e) {
            hideLoading();
            e.printStackTrace();
            showShortToast(R.string.request_failed);
            LogUtil.getInstance().e(
                    "onHttpResponse pase JSON error. Request Code=>"
                            + requestCode);
            return;
        }

        // Code 41 is the saveFeed request. A MediaUrl in the reply means the attachment must be
        // sent there, and loading stays visible until the handler reports. With no MediaUrl the
        // post is complete.
        if (requestCode == 41) {
            LogUtil.getInstance().e("Save ");
            try {
                if (result != null) {
                    // Kept in a field because the video thumbnail URL is built from it after the
                    // file upload.
                    feedId = jsonObject.getString("FeedId");
                    String mediaUrl = jsonObject.getString("MediaUrl");
                    if (mediaUrl != null) {
                        uploadFile(mediaUrl);
                    } else {
                        EventBus.getDefault().post(new FeedSendSuccessModel(true), "FEED_SEND_SUCCESSFUL");
                        hideLoading();
                        finish();
                    }

                } else {
                    showShortToast(R.string.feed_add_fail);
                    hideLoading();
                }
            } catch (Exception e) {
                hideLoading();
                e.printStackTrace();
            }
        } else if (requestCode == 903) {
            LogUtil.getInstance().e("Upload Media file completed");
            hideLoading();
            try {
                if (result != null) {
                    finish();
                } else {
                    showShortToast(R.string.feed_post_file_fail);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are applied. checkContent still runs afterwards for every result,
        // cancellations included, to refresh the send button.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_LOCAL:
                    if (data != null) {
                        Uri originalUri = data.getData();
                        if (originalUri != null) {
                            currentMode = REQUEST_CODE_LOCAL;
                            sendFileByUri(originalUri);
                        }
                    }
                    break;
                case REQUEST_CODE_CAMERA:
                    // An empty or null path from the video recorder leaves the previous attachment
                    // untouched. Otherwise the preview is a frame taken with
                    // FileUtil.getVideoThumbnail, which uploadVideoThumb later reads back from
                    // ivThumbnail.
                    Bundle extras = data.getExtras();
                    String path = extras.getString(RESULT_VALUE);
                    if (path != null && !path.equals("")) {
                        currentMode = REQUEST_CODE_CAMERA;
                        filePath = path;
                        mediaType = FileUtil.getMimeType(filePath);
                        Bitmap bm = FileUtil.getVideoThumbnail(filePath);
                        ivThumbnail.setImageBitmap(bm);
                        ajustEditText();
                    }
                    break;
                case REQUEST_CODE_CAMERA_PHOTO:
                    // The photo path arrives under "path". Glide fills the preview asynchronously,
                    // and the play icon is hidden because the attachment is a still image.
                    path = data.getStringExtra("path");
                    cameraFile = new File(path);
                    currentMode = REQUEST_CODE_CAMERA_PHOTO;
                    filePath = path;
                    mediaType = FileUtil.getMimeType(filePath);
                    Glide.with(this).load(path).into(ivThumbnail);
                    ivPlay.setVisibility(View.GONE);
                    ajustEditText();
                    break;
                case REQUEST_CODE_MEMBER:
                    // The member picker returns new group and member arrays plus the label shown
                    // on the share button; all three replace the current values.
                    mShareToGroups = data.getExtras().getStringArray(
                            "RESULT_GROUPS");
                    mShareToMembers = data.getExtras().getStringArray(
                            "RESULT_MEMBERS");
                    String text = (String) data.getExtras().getString(
                            "RESULT_LABELS");
                    btnShareTo.setText(text);
                    break;
                case REQUEST_CODE_AUDIO:
                    String time = data.getExtras().getString("time");
                    // If FileUtil.getMimeType cannot name the recording's type, "audio/mp3" is
                    // used. That value is in the handler's audio list, so a successful upload
                    // still finishes the post.
                    filePath = data.getExtras().getString("path");
                    currentMode = REQUEST_CODE_AUDIO;
                    mediaType = FileUtil.getMimeType(filePath);
                    if (TextUtils.isEmpty(mediaType)) {
                        mediaType = "audio/mp3";
                    }
                    // Audio has no frame to show, so a fixed drawable stands in as the preview.
                    ivThumbnail.setImageResource(R.drawable.audio_bar);
                    ajustEditText();
                    ivPlay.setVisibility(View.GONE);
                    break;

            }
        }
        checkContent();

    }

    private void ajustEditText() {
        // Shows the thumbnail box and reserves 150dp at the bottom of the text field while it is
        // visible; delThumbnail puts back 10dp on all sides.
        rlThumbnailBox.setVisibility(View.VISIBLE);
        int padding = Utils.dp2px(10);
        etMessage.setPadding(padding, padding, padding, Utils.dp2px(150));
    }

    private void checkContent() {
        // Send is enabled when the trimmed text or mediaType is non-empty. For example, text of
        // three spaces with no media keeps it disabled, while empty text with an attached photo
        // enables it.
        if (TextUtils.isEmpty(etMessage.getText().toString().trim()) && TextUtils.isEmpty(mediaType)) {
            btnSend.setClickable(false);
            btnSend.setBackgroundColor(getResources().getColor(R.color.gray));
        } else {
            btnSend.setClickable(true);
            btnSend.setBackgroundColor(getResources().getColor(R.color.blue));
        }
    }

    private void sendFileByUri(Uri originalUri) {
        // Resolves a picked content URI to a file path through its "_data" column. If the query
        // returns no cursor, the URI's own path is used as the file path.
        Cursor cursor = getContentResolver().query(originalUri, null, null,
                null, null);
        if (cursor != null) {
            // Reset first so a URI without the column or rows cannot leave an earlier path in
            // place.
            filePath = null;
            int columnIndex = cursor.getColumnIndex("_data");
            if (cursor.moveToFirst() && columnIndex >= 0) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
            // The literal string "null" is rejected too, alongside a real null.
            if (filePath == null || filePath.equals("null")) {
                Toast toast = Toast
                        .makeText(
                                this,
                                R.string.picture_not_be_found,
                                Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

        } else {
            File file = new File(originalUri.getPath());
            if (!file.exists()) {
                Toast toast = Toast
                        .makeText(this, R.string.picture_not_be_found,
                                Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            filePath = file.getAbsolutePath();// 文件真实路径
        }

        // The type comes from the resolved path, and it decides both the preview and whether the
        // pick is accepted.
        mediaType = FileUtil.getMimeType(filePath);
        if (mediaType == null || mediaType.equals("")) {
            Toast toast = Toast.makeText(this, R.string.cannot_parsed_media_type,
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        Bitmap bm = null;
        if (mediaType.equals("image/png")
                || mediaType.equals("image/jpg")
                || mediaType.equals("image/jpeg")
                || mediaType.equals("image/gif")) {
            // Images are decoded at full resolution to build the preview.
            bm = BitmapFactory.decodeFile(filePath);
            ivPlay.setVisibility(View.GONE);
        } else if (mediaType.equals("video/webm")
                || mediaType.equals("video/mp4")
                || mediaType.equals("video/mpeg")
                || mediaType.equals("video/quicktime")
                || mediaType.equals("video/x-ms-wmv")
                || mediaType.equals("video/x-msvideo")
                || mediaType.equals("video/x-flv")
                || mediaType.equals("video/x-mpeg")) {
            // Videos get a frame as the preview, and the play icon is shown over it.
            bm = FileUtil.getVideoThumbnail(filePath);
            ivPlay.setVisibility(View.VISIBLE);
        } else {
            Toast toast = Toast
                    .makeText(
                            this,
                            R.string.cannot_parsed_media_type,
                            Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        // If no bitmap could be produced, the preview box stays as it was.
        if (bm != null) {
            ivThumbnail.setImageBitmap(bm);
            ajustEditText();
        }

    }

    public void selectFromCamera() {
        // The video recorder answers with REQUEST_CODE_CAMERA and returns the path under
        // RESULT_VALUE.
        intent = VideoCameraActivity.createIntent(context);
        toActivity(intent, REQUEST_CODE_CAMERA);
    }

    private void selectFromMicrophone() {
        // The audio recorder answers with REQUEST_CODE_AUDIO, returning "path" and "time" extras.
        toActivity(new Intent(FeedAddActivity.this, AudioActivity.class), REQUEST_CODE_AUDIO);
    }

    public void selectPicFromCamera() {

        // Photo capture is refused with a toast when CommonUtil.isExitsSdcard reports no external
        // storage.
        if (!CommonUtil.isExitsSdcard()) {
            showShortToast(R.string.no_sdcard);
            return;
        }

        toActivity(new Intent(FeedAddActivity.this, MyCameraActivity.class), REQUEST_CODE_CAMERA_PHOTO);
    }

    private void saveFeed() {
        // Text is always set, even when empty; recipients and mediaType are added only when
        // present.
        FeedVo feed = new FeedVo();

        feed.setText(etMessage.getText().toString());
        if (mShareToMembers != null && mShareToMembers.length > 0 && !mShareToMembers.equals("")) {
            feed.setTo(mShareToMembers);
        }

        if (mShareToGroups != null && mShareToGroups.length > 0 && !mShareToGroups.equals("")) {
            feed.setToGroups(mShareToGroups);
        }

        if (!TextUtils.isEmpty(mediaType)) {
            feed.setMediaType(mediaType);
        }

        String userId = ApplicationController.getInstance().getCurrentUserId();
        // The URL is formatted with the current user id and "new". With a careeId of "c1",
        // "?GiveeId=c1" is appended.
        String url = String.format(HttpRequest.URL_FEED_ADD, userId, "new");
        // 如果有careeId则附加
        url = careeId != null ? url + "?GiveeId=" + careeId : url;
        // Request code 41 routes the reply to the save branch of onHttpResponse, and loading stays
        // shown until then.
        HttpRequest.post(feed, url,
                41, this);
        showLoading();

    }

    private void getUploadUrl(String data, String stringExtra) {
        // Posts a map of FeedId and MediaType to the feed-add URL, with GiveeId added when set,
        // under request code 902.
        Map<String, String> params = new HashMap<String, String>();
        params.put("FeedId", data);
        params.put("MediaType", stringExtra);
        String userId = ApplicationController.getInstance().getCurrentUserId();
        String url = String.format(HttpRequest.URL_FEED_ADD, userId, "new");
        // 如果有careeId则附加
        url = careeId != null ? url + "?GiveeId=" + careeId : url;
        HttpRequest.post(params, url, 902,
                this);

    }

    private void uploadPictrue(String url) {

        // An empty filePath, as left by delThumbnail, means nothing is sent.
        if ("".equals(filePath)) {
            return;
        }

        File file = new File(filePath);
        // The given value fills the URL_MEDIA_PICTURE format, GiveeId is appended when careeId is
        // set, and the upload is reported under code 900.
        url = String.format(HttpRequest.URL_MEDIA_PICTURE, url);
        url = careeId != null ? url + "?GiveeId=" + careeId : url;
        HttpRequest.uploadFile(file, FileUtil.getMimeType(filePath),
                url, 900, this);

    }

    // 上传文件到服务器
    private void uploadFile(final String uri) {
        // The File is captured before the thread starts, so it holds the path as it was when
        // sending began. The blocking UploadUtil.uploadFile runs off the UI thread, and its result
        // string goes to handler as MSG_UPLOAD_FILE_COMPLETE.
        final File file = new File(filePath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String val = UploadUtil.uploadFile(file, mediaType, uri);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("value", val);
                msg.what = MSG_UPLOAD_FILE_COMPLETE;
                msg.setData(data);
                handler.sendMessage(msg);
                // Deleting after the message is sent is fine for video, because the thumbnail step
                // reads the bitmap already in ivThumbnail rather than this file.
                if (val.equals("1") && currentMode != REQUEST_CODE_LOCAL) {
                    // 只删除照相和录音的文件
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

        }).start();

    }

    private void delThumbnail() {
        // Empty strings mark "no attachment" for checkContent, saveFeed and uploadPictrue.
        filePath = "";
        mediaType = "";
        ivThumbnail.setImageBitmap(null);
        rlThumbnailBox.setVisibility(View.GONE);
        int padding = Utils.dp2px(10);
        etMessage.setPadding(padding, padding, padding, padding);
    }

    private void uploadVideoThumb(String uri) {
        showLoading();
        // The cast relies on the preview having been set with setImageBitmap, as both video paths
        // do. That bitmap is written to a file with FileUtil.bitmapToFile and uploaded on a worker
        // thread, and the result returns as MSG_UPLOAD_FILE_THUMBNAIL.
        BitmapDrawable bd = (BitmapDrawable) ivThumbnail.getDrawable();
        Bitmap bitmap = bd.getBitmap();
        final File file = FileUtil.bitmapToFile(bitmap);
        final String url = uri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String val = UploadUtil.uploadFile(file, mediaType, url);
                EventBus.getDefault().post(new FeedSendSuccessModel(true), "FEED_SEND_SUCCESSFUL");
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("value", val);
                msg.what = MSG_UPLOAD_FILE_THUMBNAIL;
                msg.setData(data);
                handler.sendMessage(msg);
            }

        }).start();

    }

    /**
     * 刷新权限
     */
    private void refreshPermissions(String type) {
        // `type` must be set before the request, because getPermissionCodes and every callback
        // read it.
        this.type = type;
        requestMorePermissions();

    }

    /**
     * 根据类型获取需要请求的相应权限
     */
    private String[] getPermissionCodes() {
        // No tag gives an empty permission list.
        if (type == null) {
            return new String[]{};
        }
        if (type.equals(TO_CAMERA)) {
            // Video capture needs the microphone and camera plus storage, the gallery needs
            // storage only, photo capture needs camera plus storage, and audio needs the
            // microphone plus storage.
            return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest
                    .permission
                    .READ_EXTERNAL_STORAGE, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE};
        } else if (type.equals(TO_ALBUM)) {
            return new String[]{Manifest.permission
                    .READ_EXTERNAL_STORAGE, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE};
        } else if (type.equals(TO_CAMERA_ALBUM)) {
            return new String[]{Manifest.permission
                    .CAMERA, Manifest.permission
                    .READ_EXTERNAL_STORAGE, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE};

        } else if (type.equals(TO_MICROPHONE)) {
            return new String[]{Manifest.permission
                    .RECORD_AUDIO, Manifest.permission
                    .READ_EXTERNAL_STORAGE, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE};
        }

        return new String[]{};
    }

    /**
     * Gallery and photo capture share the same explanation text; an unknown or null tag gives an
     * empty string.
     */
    private String getPermissionExplaination() {
        if (type == null) {
            return "";
        }
        if (type.equals(TO_CAMERA)) {
            return getString(R.string.access_request_feedcam);
        } else if (type.equals(TO_ALBUM)) {
            return getString(R.string.access_request_feedpic);
        } else if (type.equals(TO_CAMERA_ALBUM)) {
            return getString(R.string.access_request_feedpic);

        } else if (type.equals(TO_MICROPHONE)) {
            return getString(R.string.access_request_feedmic);
        }
        return "";
    }

    private void requestMorePermissions() {
        // When every permission is held, the picker for `type` opens at once. A previous denial
        // leads to the explain dialog, and a denial marked "don't ask again" leads to the settings
        // dialog.
        PermissionUtils.checkMorePermissions(mContext,
                getPermissionCodes(),
                new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {

                        if (type != null) {
                            if (type.equals(TO_CAMERA)) {
                                selectFromCamera();

                            } else if (type.equals(TO_ALBUM)) {
                                selectFromThumb();

                            } else if (type.equals(TO_CAMERA_ALBUM)) {
                                selectPicFromCamera();

                            } else if (type.equals(TO_MICROPHONE)) {
                                selectFromMicrophone();

                            }
                        }
                    }

                    @Override
                    public void onUserHasAlreadyTurnedDown(String... permission) {
                        showExplainDialog();
                    }

                    @Override
                    public void onUserHasAlreadyTurnedDownAndDontAsk(String...
                                                                             permission) {
                        showSystemSettingDialog();
                    }
                });
    }

    private void showExplainDialog() {

        // OK asks the system again under REQUEST_CODE_PERMISSIONS, and the answer arrives in
        // onRequestPermissionsResult.
        AlertDialog dialog = new AlertDialog(context, null,
                getPermissionExplaination(), true,
                DIALOG_REQUEST_PERMISSIONS_EXPLAIN, new
                AlertDialog.OnDialogButtonClickListener() {

                    @Override
                    public void onDialogButtonClick(int requestCode, boolean
                            isOk) {
                        if (isOk) {
                            PermissionUtils.requestMorePermissions(context,
                                    getPermissionCodes(),
                                    REQUEST_CODE_PERMISSIONS);
                        }

                    }
                });
        dialog.show();
    }

    private void showSystemSettingDialog() {

        // OK opens the app's system settings. Nothing resumes the flow on return, so the user has
        // to tap the picker again.
        AlertDialog dialog = new AlertDialog(context, null,
                getPermissionExplaination(), true,
                DIALOG_REQUEST_PERMISSIONS_SET, new AlertDialog
                .OnDialogButtonClickListener() {

            @Override
            public void onDialogButtonClick(int requestCode, boolean
                    isOk) {
                if (isOk) {
                    PermissionUtils.toAppSetting(context);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull
            String[] permissions, @NonNull int[] grantResults) {


        // After the re-request, a grant opens the same picker chosen by `type`. Denials do nothing
        // here, so the explain dialog is not shown again in a loop.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            PermissionUtils.onRequestMorePermissionsResult(mContext,
                    getPermissionCodes(),
                    new PermissionUtils.PermissionCheckCallBack() {
                        @Override
                        public void onHasPermission() {

                            if (type != null) {
                                if (type.equals(TO_CAMERA)) {
                                    selectFromCamera();

                                } else if (type.equals(TO_ALBUM)) {
                                    selectFromThumb();

                                } else if (type.equals(TO_CAMERA_ALBUM)) {
                                    selectPicFromCamera();

                                } else if (type.equals(TO_MICROPHONE)) {
                                    selectFromMicrophone();

                                }
                            }
                        }

                        @Override
                        public void onUserHasAlreadyTurnedDown(String...
                                                                       permission) {

                        }

                        @Override
                        public void onUserHasAlreadyTurnedDownAndDontAsk(String
                                                                                 ...
                                                                                 permission) {

                        }
                    });

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Every edit re-evaluates whether send is allowed.
        checkContent();

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Treats the keyboard as shown when more than a third of the screen is hidden. For example,
     * with a 1920px screen and a 1000px visible frame, keyHeight is 920, which exceeds 640, so a
     * 920px bottom margin lifts functionViews above the keyboard. With an 1850px frame, keyHeight
     * is 70, so the bar's margin goes back to 0.
     */
    ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new
            ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    Rect r = new Rect();
                    //获取当前页面窗口的显示范围
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    int screenHeight = ScreenUtil.getScreenHeight(FeedAddActivity.this);
                    LogUtil.getInstance().d("screen height: "+r.height());

                    int keyHeight = screenHeight - r.height();
                    // 被遮挡高度超过屏幕三分之一时视为软键盘弹出
                    if ( keyHeight > screenHeight / 3) {
                        LogUtil.getInstance().d("soft show");
                        if(!keyboardHide){
                            return;
                        }else{
                            keyboardHide = false;
                        }

                        // The cast requires functionViews to be a direct child of a
                        // ConstraintLayout; any other parent gives a ClassCastException.
                        ConstraintLayout.LayoutParams lp = (ConstraintLayout
                                .LayoutParams) functionViews.getLayoutParams();

                        lp.setMargins(0,0,0,keyHeight);

                        functionViews.setLayoutParams(lp);



                    } else {
                        LogUtil.getInstance().d("soft hide");
                        if(keyboardHide){
                            return;
                        }else{
                            keyboardHide = true;
                        }
                        ConstraintLayout.LayoutParams lp = (ConstraintLayout.
                                LayoutParams) functionViews.getLayoutParams();

                        lp.setMargins(0,0,0,0);

                        functionViews.setLayoutParams(lp);

                    }
                }

            };



}
