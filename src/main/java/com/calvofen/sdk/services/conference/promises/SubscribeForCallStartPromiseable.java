/*
 * Asks the server to notify this user when a call starts in the current conference. The promise
 * resolves true when the request completes without a throwable, and rejects with that throwable
 * otherwise.
 */
package com.calvofen.sdk.services.conference.promises;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.network.endpoints.IRestApiOutConference;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;
import com.calvofen.sdk.utils.Opt;

import org.greenrobot.eventbus.EventBus;

public class SubscribeForCallStartPromiseable extends AbstractPromiseable<Boolean, IRestApiOutConference>  {

    public SubscribeForCallStartPromiseable(@NonNull ConferenceService service,
                                            @NonNull MediaDeviceService mediaDeviceService,
                                            @Nullable IRestApiOutConference restapi,
                                            @Nullable ConferenceInformation information,
                                            @NonNull EventBus eventBus) {
        super(service, mediaDeviceService, restapi, information, eventBus);
    }

    @NonNull
    @Override
    protected Promise<Boolean> createPromise(@NonNull IRestApiOutConference restapi) {
        // The Opt chain reads the id from the current information. If the information, its
        // conference or the id is missing, an empty string is sent instead, and the request is
        // still made.
        return new Promise<>(solver ->
                HttpHelper.enqueue(
                        restapi.subscribeForCall(
                                Opt.of(getInformation())
                                        .then(ConferenceInformation::getConference)
                                        .then(Conference::getId)
                                        .or("")),
                        (response, body, throwable) -> {
                            // Only the throwable decides the outcome; the response and body passed
                            // to the callback are ignored.
                            if (null != throwable) {
                                solver.reject(throwable);
                            } else {
                                // The body carries no data that is used, so success is always
                                // reported as true.
                                solver.resolve(true);
                            }
                        }));
    }
}
