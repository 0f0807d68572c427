/*
 * Asks the server to stop call-start notifications for the current conference. The promise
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

public class UnsubscribeForCallStartPromiseable extends AbstractPromiseable<Boolean, IRestApiOutConference>  {

    public UnsubscribeForCallStartPromiseable(@NonNull ConferenceService service,
                                              @NonNull MediaDeviceService mediaDeviceService,
                                              @Nullable IRestApiOutConference restapi,
                                              @Nullable ConferenceInformation information,
                                              @NonNull EventBus eventBus) {
        super(service, mediaDeviceService, restapi, information, eventBus);
    }

    @NonNull
    @Override
    protected Promise<Boolean> createPromise(@NonNull IRestApiOutConference restapi) {
        // The conference id comes from the information given at construction, read through
        // getInformation. A missing information, conference or id falls back to an empty string,
        // and the request is still sent.
        return new Promise<>(solver ->
                HttpHelper.enqueue(
                        restapi.unsubscribeFromCall(
                                Opt.of(getInformation())
                                        .then(ConferenceInformation::getConference)
                                        .then(Conference::getId)
                                        .or("")),
                        (response, body, throwable) -> {
                            // The response and body are not checked; only a non-null throwable
                            // makes the promise reject.
                            if (null != throwable) {
                                solver.reject(throwable);
                            } else {
                                // A completed call counts as success whatever the body holds.
                                solver.resolve(true);
                            }
                        }));
    }
}
