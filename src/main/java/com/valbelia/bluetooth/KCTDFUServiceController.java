package com.valbelia.bluetooth;

import android.support.annotation.NonNull;

import no.nordicsemi.android.dfu.DfuServiceController;

/**
 * Control of a running firmware update (Nordic DFU), as KCTBluetoothManager.upgrade_DFU returns it.
 */
public class KCTDFUServiceController {
    private final DfuServiceController controller;

    /**
     * Package-private, so only code in this package wraps a controller; abort and isAborted pass
     * straight through to it.
     */
    KCTDFUServiceController(@NonNull DfuServiceController controller) {
        this.controller = controller;
    }

    public void abort() {
        controller.abort();
    }

    public boolean isAborted() {
        return controller.isAborted();
    }
}
