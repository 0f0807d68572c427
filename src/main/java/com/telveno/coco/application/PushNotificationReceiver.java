package com.telveno.coco.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.telveno.coco.common.controller.Controller;
import com.telveno.coco.eventbusmodel.BandUserNotifications;
import com.telveno.coco.util.HttpRequest;
import com.telveno.coco.vo.NotificationVo;
import com.telveno.library.interfaces.OnHttpResponseListener;

import org.simple.eventbus.EventBus;

import java.util.List;

/**
 * Gets each message of the push client (ServiceManager), a notification record of the server. An
 * emergency session (Category "ECT") opens the main tabs on the Emergency tab and fetches the
 * user's notifications of its level: the user's own session (started for the wearer) opens the
 * calling screen and starts SOSService, another's rings on the Emergency tab; the fetched ones are
 * then deleted. A call ("CALLING") rings; any other call status (DECLINE, CANCEL) goes to the open
 * call screen's onCancel.
 */
public class PushNotificationReceiver extends BroadcastReceiver implements OnHttpResponseListener {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationVo vo = JSON.parseObject(intent.getStringExtra("NOTIFICATION_MESSAGE"), NotificationVo.class);
        IApplicationController app = ApplicationController.getInstance();
        // The equals calls put the constant first, so a null category falls through to the last
        // branch.
        if ("ECT".equals(vo.getCategory())) {
            // A receiver has no activity task, so NEW_TASK is required. CLEAR_TOP with SINGLE_TOP
            // brings an open main tab screen to the front and hands it the intent, instead of
            // stacking a new one.
            app.startActivity(app.createMainTabIntent(context, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            // The reply arrives in onHttpResponse. The message's level picks which notifications
            // are fetched.
            HttpRequest.get(null, HttpRequest.URL_BASE + "/" + String.format(HttpRequest.URL_FEED_NOTIFICATIONS,
                    app.getCurrentUserId(), vo.getLevel()), HttpRequest.REQUEST_CODE_FEED_NOTIFICATIONS, this);
        } else if ("CALLING".equals(vo.getCategory())) {
            app.startActivity(app.createReceiveVideoIntent(vo.getGiveeId(), vo.getGiveeFirstName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (app.getListener() != null) {
            // With no registered listener, a DECLINE or CANCEL is dropped.
            app.getListener().onCancel(vo.getCategory(), vo.getText());
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // The error argument is not checked. A null body or an empty list ends here, with no event
        // posted and nothing deleted.
        List<NotificationVo> list = resultJson == null ? null : JSON.parseArray(resultJson, NotificationVo.class);
        if (list == null || list.isEmpty()) {
            return;
        }
        String userId = ApplicationController.getInstance().getCurrentUserId();
        // Only the first notification's giveeId decides the branch for the whole list.
        if (userId.equals(list.get(0).getGiveeId())) {
            EventBus.getDefault().post(new BandUserNotifications(), "EVENT_EMERGENCY_CALL");
            Controller.getSOSService().start();
        } else {
            EventBus.getDefault().post(list, "EVENT_NOTIFICATION_EMERGENCY");
        }
        for (NotificationVo vo : list) {
            // Every fetched notification is deleted, in either branch. No listener is passed, so
            // the replies are ignored.
            HttpRequest.delete(null, HttpRequest.URL_BASE + "/" + String.format(HttpRequest.URL_FEED_NOTIFICATIONS_DELETE,
                    userId, vo.getId()), HttpRequest.REQUEST_CODE_FEED_NOTIFICATIONS, null);
        }
    }
}
