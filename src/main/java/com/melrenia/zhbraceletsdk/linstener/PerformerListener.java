/*
 * Declares the callbacks a receiver implements to get data and device events: single data objects,
 * list batches, and argument-free notifications. Every method is abstract, so a direct implementer
 * must supply all of them; SimplePerformerListener supplies empty bodies instead.
 */
package com.melrenia.zhbraceletsdk.linstener;

import com.melrenia.zhbraceletsdk.bean.DeviceInfo;
import com.melrenia.zhbraceletsdk.bean.EcgInfo;
import com.melrenia.zhbraceletsdk.bean.HeartInfo;
import com.melrenia.zhbraceletsdk.bean.MotionInfo;
import com.melrenia.zhbraceletsdk.bean.OffLineBPInfo;
import com.melrenia.zhbraceletsdk.bean.OffLineEcgInfo;
import com.melrenia.zhbraceletsdk.bean.OffMotionModleInfo;
import com.melrenia.zhbraceletsdk.bean.PoHeartInfo;
import com.melrenia.zhbraceletsdk.bean.PpgInfo;
import com.melrenia.zhbraceletsdk.bean.SleepInfo;
import com.melrenia.zhbraceletsdk.bean.WoHeartInfo;

import java.util.List;

/**
 * @文件名: PerformerListener
 */
public interface PerformerListener {
     void onResponseDeviceInfo(DeviceInfo deviceInfo);
     void onResponseHeartInfo(HeartInfo heartInfo);
     void onResponsePpgInfo(PpgInfo ppgInfo);
     void onResponseSleepInfo(SleepInfo sleepInfo);
     void onResponseMotionInfo(MotionInfo sportsInfo);
     void onResponseEcgInfo(EcgInfo ecgInfo);
     void onResponsePoHeartInfo(PoHeartInfo poHeartInfo);
     void onResponseWoHeartInfo(WoHeartInfo woHeartInfo);
     /**
      * These two carry no payload, so the call itself is the whole message.
      */
     void onResponseOffLineStart();
     void onResponseOffLineEnd();
     void onResponseOffLineInfo(OffLineEcgInfo offLineInfo);

     /**
      * These five also carry no payload; the call alone signals the event.
      */
     void onResponseECT();
     void onResponsePhoto();
     void onResponseSOS();
     void onResponseFindPhone();
     void onResponseComplete();

     /**
      * Batch callbacks hand over a whole List in one call rather than one record per call.
      */
     void onResponseOffLineBPInfo(List<OffLineBPInfo> offLineBPInfoList);
     void onResponseOffMotionModleInfo(List<OffMotionModleInfo> offMotionModleInfoList);
}
