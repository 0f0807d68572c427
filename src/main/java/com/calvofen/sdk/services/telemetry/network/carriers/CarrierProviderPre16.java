/*
 * Carrier provider for older platforms that reports nothing: carriers() returns null rather than
 * an empty list, which the NetworkStats constructor accepts as a carrier list.
 */
package com.calvofen.sdk.services.telemetry.network.carriers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.calvofen.sdk.services.telemetry.network.CarrierInfo;
import com.calvofen.sdk.services.telemetry.network.CarrierProvider;

import java.util.List;

public class CarrierProviderPre16 extends CarrierProvider {

    public CarrierProviderPre16(@NonNull Context context) {
        super(context);
    }

    @Override
    public List<CarrierInfo> carriers() {
        return null;
    }
}
