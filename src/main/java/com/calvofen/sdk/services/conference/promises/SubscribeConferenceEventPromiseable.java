/*
 * Subscribes the user, through the REST endpoint, to the events of the conference named by an
 * alias, and resolves true on success. On failure it posts a SubscribeConferenceErrorEvent, built
 * from the parent service's handling of the error, and rejects with the original throwable.
 */
package com.calvofen.sdk.services.conference.promises;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.error.SubscribeConferenceErrorEvent;
import com.calvofen.sdk.network.endpoints.IRestApiOutConference;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

public class SubscribeConferenceEventPromiseable extends AbstractPromiseable<Boolean, IRestApiOutConference>  {
    /**
     * May be null; it is passed unchanged to the subscribe request.
     */
    private final String conferenceAlias;

    public SubscribeConferenceEventPromiseable(@NonNull ConferenceService service,
                                               @NonNull MediaDeviceService mediaDeviceService,
                                               @Nullable IRestApiOutConference restapi,
                                               @Nullable String conferenceAlias,
                                               @NonNull EventBus eventBus) {
        // No conference information is passed, because the request needs only the alias.
        super(service, mediaDeviceService, restapi, null, eventBus);
        this.conferenceAlias = conferenceAlias;
    }

    @NonNull
    @Override
    protected Promise<Boolean> createPromise(@NonNull IRestApiOutConference restapi) {
        return new Promise<>(solver ->
                HttpHelper.enqueue(restapi.subscribe(conferenceAlias), (response, body, throwable) -> {
                    if (null != throwable) {
                        //send the error
                        getEventBus().post(new SubscribeConferenceErrorEvent(getParent().handleError(throwable)));
                        solver.reject(throwable);
                    } else {
                        // Reached only when the callback brings no throwable; the response and
                        // body are not inspected.
                        log("You are no subscribed to this mConference's events");
                        solver.resolve(true);
                    }
                }));
    }
}
