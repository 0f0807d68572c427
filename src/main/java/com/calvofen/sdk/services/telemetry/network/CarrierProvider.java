/*
 * Abstract source of SIM carrier details: the constructor fetches the TelephonyManager once, and
 * each subclass builds its own carrier list in carriers(), optionally reading that shared field.
 */
package com.calvofen.sdk.services.telemetry.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import java.util.List;

public abstract class CarrierProvider {

    @NonNull
    protected TelephonyManager telephoneManager;

    protected CarrierProvider(@NonNull Context context) {
        this.telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public abstract List<CarrierInfo> carriers();
}
