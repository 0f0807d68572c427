package com.melrenia.zhbraceletsdk.bean;

/**
 * @文件名: WoHeartInfo
 * @功能描述: 佩戴心率
 */
public class WoHeartInfo {
    /**
     * Heart rate the band sends on its own while worn, outside a measurement; this SDK version
     * receives no such frame, so it only names the callback's argument.
     */
    public WoHeartInfo() {
    }
}
