/*
 * Persists settings and cached objects in a private preferences file named "data", through static
 * helpers that share one static handle. The constructor sets that handle, so no static helper
 * stores or reads anything until an instance has been built; before that, the guarded writes are
 * skipped and the guarded reads return their fallbacks. Scalar values go in directly, and model
 * objects are stored as JSON strings produced by the library JSON class. Lists go through Gson,
 * into a separate preferences file named after each tag.
 */
package com.telveno.coco.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telveno.coco.model.BandDeviceEntity;
import com.telveno.coco.model.GoalsModel;
import com.telveno.coco.model.LocationTrackModel;
import com.telveno.coco.model.RemindsModel;
import com.telveno.library.util.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public  class SharedPreferencesUtils {
    public static final String SP_MEDICATION_REMIND = "medication_remind";
    public static final String SP_CACHE_STEP_SYNC_DATE = "step_sync_date";
    public static final String SP_CACHE_SLEEP_SYNC_DATE = "sleep_sync_date";
    public static final String SP_CACHE_EXE_SYNC_DATE = "exe_sync_date";
    public static final String SP_CACHE_PHONE = "cache_phone";
    public static final String SP_CACHE_EMAIL = "cache_email";
    public static final String SP_CACHE_DFU = "bt1_dfu_cache";

    public static final String FirmwareVersion = "firmware_version";
    /**
     * Shared by every static helper, and replaced on each constructor call.
     */
    private static SharedPreferences mSharedPreferences;
    private Context context;
    public SharedPreferencesUtils(Context context){
            this.context=context;
            mSharedPreferences = context.getSharedPreferences("data",Context.MODE_PRIVATE);
    }
    /**
     * Only String, Integer, Boolean, Float and Long values are stored. Null values and any other
     * type, such as Double, are skipped without error. All entries are written in one synchronous
     * commit.
     */
    public void write(Map<String,Object> datas){
        if(mSharedPreferences!=null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            for (Map.Entry<String, Object> m : datas.entrySet()) {
                if (m.getValue() instanceof String) {
                    editor.putString(m.getKey().toString(), m.getValue().toString());
                } else if (m.getValue() instanceof Integer) {
                    editor.putInt(m.getKey().toString(), Integer.parseInt(m.getValue().toString()));
                } else if (m.getValue() instanceof Boolean) {
                    editor.putBoolean(m.getKey().toString(), Boolean.parseBoolean(m.getValue().toString()));
                } else if (m.getValue() instanceof Float) {
                    editor.putFloat(m.getKey().toString(), Float.parseFloat(m.getValue().toString()));
                } else if (m.getValue() instanceof Long) {
                    editor.putLong(m.getKey().toString(), Long.parseLong(m.getValue().toString()));
                }
            }
            editor.commit();
        }
    }
    /**
     * Empties the whole "data" file. The handle is always set here, because this instance's
     * constructor has already run.
     */
    public void clear(){
         SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        editor.commit();
    }
    public static void writeString(String field, String value){
        if(mSharedPreferences!=null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(field, value);
            editor.commit();
        }
    }
    /**
     * Uses apply, so the write is queued asynchronously, whereas writeString, writeLong and
     * writeBoolean commit synchronously.
     */
    public static void writeInt(String field, int value){
        if(mSharedPreferences!=null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt(field, value);
            editor.apply();
        }
    }
    public static void writeLong(String field, long value){
        if(mSharedPreferences!=null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putLong(field, value);
            editor.commit();
        }
    }
    public static void writeBoolean(String field, Boolean value){
        if(mSharedPreferences!=null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean(field, value);
            editor.commit();
        }
    }
    /**
     * Removing an absent key changes nothing. Any exception is logged instead of being thrown.
     */
    public static void  delete(String tag){
        try {
            if (mSharedPreferences != null) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.remove(tag);
                editor.commit();
            }
        }catch (Exception e){
            LogUtil.getInstance().e(e.getMessage());
        }
    }


    public static String readString(String field){

        if(mSharedPreferences!=null && mSharedPreferences.contains(field)) {
            return mSharedPreferences.getString(field,null);
        }
        else{
            return null;
        }

    }
    /**
     * A missing key or a missing handle gives 0, so a stored 0 cannot be told apart from an absent
     * key. readLong and readFloat return null in that case instead.
     */
    public static Integer readInt(String field){

        if(mSharedPreferences!=null && mSharedPreferences.contains(field)){
            return mSharedPreferences.getInt(field,0);
        }
        else{
            return 0;
        }

    }
    /**
     * Returns null when the key is absent, so callers can tell absence from a stored 0L.
     */
    public static Long readLong(String field){

        if(mSharedPreferences!=null && mSharedPreferences.contains(field)){
            return mSharedPreferences.getLong(field,0);
        }
        else{
            return null;
        }

    }
    /**
     * Falls back to false, both when the key is absent and when the handle is not yet set.
     */
    public static Boolean readBoolean(String field){

        if(mSharedPreferences!=null && mSharedPreferences.contains(field)){
            return mSharedPreferences.getBoolean(field,false);
        }else{
            return false;
        }

    }
    /**
     * defaultValue is returned both when the handle is not yet set and when the key is absent.
     */
    public static Boolean readBoolean(String field,boolean defaultValue){

        if(mSharedPreferences!=null && mSharedPreferences.contains(field)){
            return mSharedPreferences.getBoolean(field,defaultValue);
        }else{
            return defaultValue;
        }

    }
    public static Float readFloat(String field){

        if(mSharedPreferences!=null && mSharedPreferences.contains(field)){
            return mSharedPreferences.getFloat(field,0.0f);
        }
        else{
            return null;
        }

    }

    /**
     * Writes to the same "data" file as the two-argument writeString, with a synchronous commit.
     */
    public static void writeString(String spName,String field, String value){
        if(mSharedPreferences!=null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(field, value);
            editor.commit();
        }
    }


    /**
     * Reads from the shared "data" file, the same as the one-argument readString.
     */
    public static String readString(String spName,String field){

        if(mSharedPreferences!=null && mSharedPreferences.contains(field)) {
            return mSharedPreferences.getString(field,null);
        }
        else{
            return null;
        }

    }


    /**
     * Stores the list as JSON under the key tag, in a preferences file that is also named tag. A
     * null or empty list returns before any change, so the previously stored list stays in place.
     */
    public <T>void setDataList(String tag, List<T> datalist){

        SharedPreferences sp = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        if(sp==null) return;

        SharedPreferences.Editor editor = sp.edit();

        if(null == datalist || datalist.size() <= 0)
            return;

        Gson gson = new Gson();
        String strJson = gson.toJson(datalist);
        // Android applies clear before any put from the same editor, so the new JSON survives, and
        // the file ends up holding only this key.
        editor.clear();
        editor.putString(tag, strJson);
        editor.commit();

    }


    /**
     * Returns an empty list when nothing is stored under the tag. Otherwise it returns the list
     * parsed from the JSON that setDataList wrote.
     */
    public <T> ArrayList<T> getDataList(String tag, Class<T> type) {

        ArrayList<T> datalist=null;
        SharedPreferences sp=context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        if(sp==null)
            return null;

        datalist=new ArrayList<T>();
        String strJson = sp.getString(tag, null);
        if (null == strJson)
        {
            return datalist;
        }
        Gson gson = new Gson();
        // The parameterized ArrayList<type> token lets Gson build real T elements; with a raw list
        // type, Gson would produce generic map objects instead.
        datalist = gson.fromJson(strJson, TypeToken.getParameterized(ArrayList.class, type).getType());
        return datalist;
    }

    //cache reminds model===================================================================================================
    public static final String REMINDMODEL = "remind_model";

    /**
     * The model is serialized with the library JSON class and queued with apply. The in-memory
     * value is visible to the getter at once, even before the disk write finishes.
     */
    public static void setReminderModel(RemindsModel reminderModel) {
        if(mSharedPreferences!=null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();;
            editor.putString(REMINDMODEL, JSON.toJSONString(reminderModel));
            editor.apply();
        }
    }

    /**
     * Parses the JSON written by setReminderModel under the same key.
     */
    public static RemindsModel getRemindsModel() {
        return JSON.parseObject(mSharedPreferences.getString(REMINDMODEL,""),RemindsModel.class);
    }


    /**
     * This String constant has the same name as the model type. Where a value is expected, the
     * name means this key. In type positions, and before .class, it still means the model class.
     */
    public static final String LocationTrackModel = "location_track_model";

    public static void setLocationTrackModel(LocationTrackModel locationTrackModel) {
        if(mSharedPreferences!=null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();;
            editor.putString(LocationTrackModel, JSON.toJSONString(locationTrackModel));
            editor.apply();
        }
    }

    /**
     * Parses the JSON written by setLocationTrackModel, using the key constant for the lookup and
     * the class literal for the target type.
     */
    public static LocationTrackModel getLocationTrackModel() {
        return JSON.parseObject(mSharedPreferences.getString(LocationTrackModel,""),LocationTrackModel.class);
    }

    public static final String BandDeviceEntity = "band_device_entity";

    /**
     * Same pattern as setReminderModel: a JSON string under the constant key, written with apply.
     */
    public static void setBandDeviceEntity(BandDeviceEntity entity) {
        if(mSharedPreferences!=null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();;
            editor.putString(BandDeviceEntity, JSON.toJSONString(entity));
            editor.apply();
        }
    }

    public static BandDeviceEntity getBandDeviceEntity() {
        return JSON.parseObject(mSharedPreferences.getString(BandDeviceEntity,""),BandDeviceEntity.class);
    }


    public static final String GoalsModel = "goals_model";

    /**
     * Saves the goals as JSON under "goals_model", asynchronously via apply.
     */
    public static void setGoalsModel(GoalsModel value) {
        if(mSharedPreferences!=null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();;
            editor.putString(GoalsModel, JSON.toJSONString(value));
            editor.apply();
        }
    }

    /**
     * Parses the goals stored by setGoalsModel back into a model object.
     */
    public static GoalsModel getGoalsModel() {
        return JSON.parseObject(mSharedPreferences.getString(GoalsModel,""),GoalsModel.class);
    }
}
