/*
 * Reports carriers on API 22 and up. With READ_PHONE_STATE granted and more than one active
 * subscription, it maps each SubscriptionInfo to a CarrierInfo. Otherwise it falls back to a
 * one-element list built from the TelephonyManager's SIM fields, which the base class provides.
 */
package com.calvofen.sdk.services.telemetry.network.carriers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.telephony.SubscriptionManager;

import com.calvofen.sdk.services.telemetry.network.CarrierInfo;
import com.calvofen.sdk.services.telemetry.network.CarrierProvider;
import com.calvofen.sdk.utils.Map;
import com.calvofen.sdk.utils.Opt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
public class CarrierProvider16 extends CarrierProvider {
    /**
     * Kept only for the permission check in carriers(); the base class stores just the
     * TelephonyManager.
     */
    private final Context application;
    /**
     * Fetched from TELEPHONY_SUBSCRIPTION_SERVICE, which exists from API 22; the Opt chains below
     * treat a null manager as zero SIMs.
     */
    @Nullable
    private SubscriptionManager subscriptionManager;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public CarrierProvider16(@NonNull Context application) {
        super(application);
        this.application = application;
        this.subscriptionManager = (SubscriptionManager) application.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    }

    @Override
    public List<CarrierInfo> carriers() {
        // Without READ_PHONE_STATE the subscription list is never read, and control goes straight
        // to the single-carrier fallback.
        if (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(application, Manifest.permission.READ_PHONE_STATE)) {
            //we can try to deal with multi carrier
            int sims_count = Opt.of(subscriptionManager)
                    .then(SubscriptionManager::getActiveSubscriptionInfoList)
                    .then(List::size)
                    .or(0);
            // Example: one active SIM gives sims_count 1, so the single TelephonyManager entry is
            // used; two SIMs give a two-element list. A null subscription list counts as 0.
            if (sims_count > 1) {
                //we have multiple SIMS
                return Map.map(Opt.of(subscriptionManager)
                                .then(SubscriptionManager::getActiveSubscriptionInfoList)
                                .or(new ArrayList<>()),
                        info -> new CarrierInfo(info.getCarrierName(), info.getCountryIso(), info.getDisplayName()));
            }
        }

        // Argument order here is operator code, country ISO, operator name, while the multi-SIM
        // branch passes carrier name, country ISO, display name.
        return Collections.singletonList(new CarrierInfo(
                telephoneManager.getSimOperator(),
                telephoneManager.getSimCountryIso(),
                telephoneManager.getSimOperatorName()));
    }
}
