package com.melrenia.zhbraceletsdk.linstener;

/**
 * @文件名: ConnectorListener
 */
public interface ConnectorListener {
    /**
     * Called on the Bluetooth thread once the band is connected and its services are ready for
     * commands.
     */
    void onConnect(String deviceAddress);

    /**
     * Called when the link to the band is lost or closed, including after UnBindDevice.
     */
    void onDisconnect(String deviceAddress);
}
