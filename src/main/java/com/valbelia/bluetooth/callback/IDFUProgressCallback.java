package com.valbelia.bluetooth.callback;

import no.nordicsemi.android.dfu.DfuProgressListener;

/**
 * The Nordic DFU progress listener, as registered with KCTBluetoothManager.
 */
public interface IDFUProgressCallback extends DfuProgressListener {
}
