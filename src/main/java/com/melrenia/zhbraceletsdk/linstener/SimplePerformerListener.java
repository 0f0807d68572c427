/*
 * Implements every PerformerListener callback with an empty body, so a subclass overrides only the
 * events it needs and the rest are ignored. ZhBraceletService registers listeners through methods
 * typed to this class, not to the interface. A receiver for that service therefore has to extend
 * this class rather than implement PerformerListener directly.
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
 * @文件名: SimplePerformerListener
 */
public class SimplePerformerListener implements PerformerListener {

    /**
     * The public no-argument constructor lets callers create an anonymous subclass inline,
     * overriding just one or two callbacks.
     */
    public SimplePerformerListener(){}

    @Override
    public void onResponseDeviceInfo(DeviceInfo deviceInfo) {

    }

    @Override
    public void onResponseHeartInfo(HeartInfo heartInfo) {

    }

    @Override
    public void onResponsePpgInfo(PpgInfo ppgInfo) {

    }

    @Override
    public void onResponseSleepInfo(SleepInfo sleepInfo) {

    }

    @Override
    public void onResponseMotionInfo(MotionInfo sportsInfo) {

    }

    @Override
    public void onResponseEcgInfo(EcgInfo ecgInfo) {

    }

    @Override
    public void onResponsePoHeartInfo(PoHeartInfo poHeartInfo) {

    }

    @Override
    public void onResponseWoHeartInfo(WoHeartInfo woHeartInfo) {

    }

    @Override
    public void onResponseOffLineStart() {

    }

    @Override
    public void onResponseOffLineEnd() {

    }

    @Override
    public void onResponseOffLineInfo(OffLineEcgInfo offLineInfo) {

    }

    @Override
    public void onResponseECT() {

    }

    @Override
    public void onResponsePhoto() {

    }

    @Override
    public void onResponseSOS() {

    }

    @Override
    public void onResponseFindPhone() {

    }

    @Override
    public void onResponseComplete() {

    }

    /**
     * By default the whole batch is discarded; override this to keep the records.
     */
    @Override
    public void onResponseOffLineBPInfo(List<OffLineBPInfo> offLineBPInfoList) {

    }

    @Override
    public void onResponseOffMotionModleInfo(List<OffMotionModleInfo> offMotionModleInfoList) {

    }
}
