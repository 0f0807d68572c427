/*
 * Keeps a rotating SOS text up to date while an emergency session runs. start schedules a timer
 * that posts onRun to a Handler every five seconds. onRun requests the emergency team members from
 * the server, then shows one cached member through SyncQiwoDataUtils.SyncSOSText. stop cancels the
 * timer, empties the map and clears the shown text. initialize must run before start or stop,
 * because both use the map.
 */
package com.telveno.coco.common.service;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.common.R;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;
import com.telveno.coco.util.SyncQiwoDataUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

public class SOSService extends AbstractService {

    /**
     * Members keyed by UserId in insertion order, so the display rotation follows the order in
     * which members first appeared. Replies only add or update entries, and only start and stop
     * remove them.
     */
    private LinkedHashMap<String, SOSUser> users;
    private TimerTask task;
    private Timer timer;
    private Application application;

    private static int nonce = 0;
    /**
     * Index of the next member refreshECT shows; it wraps to 0 after passing the end.
     */
    private int cursor = 0;

    @Override
    public void initialize(Application application) {
        this.application = application;
        this.users = new LinkedHashMap<>();
        this.cursor = 0;
    }

    public void start() {
        // Cancels any earlier timer first so repeated start calls never leave two timers running;
        // this also clears the displayed text.
        stop();
        // The task's Handler is created here on the calling thread, so onRun runs on that thread's
        // Looper rather than on the timer thread; the calling thread needs a Looper.
        task = new ServiceTimerTask();
        timer = new Timer();
        // The first run is immediate, then one every 5000 ms.
        timer.schedule(task, 0, 5 * 1000);
        users.clear();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            // purge drops cancelled tasks; a cancelled Timer can't be reused, so start always
            // builds a new one.
            timer.purge();
            timer = null;
        }
        this.users.clear();
        SyncQiwoDataUtils.SyncSOSText("");
    }

    private void reloadECT() {
        // Both placeholders take the current user id, once as the path user and once as the ec-id
        // query value.
        String url = String.format("emergency/users/%1$s/ect/members?ec-id=%2$s",
                ApplicationController.getInstance().getCurrentUserId(),
                ApplicationController.getInstance().getCurrentUserId());
        RequestUtils.get(application.getApplicationContext(), url, new HashMap<>(), 0, new MyObserver<ResponseBody>() {

            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject json = JSON.parseObject(responseBody);
                    String careeId = json.getString("CareeId");
                    // Replies for another caree, for an inactive session or with no members are
                    // logged and change nothing.
                    if (careeId != null && careeId.equals(ApplicationController.getInstance().getCurrentUserId())) {
                        Boolean active = json.getBoolean("Active");
                        if (active != null && active) {
                            JSONArray ectMembers = json.getJSONArray("EctMembers");
                            if (ectMembers != null && ectMembers.size() > 0) {
                                // A null member or one without UserId ends the loop early; members
                                // handled before it keep their updates and the rest are skipped.
                                for (int i = 0; i < ectMembers.size(); i++) {
                                    JSONObject ectMember = ectMembers.getJSONObject(i);
                                    if (ectMember != null) {
                                        String userId = ectMember.getString("UserId");
                                        if (userId != null) {
                                            String name = ectMember.getString("FirstName");
                                            String status = ectMember.getString("Status");
                                            String statusDesc = "";
                                            // Maps each known status string to a localized label;
                                            // unknown values fall back to the no-response label.
                                            if (status == null) {
                                                statusDesc = "(" + application.getApplicationContext().getString(R.string.ect_member_no_response);
                                            } else if (status.equals("ACCEPTED")) {
                                                statusDesc = application.getApplicationContext().getString(R.string.ect_member_accepted);
                                            } else if (status.equals("DECLINED")) {
                                                statusDesc = application.getApplicationContext().getString(R.string.ect_member_declined);
                                            } else if (status.equals("LEFT")) {
                                                statusDesc = application.getApplicationContext().getString(R.string.ect_member_left);
                                            } else if (status.equals("ON_CALL")) {
                                                statusDesc = application.getApplicationContext().getString(R.string.ect_member_on_call);
                                            } else if (status.equals("NO_RESPONSE")) {
                                                statusDesc = application.getApplicationContext().getString(R.string.ect_member_no_response);
                                            } else if (status.equals("SENT_REQUEST")) {
                                                statusDesc = application.getApplicationContext().getString(R.string.ect_member_sent_request);
                                            } else {
                                                statusDesc = application.getApplicationContext().getString(R.string.ect_member_no_response);
                                            }
                                            JSONObject location = ectMember.getJSONObject("Location");
                                            // A missing Location leaves the distance empty.
                                            String distance = location != null ? location.getString("Distance") : "";
                                            // New members are appended to the end of the rotation;
                                            // known ones keep their position and name, and only
                                            // their status and distance are replaced.
                                            if (!users.containsKey(userId)) {
                                                users.put(userId, new SOSUser(userId, name, statusDesc, distance));
                                            } else {
                                                SOSUser user = users.get(userId);
                                                if (user != null) {
                                                    user.setStatus(statusDesc);
                                                    user.setDistance(distance);
                                                } else {
                                                    Log.e("SOSService", "ECT_ERROR");
                                                    return;
                                                }
                                            }
                                        } else {
                                            Log.e("SOSService", "ECT_ERROR");
                                            return;
                                        }
                                    } else {
                                        Log.e("SOSService", "ECT_ERROR");
                                        return;
                                    }
                                }
                            } else {
                                Log.e("SOSService", "ECT_ERROR");
                            }
                        } else {
                            Log.e("SOSService", "ECT_ERROR");
                        }
                    } else {
                        Log.e("SOSService", "ECT_ERROR");
                    }
                } catch (Exception e) {
                    Log.e("SOSService", "ECT_ERROR");
                }
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String msg) {
                Log.e("SOSService", "ECT_ERROR");
            }
        });
    }

    /**
     * Shows one member per call and advances the cursor. Example with members A and B: tick 1
     * shows A (cursor 1), tick 2 shows B (cursor 2), tick 3 finds cursor 2 out of range, resets it
     * to 0 and shows nothing, and tick 4 shows A again. An empty map also resets the cursor and
     * leaves the previous text in place.
     */
    private void refreshECT() {
        SOSUser user = null;
        String text = "";
        try {
            if (users != null && !users.isEmpty() && cursor >= 0 && cursor < users.values().size()) {
                // Copies the values into an array to index them, since the map has no positional
                // access.
                user = users.values().toArray(new SOSUser[0])[cursor];
                cursor ++;
            } else {
                cursor = 0;
                return;
            }
        } catch (Exception e) {
            return;
        }
        if (user != null) {
            nonce ++;
            // String concatenation prints a null name or distance as the word null; a member
            // without Location gets an empty distance.
            text = user.getName() + " " + user.getStatus() + " " + user.getDistance();
            Log.e("SOSService", "ECT_WATCH_MESSAGE " + text);
            SyncQiwoDataUtils.SyncSOSText(text);
        }
    }

    /**
     * refreshECT reads the map as it stands when it runs, which may not yet include the reply to
     * the request just made.
     */
    private void onRun() {
        reloadECT();
        refreshECT();
    }

    /**
     * Runs on the timer's background thread and only hands the work to the Handler, so map access
     * and the text update happen on the Handler's thread.
     */
    private class ServiceTimerTask extends TimerTask {

        private Handler handler = new Handler();

        @Override
        public void run() {
            handler.post(new ServiceThread());
        }

    }

    private class ServiceThread implements Runnable {

        @Override
        public void run() {
            onRun();
        }
    }

    /**
     * Cached view of one team member; equality and hash use only the id, and a member whose id is
     * null equals nothing.
     */
    private class SOSUser {
        private String id;
        private String name;
        private String status;
        private String distance;

        public SOSUser(String id, String name, String status, String distance) {
            this.id = id;
            this.name = name;
            this.status = status;
            this.distance = distance;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        @Override
        public int hashCode() {
            return id == null ? 0 : id.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof SOSUser) {
                SOSUser user = (SOSUser) obj;
                return id != null ? id.equals(user.id) : false;
            }
            return false;
        }

    }

}
