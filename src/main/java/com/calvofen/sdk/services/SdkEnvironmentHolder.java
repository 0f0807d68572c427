/*
 * Each service in this document takes one holder in its constructor and reads its shared
 * dependencies from it. All fields are final and set once, so the references cannot be swapped
 * after construction.
 */
package com.calvofen.sdk.services;

import android.content.Context;
import android.support.annotation.NonNull;

import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.services.conference.information.ConferenceInformationHolder;
import com.calvofen.sdk.utils.AbstractCalvofenEnvironmentHolder;
import com.calvofen.sdk.utils.GetInstanceOfSDKServiceKlass;

import org.greenrobot.eventbus.EventBus;

/**
 * What every service receives from CalvofenSDK: the sdk, its http layer and environment, the
 * application context, the event bus, the conference informations and the lookup of the other
 * services.
 */
public final class SdkEnvironmentHolder {

    /**
     * The public final fields are read directly; only the context and the event bus are private
     * and exposed through getters.
     */
    @NonNull
    public final CalvofenSDK calvofenSdk;

    @NonNull
    public final CalvofenHttp calvofenHttp;

    @NonNull
    public final AbstractCalvofenEnvironmentHolder environmentHolder;

    @NonNull
    public final ConferenceInformationHolder conferenceInformationHolder;

    @NonNull
    public final GetInstanceOfSDKServiceKlass<AbstractCalvofenService> getSDKService;

    @NonNull
    private final Context applicationContext;

    @NonNull
    private final EventBus eventBus;

    public SdkEnvironmentHolder(@NonNull CalvofenSDK calvofenSdk,
                                @NonNull CalvofenHttp calvofenHttp,
                                @NonNull AbstractCalvofenEnvironmentHolder environmentHolder,
                                @NonNull Context applicationContext,
                                @NonNull EventBus eventBus,
                                @NonNull ConferenceInformationHolder conferenceInformationHolder,
                                @NonNull GetInstanceOfSDKServiceKlass<AbstractCalvofenService> getSDKService) {
        // Each argument is stored as given. The NonNull annotations are declarations only, and
        // this constructor performs no null check.
        this.calvofenSdk = calvofenSdk;
        this.calvofenHttp = calvofenHttp;
        this.environmentHolder = environmentHolder;
        this.applicationContext = applicationContext;
        this.eventBus = eventBus;
        this.conferenceInformationHolder = conferenceInformationHolder;
        this.getSDKService = getSDKService;
    }

    @NonNull
    public Context getApplicationContext() {
        return applicationContext;
    }

    @NonNull
    public EventBus getEventBus() {
        return eventBus;
    }
}
