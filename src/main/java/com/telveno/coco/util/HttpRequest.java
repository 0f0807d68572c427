/*
 * Collects the endpoint URL templates and integer request codes the app uses for its server calls,
 * and sends each call through a few static helpers to the shared HttpManager instance. The post,
 * put and delete helpers turn a payload object into JSON text with Gson and send it with the verb
 * the helper is named for. The get, get2, uploadFile and downloadImage helpers pass their
 * arguments along without changing them. Every helper except downloadImage reads the current
 * session id from the ApplicationController singleton at call time and hands it over with the
 * request code and listener. A separate method turns a numeric response code into a localized
 * Toast message.
 */
package com.telveno.coco.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.manager.HttpManager;
import com.telveno.library.util.JSON;
import com.telveno.library.util.SettingUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Has only static members and holds no state beyond the constants. Callers must fill in a template
 * before passing it to a helper, because the helpers give the url string to HttpManager exactly as
 * they receive it.
 */
public class HttpRequest {
    /**
     * Read from SettingUtil once, when the class is first initialized, and each constant below
     * that starts with URL_BASE is joined to that copy at the same moment. Switching the current
     * server later while the app runs does not change any of these strings, because a static final
     * field is never reassigned.
     */
    public static final String URL_BASE = SettingUtil.getCurrentServerAddress(true);
    /**
     * Copied once at class initialization like URL_BASE, but for the media server. Only the
     * URL_MEDIA-prefixed constants near the end of the constant list build on it.
     */
    public static final String URL_MEDIA = SettingUtil.getCurrentMediaServerAddress();
    /**
     * Complete, with no placeholder, so it can be passed to post without further work.
     */
    public static final String URL_LOGIN = URL_BASE + "/aaa/user/login";
    /**
     * A relative path with neither the URL_BASE prefix nor a leading slash. The helpers here add
     * no base to a url, so any joining this template needs must happen before the string reaches
     * them.
     */
    public static final String URL_LOGOUT = "aaa/users/%1$s/logout";
    public static final String URL_USER_PROFILE = URL_BASE + "/setting/users/%1$s/profile";
    public static final String URL_USER_SIGNUP = URL_BASE + "/setting/users/profile";
    public static final String URL_USER_LOCATION = URL_BASE + "/setting/users/%1$s/last-location";
    /**
     * Positional tokens are filled by String.format in argument order. For example,
     * String.format(URL_USER_WEATHER, "u1", "12.5", "-3") gives URL_BASE +
     * "/setting/users/u1/weather?lat=12.5&lon=-3".
     */
    public static final String URL_USER_WEATHER = URL_BASE + "/setting/users/%1$s/weather?lat=%2$s&lon=%3$s";
    public static final String URL_FEED_LIST = URL_BASE + "/feed/users/%1$s/feeds";
    /**
     * Takes two slots: the user id, then a value that becomes the last path segment.
     */
    public static final String URL_FEED_ADD = URL_BASE + "/feed/users/%1$s/feeds/%2$s";
    /**
     * Another relative template. Its second slot fills the level query parameter instead of a path
     * segment.
     */
    public static final String URL_FEED_NOTIFICATIONS = "feed/users/%1$s/notifications?level=%2$s";
    public static final String URL_FEED_NOTIFICATIONS_DELETE = "feed/users/%1$s/notifications/%2$s";
    /**
     * The code-generation and code-verification paths have no slot, so they are used exactly as
     * written.
     */
    public static final String URL_ACCOUNT_GENERATE_CODE = URL_BASE + "/aaa/generateCode";
    public static final String URL_ACCOUNT_VERIFY_CODE = URL_BASE + "/aaa/verifyCode";
    /**
     * The change-username, by-phone, forget-password and change-password templates all extend the
     * same profile path, and each takes only the user id.
     */
    public static final String URL_CHANGE_MOBILE_PHONE = URL_BASE + "/setting/users/%1$s/profile/change-username";
    public static final String URL_VERIFY_PHONE = URL_BASE + "/setting/users/%1$s/profile/by-phone";
    public static final String URL_PASSWORD_FORGOT = URL_BASE + "/setting/users/%1$s/profile/forget-password";
    public static final String URL_PASSWORD_CHANGE = URL_BASE + "/setting/users/%1$s/profile/change-password";

    /**
     * The goal and reminder templates each take only the user id. Get, put and post request codes
     * exist for both, yet each area has this one path, so the verb and body separate those
     * requests.
     */
    public static final String URL_GOAL = URL_BASE + "/setting/users/%1$s/goal";
    public static final String URL_REMINDERS = URL_BASE + "/setting/users/%1$s/reminder";
    public static final String URL_ALARMS_GET = URL_BASE + "/setting/users/%1$s/alarms";
    /**
     * Identical to URL_ALARMS_DELETE. The two requests differ only in the verb, chosen by calling
     * put rather than delete.
     */
    public static final String URL_ALARMS_PUT = URL_BASE + "/setting/users/%1$s/alarms/%2$s";
    /**
     * The literal segment new takes the place of an alarm id, so this template has just one slot.
     */
    public static final String URL_ALARMS_POST = URL_BASE + "/setting/users/%1$s/alarms/new";
    public static final String URL_ALARMS_DELETE = URL_BASE + "/setting/users/%1$s/alarms/%2$s";
    /**
     * URL_MEMBER_EDIT and URL_MEMBER_INVITATION_SEND are this exact string. Which of those
     * requests is sent depends only on the helper called and the payload passed.
     */
    public static final String URL_MEMBER_GET = URL_BASE + "/setting/users/%1$s/members";
    public static final String URL_MEMBER_GET_NEW = URL_BASE + "/setting/users/%1$s/members/all";
    public static final String URL_MEMBER_EDIT = URL_BASE + "/setting/users/%1$s/members";
    public static final String URL_MEMBER_DELETE = URL_BASE + "/setting/users/%1$s/members/%2$s";
    public static final String URL_MEMBER_INVITATIONS_STAR = URL_BASE + "/setting/users/%1$s/members/invitations-stats";
    public static final String URL_MEMBER_INVITATION_SEND = URL_BASE + "/setting/users/%1$s/members";
    public static final String URL_MEMBER_INVITATIONS_GET = URL_BASE + "/setting/users/%1$s/members/invitations-new";
    public static final String URL_MEMBER_INVITATIONS_MGMT = URL_BASE + "/setting/users/%1$s/members/invitations-mgmt";
    /**
     * Relative like URL_LOGOUT, with no base and no leading slash.
     */
    public static final String URL_CAREGIVEES_GET = "setting/users/%1$s/members/caregivees";
    /**
     * Relative as well, with a second slot for one caregivee segment.
     */
    public static final String URL_CAREGIVEE_DELETE = "setting/users/%1$s/members/caregivees/%2$s";

    /**
     * The get, add and edit emergency-contact templates are the same string. Only the delete
     * template adds a second slot.
     */
    public static final String URL_EMERGENCY_CONTACTS_GET = URL_BASE + "/setting/users/%1$s/econtacts";
    public static final String URL_EMERGENCY_CONTACTS_ADD = URL_BASE + "/setting/users/%1$s/econtacts";
    public static final String URL_EMERGENCY_CONTACT_DELETE = URL_BASE + "/setting/users/%1$s/econtacts/%2$s";
    public static final String URL_EMERGENCY_CONTACT_EDIT = URL_BASE + "/setting/users/%1$s/econtacts";
    /**
     * The second slot comes right after the user id. The day, week, month and year templates below
     * keep that slot and add a third one after their period segment.
     */
    public static final String URL_HEALTH_DATA_UPDATE = URL_BASE + "/health/users/%1$s/%2$s";
    public static final String URL_HEALTH_DATA_GET_DAY = URL_BASE + "/health/users/%1$s/%2$s/day/%3$s";
    public static final String URL_HEALTH_DATA_GET_WEEK = URL_BASE + "/health/users/%1$s/%2$s/week/%3$s";
    public static final String URL_HEALTH_DATA_GET_MONTH = URL_BASE + "/health/users/%1$s/%2$s/month/%3$s";
    public static final String URL_HEALTH_DATA_GET_YEAR = URL_BASE + "/health/users/%1$s/%2$s/year/%3$s";
    /**
     * Takes four slots, and the last two fill the st and et query parameters. For example,
     * String.format(URL_HEALTH_DATA_GET_RECORDS, "u1", "x", "a", "b") ends in
     * /health/users/u1/x/records?st=a&et=b.
     */
    public static final String URL_HEALTH_DATA_GET_RECORDS = URL_BASE + "/health/users/%1$s/%2$s/records?st=%3$s&et=%4$s";
    public static final String URL_HEALTH_DATA_GET_LATEST = URL_BASE + "/health/users/%1$s/latest";
    public static final String URL_HEALTH_DATA_SUMMARY = URL_BASE + "/health/users/%1$s/health-summary";

    /**
     * The ECT templates put their second value into the ec-id query parameter rather than a path
     * segment. So URL_ECT_LEAVE_SESSION and URL_ECT_END_SESSION differ only by the /member
     * segment.
     */
    public static final String URL_ECT_ACTIVITY = URL_BASE + "/emergency/users/%1$s/ect/activity?ec-id=%2$s";
    public static final String URL_ECT_GET_HEALTH_DATA = URL_BASE + "/emergency/users/%1$s/ect/vitals?ec-id=%2$s";
    public static final String URL_ECT_GET_MEMBERS = URL_BASE + "/emergency/users/%1$s/ect/members?ec-id=%2$s";
    public static final String URL_ECT_LEAVE_SESSION = URL_BASE + "/emergency/users/%1$s/ect/member?ec-id=%2$s";
    public static final String URL_ECT_END_SESSION = URL_BASE + "/emergency/users/%1$s/ect?ec-id=%2$s";
    /**
     * Has no ec-id parameter, so only the user slot is filled.
     */
    public static final String URL_ECT_START = URL_BASE + "/emergency/users/%1$s/ect";
    /**
     * Uses a {user_uuid} token instead of %1$s and has no host or base. String.format treats
     * braces as plain text and returns this string unchanged, so the token has to be swapped with
     * a string replace, such as replace("{user_uuid}", "u1").
     */
    public static final String GET_ECT_GET_HEALTH_DATA = "/emergency/users/{user_uuid}/ect/vitals";
    /**
     * Same path as getBandInfo and getBattery further down, which use the {user_uuid} token form
     * instead of %1$s.
     */
    public static final String URL_DEVICE_SETTINGS = URL_BASE + "/setting/users/%1$s/band";
    /**
     * Points at a fixed external host rather than URL_BASE, so the server setting copied into
     * URL_BASE has no effect on it.
     */
    public static final String URL_HEART_RATE = "https://healthapi.example/v1//users/%1$s/heart-rate";
    public static final String URL_HEART_RATE_BODY = "https://healthapi.example/v1/users/%1$s/body";
    public static final String URL_MEDICATION_POST = URL_BASE + "/setting/users/%1$s/medication";
    public static final String URL_MEDICATION_GET = URL_BASE + "/setting/users/%1$s/medication";
    /**
     * Ends with a slash after the medication id. URL_MEDICATION_DELETE is the identical string, so
     * only the verb tells the two apart.
     */
    public static final String URL_MEDICATION_PUT = URL_BASE + "/setting/users/%1$s/medication/%2$s/";
    public static final String URL_MEDICATION_DELETE = URL_BASE + "/setting/users/%1$s/medication/%2$s/";

    /**
     * From here to GET_CONTACT most templates use the {user_uuid} token. The ones on the fixed
     * external host do not depend on URL_BASE.
     */
    public static final String GET_BLOOD_PRESSURE = "https://healthapi.example/v1//users/{user_uuid}/blood-pressure/stats";
    public static final String GET_SLEEP = "https://healthapi.example/v1//users/{user_uuid}/sleep/stats";
    public static final String GET_ACTIVITY = "https://healthapi.example/v1//users/{user_uuid}/activity/stats";
    public static final String GET_ECG = "https://healthapi.example/v1//users/{user_uuid}/ecg/stats";
    public static final String Get_HEART_RATE = "https://healthapi.example/v1//users/{user_uuid}/heart-rate/stats";
    public static final String UPLOAD_BLOOD_PRESSURE = "https://healthapi.example/v1//users/{user_uuid}/blood-pressure";
    public static final String SYNC_FITBIT_DATA = "https://healthapi.example/v1//users/{user_uuid}/streams/sync";
    public static final String UPLOAD_PPG = "https://healthapi.example/v1//users/{user_uuid}/ppg";
    public static final String UPLOAD_ECG = "https://healthapi.example/v1//users/{user_uuid}/ecg";
    public static final String getHealthData = "https://healthapi.example/v1//users/{user_uuid}/integration";
    public static final String getBandInfo = URL_BASE + "/setting/users/{user_uuid}/band";
    public static final String getFitbitCode = URL_BASE + "/device/users/{user_uuid}/passcode";
    public static final String getIntegrationStatus = URL_BASE + "/device/users/{user_uuid}/registration-status";
    public static final String SERVICE_FITBIT_DEVICE = "https://service.example/fitbit/device/";
    public static final String GetTemperature = "https://healthapi.example/v1//users/{user_uuid}/temperature/status";
    public static final String VideoCall = URL_BASE + "/feed/users/{user_uuid}/videos";
    public static final String URL_HEALTH_BASE = "https://healthapi.example/v1/";
    /**
     * Wraps the token in double braces. Replacing the single-brace form {user_uuid} on this string
     * leaves one brace on each side, so "{{user_uuid}}" with "u1" becomes "{u1}". Substitution
     * here has to match the doubled form.
     */
    public static final String GET_USER_TIMEZONE = "https://healthapi.example/v1//HAPI/users/{{user_uuid}}";
    /**
     * Uses the %1$s form even though it sits among {user_uuid} templates, so it is filled with
     * String.format, not by a replace.
     */
    public static final String Location = "https://healthapi.example/v1/users/%1$s/location";
    /**
     * Uses the {user_uuid} form but is built on URL_BASE rather than the external host.
     */
    public static final String GET_CONTACT = URL_BASE + "/setting/users/{user_uuid}/members/contacts";
    /**
     * The same string as getBandInfo.
     */
    public static final String getBattery = URL_BASE + "/setting/users/{user_uuid}/band";



    /**
     * Takes only the user id and sits on URL_BASE under a system segment.
     */
    public static final String POST_FEEDBACK = URL_BASE + "/system/users/%1$s/feedbacks";
    /**
     * Each media template takes one slot, appended to the URL_MEDIA copy. For example,
     * String.format(URL_MEDIA_PICTURE, "abc") gives URL_MEDIA + "/image/abc".
     */
    public static final String URL_USER_FACE_PHOTO = URL_MEDIA + "/photo/%1$s";
    public static final String URL_MEDIA_PICTURE = URL_MEDIA + "/image/%1$s";
    public static final String URL_MEDIA_VIDEO = URL_MEDIA + "/video/%1$s";
    public static final String URL_MEDIA_AUDIO = URL_MEDIA + "/audio/%1$s";
    public static final String URL_MEDIA_THUMBNAIL = URL_MEDIA + "/thumbnail/%1$s";
    /**
     * Has no type segment, so the single slot covers everything after the media base and the
     * caller supplies any such segment itself.
     */
    public static final String URL_MEDIA_ASSET = URL_MEDIA + "/%1$s";

    /**
     * Each call to HttpManager receives a request code along with the listener. The values fall
     * into bands by area: the tens for sign-in, the twenties for the user profile, the thirties
     * for location and weather, the forties for the feed, the fifties for goals, reminders and
     * alarms, and so on up to the 900 band for media.
     */
    public static final int REQUEST_CODE_LOGIN = 10;
    public static final int REQUEST_CODE_LOGOUT = 11;
    public static final int REQUEST_CODE_USER_FORGOT_PASSWORD = 12;
    public static final int REQUEST_CODE_USER_RESET_PASSWORD = 12;
    public static final int REQUEST_CODE_GENERATE_CODE = 13;
    public static final int REQUEST_CODE_VERIFY_CODE = 14;
    public static final int REQUEST_CODE_CHAGE_PHONE = 24;
    public static final int REQUEST_CODE_USER_UPDATE = 21;
    public static final int REQUEST_CODE_USER_PROFILE = 22;
    public static final int REQUEST_CODE_VERIFY_PHONE = 23;
    public static final int REQUEST_CODE_USER_REGISTER = 20;
    public static final int REQUEST_CODE_LOCATION_GET = 30;
    public static final int REQUEST_CODE_LOCATION_SET = 31;
    public static final int REQUEST_CODE_WEATHER = 32;
    public static final int REQUEST_CODE_FEED_LIST = 40;
    public static final int REQUEST_CODE_FEED_ADD = 41;
    public static final int REQUEST_CODE_FEED_NOTIFICATIONS = 42;
    public static final int REQUEST_CODE_GOAL_GET = 50;
    public static final int REQUEST_CODE_GOAL_PUT = 51;
    public static final int REQUEST_CODE_GOAL_POST = 52;
    public static final int REQUEST_CODE_REMINDERS_GET = 53;
    public static final int REQUEST_CODE_REMINDERS_PUT = 54;
    public static final int REQUEST_CODE_REMINDERS_POST = 55;

    /**
     * The alarm codes continue the fifty band at 56 to 59, so the member group can start at 60
     * without overlap.
     */
    public static final int REQUEST_CODE_ALARM_GET = 56;
    public static final int REQUEST_CODE_ALARM_PUT = 57;
    public static final int REQUEST_CODE_ALARM_POST = 58;
    public static final int REQUEST_CODE_ALARM_DELETE = 59;

    public static final int REQUEST_CODE_MEMBER_GET = 60;
    public static final int REQUEST_CODE_MEMBER_ADD = 61;
    public static final int REQUEST_CODE_MEMBER_EDIT = 62;
    public static final int REQUEST_CODE_MEMBER_DELETE = 63;
    public static final int REQUEST_CODE_MEMBER_INVITATIONS_STAR = 64;
    public static final int REQUEST_CODE_MEMBER_INVITATIONS_SEND = 65;
    public static final int REQUEST_CODE_MEMBER_INVITATIONS_GET = 66;
    public static final int REQUEST_CODE_MEMBER_INVITATIONS_MGMT = 67;
    public static final int REQUEST_CODE_CAREGIVEES_GET = 68;
    public static final int REQUEST_CODE_CAREGIVEE_DELETE = 69;

    public static final int REQUEST_CODE_EMERGENCY_CONTACTS_GET = 70;
    public static final int REQUEST_CODE_EMERGENCY_CONTACTS_ADD = 71;
    public static final int REQUEST_CODE_EMERGENCY_CONTACTS_DELETE = 72;
    public static final int REQUEST_CODE_EMERGENCY_CONTACTS_EDIT = 73;

    public static final int REQUEST_CODE_HEALTH_DATA_UPDATE = 80;
    public static final int REQUEST_CODE_HEALTH_LATEST = 81;
    public static final int REQUEST_CODE_HEALTH_RECORD = 82;
    public static final int REQUEST_CODE_HEALTH_DAY = 83;
    public static final int REQUEST_CODE_HEALTH_WEEK = 84;
    public static final int REQUEST_CODE_HEALTH_MONTH = 85;
    public static final int REQUEST_CODE_HEALTH_YEAR = 86;
    public static final int REQUEST_CODE_HEALTH_SUMMARY = 87;

    public static final int REQUEST_CODE_ECT_ACCEPT = 90;
    public static final int REQUEST_CODE_ECT_GET_HEALTH_DATA = 91;
    public static final int REQUEST_CODE_ECT_GET_MEMBERS = 92;
    public static final int REQUEST_CODE_ECT_LEAVE_SESSION = 93;
    public static final int REQUEST_CODE_ECT_START = 94;
    public static final int REQUEST_CODE_ECT_DECLINE = 95;
    public static final int REQUEST_CODE_ECT_ACTIVITY = 96;


    /**
     * The device and medication codes run from 100 to 105 and stay below the 900 media band.
     */
    public static final int REQUEST_CODE_DEVICE_SETTINGS_GET = 100;
    public static final int REQUEST_CODE_DEVICE_SETTINGS_POST = 101;
    public static final int REQUEST_CODE_USER_MEDICATION_POST = 102;
    public static final int REQUEST_CODE_USER_MEDICATION_GET = 103;
    public static final int REQUEST_CODE_USER_MEDICATION_PUT = 104;
    public static final int REQUEST_CODE_USER_MEDICATION_DELETE = 105;

    /**
     * The media codes form their own band, well above every feature range.
     */
    public static final int REQUEST_CODE_UPLOAD_PICTURE = 900;
    public static final int REQUEST_CODE_UPLOAD_FACE_PHOTO = 901;
    public static final int REQUEST_CODE_MEDIA_URL = 902;
    public static final int REQUEST_CODE_UPLOAD_MEDIA = 903;

    /**
     * Turns data into JSON with a new Gson instance, logs it, then sends it as a POST with the
     * session id read at this moment. The listener and requestCode reach HttpManager unchanged.
     * Gson writes a null data argument as the text null, so a null payload is still sent with that
     * word as its body.
     */
    public static void post(Object data, String url, int requestCode, OnHttpResponseListener listener) {
        Gson gson = new Gson();
        String body = gson.toJson(data);
        if(!TextUtils.isEmpty(body)) {
            LogUtil.getInstance().d("\n post  body = \n" + body + "\n >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
        }
        // Read on every call rather than cached, so the next request picks up a session started or
        // replaced after class load.
        String sessionId = ApplicationController.getInstance().getSessionId();
        HttpManager.getInstance().doRequest(body, url, requestCode, sessionId, "POST", listener);
    }


    /**
     * Follows the same steps as post but sends PUT. The first log line turns data into text with
     * the library JSON class, while the body actually sent is Gson's output, so the two logged
     * forms come from different serializers.
     */
    public static void put(Object data, String url, int requestCode, OnHttpResponseListener listener) {
        LogUtil.getInstance().d("data = " + JSON.toJSONString(data) + "\r\nurl = " + url + "\r\nrequestCode = " + requestCode);
        Gson gson = new Gson();
        String body = gson.toJson(data);
        if(!TextUtils.isEmpty(body)) {
            LogUtil.getInstance().d("put  body = \n" + body + "\n >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
        }
        // Read at call time, as in post, so a session that changes between calls is reflected
        // right away.
        String sessionId = ApplicationController.getInstance().getSessionId();
        HttpManager.getInstance().doRequest(body, url, requestCode, sessionId, "PUT", listener);
    }


    /**
     * Sends a JSON body with the DELETE verb and, unlike post and put, logs nothing. Whatever data
     * is passed, null included, is still turned into Gson text and sent as the body.
     */
    public static void delete(Object data, String url, int requestCode, OnHttpResponseListener listener) {
        Gson gson = new Gson();
        String body = gson.toJson(data);
        String sessionId = ApplicationController.getInstance().getSessionId();
        HttpManager.getInstance().doRequest(body, url, requestCode, sessionId, "DELETE", listener);
    }


    /**
     * Has no JSON step: params go to HttpManager as a map, which takes care of placing them in the
     * request.
     */
    public static void get(Map<String, Object> params, String url, int requestCode, OnHttpResponseListener listener) {
        String sessionId = ApplicationController.getInstance().getSessionId();
        HttpManager.getInstance().get(params, url, requestCode, sessionId, listener);
    }

    /**
     * Works like get, except that a Context is also passed on to HttpManager.get2.
     */
    public static void get2(Context context,Map<String,Object>params,String url, int requestCode, OnHttpResponseListener listener){
        String sessionId = ApplicationController.getInstance().getSessionId();
        HttpManager.getInstance().get2(context,params,url,requestCode,sessionId,listener);
    }

    /**
     * Wraps the single file in a new one-element list because HttpManager.upload takes a list. The
     * name argument is passed along unchanged beside it.
     */
    public static void uploadFile(File uploadFile, String url, String name, int requestCode, OnHttpResponseListener listener) {
        String sessionId = ApplicationController.getInstance().getSessionId();
        List<File> fileList = new ArrayList<>();
        fileList.add(uploadFile);
        HttpManager.getInstance().upload(fileList, url, name, requestCode, sessionId, listener);
    }

    /**
     * The only helper that sends no session id. It hands just the url, requestCode and target
     * ImageView to HttpManager.
     */
    public static void downloadImage(String url, int requestCode, ImageView imageView) {
        HttpManager.getInstance().downloadImage(url, requestCode, imageView);
    }

    /**
     * Shows at most one long Toast per call. Any code below 1000, including zero and negative
     * values, gets the generic request_failed text, and codes from 1000 up pick a specific string
     * in the switch. A code of 1000 or more that no case matches shows nothing. Text is read from
     * the application's resources through ApplicationController, and context is used only to build
     * the Toast, which needs a thread with a Looper, normally the main thread.
     */
    public static void showHttpErrorInfo(int responseCode, Context context) {
        // For example, a plain HTTP status such as 404 takes this branch and shows request_failed,
        // never a code-specific message.
        if (responseCode <1000) {
            Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.request_failed), Toast.LENGTH_LONG).show();
        } else switch (responseCode) {
            // 100000 is matched only to end quietly, which gives the same result as a code with no
            // case.
            case 100000:
                // no message is shown for this code
                break;
            case 100001:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100001), Toast.LENGTH_LONG).show();
                break;
            case 100002:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100002), Toast.LENGTH_LONG).show();
                break;
            case 100003:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100003), Toast.LENGTH_LONG).show();
                break;
            case 100004:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100004), Toast.LENGTH_LONG).show();
                break;
            case 100005:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100005), Toast.LENGTH_LONG).show();
                break;
            case 100006:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100006), Toast.LENGTH_LONG).show();
                break;
            case 100007:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100007), Toast.LENGTH_LONG).show();
                break;
            // 100008 shows the text of response_message_100001 rather than a string of its own.
            case 100008:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100001), Toast.LENGTH_LONG).show();
                break;
            case 100009:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100009), Toast.LENGTH_LONG).show();
                break;
            case 100010:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100010), Toast.LENGTH_LONG).show();
                break;
            case 100011:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100011), Toast.LENGTH_LONG).show();
                break;
            case 100012:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100012), Toast.LENGTH_LONG).show();
                break;
            case 100013:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100013), Toast.LENGTH_LONG).show();
                break;
            // 100014 shows the response_message_100015 text, so 100014 and 100015 display the same
            // message.
            case 100014:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100015), Toast.LENGTH_LONG).show();
                break;
            case 100015:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100015), Toast.LENGTH_LONG).show();
                break;
            case 100016:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100016), Toast.LENGTH_LONG).show();
                break;
            case 100017:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100017), Toast.LENGTH_LONG).show();
                break;
            case 100018:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100018), Toast.LENGTH_LONG).show();
                break;
            case 100019:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100019), Toast.LENGTH_LONG).show();
                break;
            case 100020:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100020), Toast.LENGTH_LONG).show();
                break;
            case 100021:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100021), Toast.LENGTH_LONG).show();
                break;
            case 100022:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100022), Toast.LENGTH_LONG).show();
                break;
            // The x09000 codes 109000, 209000, 409000, 509000, 609000 and 709000 each have their
            // own string, one for each family.
            case 109000:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_109000), Toast.LENGTH_LONG).show();
                break;
            // 200000 also shows response_message_100001, the same text shown for 100001 and
            // 100008.
            case 200000:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_100001), Toast.LENGTH_LONG).show();
                break;
            case 200001:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_200001), Toast.LENGTH_LONG).show();
                break;
            case 200002:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_200002), Toast.LENGTH_LONG).show();
                break;
            case 200003:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_200003), Toast.LENGTH_LONG).show();
                break;
            case 200004:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_200004), Toast.LENGTH_LONG).show();
                break;
            case 200005:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_200005), Toast.LENGTH_LONG).show();
                break;
            case 200006:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_200006), Toast.LENGTH_LONG).show();
                break;
            case 200007:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_200007), Toast.LENGTH_LONG).show();
                break;
            case 200008:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_200008), Toast.LENGTH_LONG).show();
                break;
            case 200009:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_200009), Toast.LENGTH_LONG).show();
                break;
            case 200010:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_200010), Toast.LENGTH_LONG).show();
                break;
            case 200011:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_200011), Toast.LENGTH_LONG).show();
                break;
            case 200012:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_200012), Toast.LENGTH_LONG).show();
                break;
            case 209000:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_209000), Toast.LENGTH_LONG).show();
                break;
            // The codes fall into families by leading digit, from 1xxxxx to 7xxxxx, and there is
            // no 3xxxxx case. Within a family, the string resource is mostly named after the code
            // it serves.
            case 400000:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_400000), Toast.LENGTH_LONG).show();
                break;
            case 400001:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_400001), Toast.LENGTH_LONG).show();
                break;
            case 400002:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_400002), Toast.LENGTH_LONG).show();
                break;
            case 409000:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_409000), Toast.LENGTH_LONG).show();
                break;
            case 500000:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_500000), Toast.LENGTH_LONG).show();
                break;
            case 500001:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_500001), Toast.LENGTH_LONG).show();
                break;
            case 500002:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_500002), Toast.LENGTH_LONG).show();
                break;
            case 509000:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_509000), Toast.LENGTH_LONG).show();
                break;
            case 600000:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_600000), Toast.LENGTH_LONG).show();
                break;
            case 600001:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_600001), Toast.LENGTH_LONG).show();
                break;
            case 600002:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_600002), Toast.LENGTH_LONG).show();
                break;
            case 600003:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_600003), Toast.LENGTH_LONG).show();
                break;
            case 609000:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_609000), Toast.LENGTH_LONG).show();
                break;
            case 700000:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_700000), Toast.LENGTH_LONG).show();
                break;
            case 700001:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_700001), Toast.LENGTH_LONG).show();
                break;
            case 700002:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_700002), Toast.LENGTH_LONG).show();
                break;
            case 700003:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_700003), Toast.LENGTH_LONG).show();
                break;
            case 700004:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_700004), Toast.LENGTH_LONG).show();
                break;
            case 700005:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_700005), Toast.LENGTH_LONG).show();
                break;
            case 700006:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_700006), Toast.LENGTH_LONG).show();
                break;
            case 700007:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_700007), Toast.LENGTH_LONG).show();
                break;
            case 700008:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_700008), Toast.LENGTH_LONG).show();
                break;
            case 700009:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_700009), Toast.LENGTH_LONG).show();
                break;
            case 700010:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_700010), Toast.LENGTH_LONG).show();
                break;
            case 700011:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_700011), Toast.LENGTH_LONG).show();
                break;
            case 700012:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_700012), Toast.LENGTH_LONG).show();
                break;
            case 709000:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_709000), Toast.LENGTH_LONG).show();
                break;
            // 200019 lies outside the 200000 to 200012 run and shows the 709000 text. Case order
            // in a switch does not affect matching, so placing it after 709000 changes nothing.
            case 200019:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_709000), Toast.LENGTH_LONG).show();
                break;
            // 9001 is the only four-digit case. It passes the 1000 threshold above, so it reaches
            // the switch, and it too shows the 709000 text.
            case 9001:
                Toast.makeText(context, "" + ApplicationController.getInstance().getResources().getString(R.string.response_message_709000), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
