package com.melrenia.zhbraceletsdk.linstener;

import com.melrenia.zhbraceletsdk.bean.BleDeviceWrapper;

/**
 * @文件名: ScannerListener
 */
public interface ScannerListener {
    /**
     * Called for every advertisement received while scanning, on the scanner's thread; the same
     * band is reported again each time it advertises.
     */
    void onScan(BleDeviceWrapper bleDevice);
}
