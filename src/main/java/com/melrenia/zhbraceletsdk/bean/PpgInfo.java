package com.melrenia.zhbraceletsdk.bean;

/**
 * @文件名: PpgInfo
 */
public class PpgInfo {
    /**
     * One raw PPG sample as reported by the band.
     */
    private int PpgInfoData;

    public PpgInfo() {
    }

    public PpgInfo(int ppgInfoData) {
        setPpgInfoData(ppgInfoData);
    }

    public int getPpgInfoData() {
        // Built by the service from two bytes, so there it lies in 0 to 65535.
        return PpgInfoData;
    }

    public void setPpgInfoData(int ppgInfoData) {
        PpgInfoData = ppgInfoData;
    }
}
