/*
 * Turns device readings held as maps (sleep, blood oxygen, heart rate, steps, temperature,
 * exercise) into model objects and posts each batch as a list to a per-user path through
 * RequestUtils.postList. Most entry points first reload the current user id and return quietly
 * when it is empty. Heart-rate and temperature readings are not posted directly: they collect in
 * static pools, and verifyHeartrateAndTemperature sends only those that have a partner of the
 * other kind within 30 seconds. Success callbacks save the newest uploaded time under a
 * shared-preferences key, and later calls read that key to skip readings already sent. Every
 * success callback also stamps newestUploadTimeForHealthPage with the current time.
 */
package com.telveno.coco.util;

import android.text.TextUtils;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.event.EventTag;
import com.telveno.coco.model.BloodOxygenModel;
import com.telveno.coco.model.HeartRateModel;
import com.telveno.coco.model.PostActivity;
import com.telveno.coco.model.PostExercise;
import com.telveno.coco.model.PostSleepModel;
import com.telveno.coco.model.TemperModel;
import com.telveno.coco.retrofit.MyObserver;
import com.telveno.coco.retrofit.RequestUtils;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.ResponseBody;
import org.simple.eventbus.EventBus;

public class UploadData {
    /**
     * Set by UpLoadSteps and read by its success callback when the callback runs, so a second
     * UpLoadSteps call made before the first callback fires changes the value that callback saves.
     */
    private static long timestamp;
    /**
     * Reloaded from ApplicationController at the start of most upload methods and then used to
     * build the request path.
     */
    private static String currentUserId;
    public static long newestUploadTimeForHealthPage;//步数、心率、血氧、 体温、 睡眠 的最近一次上传的时间戳。

    /**
     * Shared between UploadHeart2, where it holds the current sample time, and UploadExercise,
     * where it holds the upload start time. The exercise success callback saves a copy taken
     * before the request.
     */
    private static long timestampLongCache = 0L;

    /**
     * 睡眠数据
     *
     * @param Date:      年月日
     * @param sleepList: 当天睡眠数据
     */
    public static void UploadSleepData(final String Date, ArrayList<HashMap<String, Object>> sleepList) {
        LogUtil.getInstance().d("sleepList = " + sleepList);
        // Read before anything else so that no models are built when nobody is signed in.
        currentUserId = ApplicationController.getInstance().getCurrentUserId();

        if (TextUtils.isEmpty(currentUserId)) {
            return;
        }

        ArrayList<Object> posts = new ArrayList<>();

        // A null list posts nothing, and no sync date is written.
        if (sleepList != null) {
            for (int i = 0; i < sleepList.size(); i++) {
                HashMap<String, Object> sleepStc = sleepList.get(i);
                PostSleepModel post = new PostSleepModel();
                //优先处理一下当前次的睡眠
                int sleepMode = (Integer) sleepStc.get("sleepMode");
                if (sleepMode == 1) {
                    post.setType_id(2);
                } else if (sleepMode == 2) {
                    post.setType_id(3);
                } else if (sleepMode == 0) {
                    post.setType_id(4);
                }

                // Every entry is parsed against the same Date, so the times of a night that
                // crosses midnight need the next-day shift below.
                String str = Date + " " + sleepStc.get("sleepHour") + ":" + sleepStc.get("sleepMinute");
                Date date = TimeUtil.str2Date(str, "yyyy-MM-dd HH:mm");
                long timestamp = date.getTime();
                long duration = 0;
                int sleepHour = (int) sleepStc.get("sleepHour");
                LogUtil.getInstance().d("sleepHour = " + sleepHour);
                // hours before 21:00 belong to the next day
                if (sleepHour < 21) {
                    timestamp += 24 * 60 * 60 * 1000;
                }
                post.setTimestamp(BigInteger.valueOf(timestamp));
                // Each entry's duration is the gap to the next entry, so the last entry of the
                // night is posted with a duration of 0.
                if (i != sleepList.size() - 1) {
                    HashMap<String, Object> sleepStc2 = sleepList.get(i + 1);
                    long timestamp2 = TimeUtil.str2Date(Date + " " + sleepStc2.get("sleepHour") + ":" + sleepStc2.get("sleepMinute"), "yyyy-MM-dd HH:mm").getTime();
                    if ((int) sleepStc2.get("sleepHour") < 21) {
                        timestamp2 += 24 * 60 * 60 * 1000;
                    }

                    // Converted to seconds. For 23:40 followed by 01:10 (shifted to the next day)
                    // this gives 5,400,000 / 1000 = 5400 s. Entries must be in time order or the
                    // result is negative.
                    duration = (timestamp2 - timestamp) / 1000;
                }
                post.setDuration_s(duration);
                posts.add(post);
            }
            LogUtil.getInstance().d("sleepModelList = " + posts.toString());
            String url = String.format("users/%1$s/sleep", currentUserId);
            // No request is made when the list was empty.
            if (posts.size() > 0) {
                RequestUtils.postList(ApplicationController.getInstance().getContext(), url, posts, 1, new MyObserver<ResponseBody>() {

                    @Override
                    public void onSuccess(String result) {
                        try {
                            newestUploadTimeForHealthPage = System.currentTimeMillis();
                            LogUtil.getInstance().d("UploadSleepData result = " + result + "  ; save time: " + TimeUtil.parseDate(Date).getTime());
                            // On success this saves parseDate's value for Date, not the current
                            // time. If Date cannot be parsed the exception is only logged and the
                            // stored sync date is left as it was.
                            ApplicationController.getInstance().getSharedPreferencesUtils().writeLong("sleep_sync_date", TimeUtil.parseDate(Date).getTime());
                        } catch (ParseException e) {
                            LogUtil.getInstance().e("time format exception:" + Date);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String errorCode, String errorMsg) {
                        LogUtil.getInstance().e("UploadSleepData onFailure errorMsg = " + errorMsg);
                    }
                });
            }
        }
    }


    /**
     * 上传血氧
     *
     * @param runList
     */

    public static void UploadOxygenBody(ArrayList<HashMap<String, Object>> runList) {
        ArrayList<Object> posts = new ArrayList<>();
        currentUserId = ApplicationController.getInstance().getCurrentUserId();
        if (TextUtils.isEmpty(currentUserId)) {
            return;
        }

        // runList must not be null. "timestamp" must hold a boxed Long and "oxygen" a Float, or
        // the casts throw.
        for (int i = 0; i < runList.size(); i++) {
            HashMap<String, Object> runStc = runList.get(i);
            long timestamp = (long) runStc.get("timestamp");
            float oxygen = (float) runStc.get("oxygen");
            // Percentage to fraction: for example, a reading of 97 is posted as 0.97.
            oxygen = oxygen / 100f;
            BloodOxygenModel post = new BloodOxygenModel();
            post.setSpo2(oxygen);
            post.setTimestamp(timestamp);
            posts.add(post);
        }
        LogUtil.getInstance().i("UploadOxygen data = " + posts.toString());
        UpLoadBloodOxygen(posts);
    }

    /**
     * Does not check the user id itself; UploadOxygenBody checks it before calling here. The
     * timestamps are posted exactly as the caller supplied them.
     */
    public static void UpLoadBloodOxygen(ArrayList<Object> posts) {
        String url = String.format("users/%1$s/spo2", ApplicationController.getInstance().getCurrentUserId());
        LogUtil.getInstance().i("UpLoadBloodOxygen url = " + url);
        RequestUtils.postList(ApplicationController.getInstance().getContext(), url, posts, 1, new MyObserver<ResponseBody>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.getInstance().d("onSuccess result = " + result);
                newestUploadTimeForHealthPage = System.currentTimeMillis();

            }

            @Override
            public void onFailure(Throwable e, String errorCode, String errorMsg) {
                LogUtil.getInstance().e("onFailure errorMsg = " + errorMsg);
            }
        });
    }

    /**
     * 心率
     * runList  年，月，日，时，分,秒，心率
     */

    private static ArrayList<Object> tempTemperature;
    /**
     * Rebuilt on each verify pass; holds the heart rates matched in that pass, which are then
     * posted.
     */
    private static ArrayList<Object> tempHeartRate;
    /**
     * Heart rates kept across calls until both pools are cleared in verifyHeartrateAndTemperature.
     * Items matched in an earlier pass stay here but carry the upload flag.
     */
    private static ArrayList<Object> tempHeartrateData = new ArrayList<>();
    /**
     * Temperatures kept across calls, filled by UploadTemperature2 and cleared together with the
     * heart-rate pool.
     */
    private static ArrayList<Object> tempTemperatureData = new ArrayList<>();
    public static void UploadHeart2(ArrayList<HashMap<String,Object>> runList) {
        LogUtil.getInstance().e("prepare uploading heart-rate:"+runList.size());
        currentUserId = ApplicationController.getInstance().getCurrentUserId();
        if (TextUtils.isEmpty(currentUserId)) {
            return;
        }
        // Each map must hold Integer values for the date fields and for "heart".
        for (int i = 0; i < runList.size(); i++) {
            HashMap<String,Object> heartStc = runList.get(i);

            int year = (int) heartStc.get("year");
            int month = (int) heartStc.get("month");
            int day = (int) heartStc.get("day");
            int hour = (int) heartStc.get("hour");
            int minute = (int) heartStc.get("minute");
            int second = (int) heartStc.get("second");

            // Reuses the shared field documented above; it holds the sample time in milliseconds.
            timestampLongCache = TimeUtil.getTimestampLong(year, month, day, hour, minute, second);
            // Stops at the first future sample, and every later entry in the list is dropped along
            // with it, so samples are expected in time order.
            if (Calendar.getInstance().getTimeInMillis() < timestampLongCache) {
                break;
            }
            // Holds the millisecond time of the newest heart rate posted successfully, or null if
            // none was posted yet. It is read on each iteration, but it only changes when an
            // upload succeeds.
            Long time = ApplicationController.getInstance().getSharedPreferencesUtils().readLong("heart_rate");

            // A sample at exactly the saved time also passes, because the check is inclusive.
            if (time == null || time <= timestampLongCache) {

                final HeartRateModel heartRate = new HeartRateModel();
                heartRate.heart_rate = (int) heartStc.get("heart");
                // the timestamp is only persisted once the upload succeeds

                heartRate.timestamp = BigInteger.valueOf(timestampLongCache);

                //check if there is the same heart rate in the group list
                boolean isExisting = false;
                // Compares against the whole pool, including samples from earlier calls. The first
                // value seen for a timestamp is kept, and later ones with the same time are
                // dropped.
                for (Object heartModel : tempHeartrateData) {
                    HeartRateModel current = (HeartRateModel) heartModel;
                    if (current.getTimestamp().longValue() == heartRate.getTimestamp().longValue()) {
                        isExisting = true;
                        break;
                    }
                }
                if (!isExisting) {
                    tempHeartrateData.add(heartRate);
                } else {
                    LogUtil.getInstance().w("the current heart rate has been included!!");
                }
            }
        }
        // Even when it is called, verification does nothing until temperatures are pooled, so
        // heart rates can wait here across calls.
        if (tempHeartrateData.size() > 0)
            verifyHeartrateAndTemperature();
        else LogUtil.getInstance().e("there is no new data");
    }

    /**
     * compare the temperature list and the heart-rate list to verify the data
     */
    private static void verifyHeartrateAndTemperature() {
        LogUtil.getInstance().d("verify Heart rate And Temperature");
        LogUtil.getInstance().d("heart rate item: " + tempHeartrateData.size() + "   temperature item: " + tempTemperatureData.size());
        // Without pooled temperatures nothing is matched or posted, and both pools are left
        // untouched.
        if (tempTemperatureData.size() > 0) {
            tempHeartRate = new ArrayList<>();
            tempTemperature = new ArrayList<>();
            // A heart rate is matched to the first temperature less than 30,000 ms away. For
            // example, 10:00:00 and 10:00:20 differ by 20,000 ms and match, while 10:00:00 and
            // 10:00:45 do not. The upload flag stops an item from being matched again in later
            // passes.
            for (int i = 0; i < tempHeartrateData.size(); i++) {
                HeartRateModel heartRateModel = (HeartRateModel) tempHeartrateData.get(i);
                for (Object obj : tempTemperatureData) {
                    TemperModel temper = (TemperModel) obj;
                    long heartTimestamp = heartRateModel.getTimestamp().longValue();
                    long temperTimestamp = temper.getTimestamp().longValue();
                    long temp = Math.abs(heartTimestamp - temperTimestamp);
                    boolean hasAdded = heartRateModel.isUpload();
                    if (!hasAdded && temp < 30000) {
                        tempHeartRate.add(heartRateModel);
                        LogUtil.getInstance().w("good! valid heart rate");
                        ((HeartRateModel) tempHeartrateData.get(i)).setUpload(true);
                        break;
                    }
                }
            }

            // This is the same pairing seen from the temperature side. The heart-rate flag is not
            // checked here, so a temperature can still pair with a heart rate that was matched
            // earlier.
            for (int i = 0; i < tempTemperatureData.size(); i++) {
                TemperModel temper = (TemperModel) tempTemperatureData.get(i);

                for (Object obj : tempHeartrateData) {
                    HeartRateModel heartRateModel = (HeartRateModel) obj;
                    long heartTimestamp = heartRateModel.getTimestamp().longValue();
                    long temperTimestamp = temper.getTimestamp().longValue();
                    long temp = Math.abs(heartTimestamp - temperTimestamp);
                    boolean hasAdded = temper.isUpload();
                    if (!hasAdded && temp < 30000) {
                        tempTemperature.add(temper);
                        LogUtil.getInstance().w("good! valid temperature");
                        ((TemperModel) tempTemperatureData.get(i)).setUpload(true);
                        break;
                    }
                }
            }
            if (tempHeartRate.size() > 0) {
                // This is the last matched item in pool order, which is the newest only when
                // readings were pooled in time order. It is saved in milliseconds under
                // "heart_rate", and UploadHeart2 compares against that key.
                final long latestHeartRateTime = ((HeartRateModel) tempHeartRate.get(tempHeartRate.size() - 1)).getTimestamp().longValue();
                String url = String.format("users/%1$s/heart-rate", ApplicationController.getInstance().getCurrentUserId());
                // On failure the matched items keep their upload flag, so later passes do not post
                // them again.
                RequestUtils.postList(ApplicationController.getInstance().getContext(), url, tempHeartRate, 1, new MyObserver<ResponseBody>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.getInstance().d("upload heart rate success");
                        newestUploadTimeForHealthPage = System.currentTimeMillis();
                        ApplicationController.getInstance().getSharedPreferencesUtils().writeLong("heart_rate", latestHeartRateTime);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s, String errorMsg) {
                        LogUtil.getInstance().e("upload onFailure: " + errorMsg);
                    }
                });
            }
            if (tempTemperature.size() > 0) {
                // The time of the last matched temperature, in milliseconds.
                final long latestTemperature = ((TemperModel) tempTemperature.get(tempTemperature.size() - 1)).getTimestamp().longValue();
                long temp = Math.abs(latestTemperature - System.currentTimeMillis());
                // reset the caches once the latest temperature is within 10 minutes of now
                if (temp < 600000) {
                    // Clearing here does not affect the request below, because tempTemperature and
                    // tempHeartRate are separate lists that still hold their items. For example, a
                    // temperature 300,000 ms old is under the 600,000 ms limit and empties both
                    // pools.
                    tempTemperatureData.clear();
                    tempHeartrateData.clear();
                }
                String url = String.format("users/%1$s/temperature", ApplicationController.getInstance().getCurrentUserId());
                RequestUtils.postList(ApplicationController.getInstance().getContext(), url, tempTemperature, 1, new MyObserver<ResponseBody>() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtil.getInstance().d("upload temperature succeed");
                        newestUploadTimeForHealthPage = System.currentTimeMillis();
                        // Saved in seconds, because UploadTemperature2 compares this key against
                        // timestamps in seconds, while the heart-rate key is kept in milliseconds.
                        ApplicationController.getInstance().getSharedPreferencesUtils().writeLong("body_temperature", latestTemperature / 1000);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s, String errorMsg) {
                        LogUtil.getInstance().d("upload temperature failed");
                    }
                });
            }
        }
    }

    /**
     * Posts the caller's list as it is: no pooling, no pairing, and no timestamp is written to
     * preferences.
     */
    public static void UpLoadHeartReart(ArrayList<Object> posts) {

        currentUserId = ApplicationController.getInstance().getCurrentUserId();

        if (TextUtils.isEmpty(currentUserId)) {
            return;
        }
        String url = String.format("users/%1$s/heart-rate", currentUserId);
        LogUtil.getInstance().i("UpLoadHeartReart url = " + url);
        RequestUtils.postList(ApplicationController.getInstance().getContext(), url, posts, 1, new MyObserver<ResponseBody>() {

            @Override
            public void onSuccess(String result) {
                newestUploadTimeForHealthPage = System.currentTimeMillis();
                LogUtil.getInstance().d("result = " + result);
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String errorMsg) {
                LogUtil.getInstance().d("onFailure = " + errorMsg);
            }
        });
    }


    /**
     * 计步
     *
     * @param runList
     */

    public static void UpLoadSteps(ArrayList<HashMap<String, Object>> runList) {
        LogUtil.getInstance().d("UpLoadSteps runList = " + runList);
        currentUserId = ApplicationController.getInstance().getCurrentUserId();

        if (TextUtils.isEmpty(currentUserId)) {
            return;
        }
        final ArrayList<Object> posts = new ArrayList<>();

        // The path is built before the loop, from the id checked above.
        String url = String.format("users/%1$s/activity", currentUserId);
        // Overwritten inside the loop, so after the loop this holds the hour of the last entry
        // posted.
        timestamp = Calendar.getInstance().getTimeInMillis();
        for (int i = 0; i < runList.size(); i++) {

            HashMap<String, Object> runStc = runList.get(i);

            // "step" must be a boxed Integer and "calorie" and "distance" must be Doubles, or the
            // casts throw.
            int year = (int) runStc.get("year");
            int month = (int) runStc.get("month");
            int day = (int) runStc.get("day");
            int hour = (int) runStc.get("hour");
            int step = (int) runStc.get("step");
            double calorie = (double) runStc.get("calorie");
            double distances = (double) runStc.get("distance");

            // Each entry covers a whole hour, so minutes are fixed at 00.
            String str = year + "-" + month + "-" + day + " " + hour + ":00";
            long hourTimestamp = TimeUtil.str2Date(str, "yyyy-MM-dd HH:mm").getTime();

            // The first future hour stops the loop before it is stored in timestamp.
            if (hourTimestamp > System.currentTimeMillis()) {
                break;
            }
            timestamp = hourTimestamp;

            PostActivity post = new PostActivity();
            post.setTimestamp(BigInteger.valueOf(timestamp));
            post.setCalories((float) calorie);
            post.setDistance_km((float) distances);
            post.setSteps(step);
            // Every activity entry is posted with the same fixed source value.
            post.setSource("BT1");


            posts.add(post);
        }
        // When the first entry is already in the future, or the list is empty, no request is sent
        // and the field keeps the current time.
        if (posts.size() > 0) {
            RequestUtils.postList(ApplicationController.getInstance().getContext(), url, posts, 1, new MyObserver<ResponseBody>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.getInstance().d("UpLoadSteps result = " + result);
                    newestUploadTimeForHealthPage = System.currentTimeMillis();
                    // Saves the hour of the last entry posted. It uses the static writeLong, while
                    // the other methods here go through the application's instance.
                    SharedPreferencesUtils.writeLong("step_sync_date", timestamp);
                    // The raw response body is broadcast under EVENT_HEALTH_REFRESH for any
                    // subscriber.
                    EventBus.getDefault().post(result, EventTag.EVENT_HEALTH_REFRESH);
                }

                @Override
                public void onFailure(Throwable e, String errorCode, String errorMsg) {
                    LogUtil.getInstance().e(" UpLoadSteps onFailure ");
                }
            });
        }
    }

    // 体温
    private static long latestTemperatureTimestamp;

    public static void UploadTemperature2(ArrayList<HashMap<String, Object>> runList) {
        LogUtil.getInstance().d("prepare uploading temperature：" + runList.size());

        currentUserId = ApplicationController.getInstance().getCurrentUserId();

        if (TextUtils.isEmpty(currentUserId)) return;
        final ArrayList<TemperModel> posts = new ArrayList<>();
        // Zero means no reading has been accepted yet in this call, which switches on the
        // 35-degree floor for the first value.
        double latestValue = 0d;
        for (int i = 0; i < runList.size(); i++) {
            HashMap<String, Object> runStc = runList.get(i);

            double temperature = (double) runStc.get("temperature");
            latestTemperatureTimestamp = (long) runStc.get("timestamp");
            // do not upload future data
            if (Calendar.getInstance().getTimeInMillis() < latestTemperatureTimestamp * 1000) {
                break;
            }
            // Holds the newest temperature time in seconds, written by the pairing upload or by
            // the no-new-data branch below.
            Long time = ApplicationController.getInstance().getSharedPreferencesUtils().readLong("body_temperature");

            // filter out weird data: the first value must not be below 35, later ones must not drop by more than 2
            if ((time == null || time <= latestTemperatureTimestamp) && (latestValue != 0d || !(temperature < 35))) {
                if (latestValue == 0d) latestValue = temperature;
                if (!(temperature - latestValue < -2)) {
                    TemperModel post = new TemperModel();
                    post.temperature = temperature;
                    post.timestamp = BigInteger.valueOf(latestTemperatureTimestamp * 1000);
                    // Only readings from this call are checked for a repeated timestamp, not
                    // readings already in the pool.
                    boolean isExisting = false;
                    for (TemperModel postTemp : posts) {
                        if (postTemp.timestamp.longValue() == post.getTimestamp().longValue()){
                            isExisting = true;
                            break;
                        }
                    }
                    if (!isExisting){
                        posts.add(post);
                    }else {
                        LogUtil.getInstance().w("the current temperature has been included!!");
                    }
                    latestValue = temperature;
                }
            }
        }
        if (posts.size() > 0) {
            // The readings go into the shared pool and are posted only if verification pairs them
            // with heart rates.
            tempTemperatureData.addAll(posts);
            verifyHeartrateAndTemperature();
        }else {
            // With nothing new, the last timestamp visited is saved, so the next call skips
            // readings up to that point. On an empty list this saves the value left over from an
            // earlier call.
            ApplicationController.getInstance().getSharedPreferencesUtils().writeLong("body_temperature", latestTemperatureTimestamp);
            LogUtil.getInstance().d("there is no new temperature's data: "+latestTemperatureTimestamp);
        }
    }
    /**
     * Posts the caller's list directly. On success it saves whatever latestTemperatureTimestamp
     * the last UploadTemperature2 call left behind.
     */
    public static void UpLoadTemperature(ArrayList<Object> posts) {
        String url = String.format("users/%1$s/temperature", ApplicationController.getInstance().getCurrentUserId());
        RequestUtils.postList(ApplicationController.getInstance().getContext(), url, posts, 1, new MyObserver<ResponseBody>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.getInstance().d("upload temperature succeed: "+ TimeUtil.getWholeTime(latestTemperatureTimestamp));
                newestUploadTimeForHealthPage = System.currentTimeMillis();
                ApplicationController.getInstance().getSharedPreferencesUtils().writeLong("body_temperature", latestTemperatureTimestamp);
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String errorMsg) {
                LogUtil.getInstance().d("upload temperature failed");
            }
        });
    }



    public static void UploadExercise(ArrayList<HashMap<String, Object>> sportsMapList) {
        LogUtil.getInstance().d("sportsMapList = " + sportsMapList);

        // Returns before the user lookup, so an empty batch never touches the application
        // controller.
        if (sportsMapList == null || sportsMapList.isEmpty()) return;
        currentUserId = ApplicationController.getInstance().getCurrentUserId();

        if (TextUtils.isEmpty(currentUserId)) {
            return;
        }

        ArrayList<Object> posts = new ArrayList<>();
        Long sportTime = Long.valueOf(0);
        Long sportStep = Long.valueOf(0);
        Long sportCalorie = Long.valueOf(0);
        Long sportDistance = Long.valueOf(0);
        for (int i = 0; i < sportsMapList.size(); i++) {
            HashMap<String, Object> sportStc = sportsMapList.get(i);

            PostExercise post = new PostExercise();
            // "sportCalorie", "sportDistance", "sportTime", "sportStep" and "timestamp" must hold
            // boxed Longs, and "type" and "avgHeart" must hold Integers.
            post.setCalories((Long) sportStc.get("sportCalorie"));
            // Divided by 1000: for example, 2500 is posted as 2.5.
            post.setDistance_km(((Long) sportStc.get("sportDistance")).floatValue() / 1000F);
            post.setDuration_s((Long) sportStc.get("sportTime"));
            post.setSteps((Long) sportStc.get("sportStep"));
            LogUtil.getInstance().d("sportStep = " + sportStc.get("sportStep"));
            LogUtil.getInstance().d("sportTime = " + sportStc.get("sportTime"));

            int id = (int) sportStc.get("type");
            LogUtil.getInstance().d("type = " + id);
            // map device sport types to server type ids
            if (id == 2) {
                id = 0;
            }
            if (id == 4) {
                id = 2;
            }
            if (id == 11) {
                id = 3;
            }

            if (id == 18) {
                id = 13;
            }

            // The same mapped id is sent as both the UI type and the type.
            post.setUi_type_id(id);
            post.setType_id(id);

            post.setHeart_rate((int) sportStc.get("avgHeart"));
            // Device timestamps are in seconds; the server receives milliseconds.
            post.setTimestamp(BigInteger.valueOf((long) sportStc.get("timestamp") * 1000));
            posts.add(post);
        }
        final ArrayList<Object> listPoint = posts;
        String url = String.format("users/%1$s/exercise", currentUserId);
        LogUtil.getInstance().d("url = " + url);
        LogUtil.getInstance().d("list = " + posts.toString());

        timestampLongCache = System.currentTimeMillis();
        // Copied into a local variable so that an UploadHeart2 call made before the callback
        // fires, which rewrites the shared field, cannot change the value saved.
        final long exeSyncTime = timestampLongCache;

        RequestUtils.postList(ApplicationController.getInstance().getContext(), url, listPoint, 1, new MyObserver<ResponseBody>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.getInstance().d("result = " + result);
                newestUploadTimeForHealthPage = System.currentTimeMillis();
                // Saves the time the upload began, not the timestamps of the exercises.
                ApplicationController.getInstance().getSharedPreferencesUtils().writeLong("exe_sync_date", exeSyncTime);
            }

            @Override
            public void onFailure(Throwable e, String errorCode, String errorMsg) {
                LogUtil.getInstance().e("errorMsg = " + errorMsg);
            }
        });


    }
}
