/*
 * Unsubscribes the user from the events of the conference named by an alias. It resolves true when
 * the HTTP promise succeeds, and rejects with that promise's error otherwise, tagged with the
 * UNDEFINED error origin.
 */
package com.calvofen.sdk.services.conference.promises;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiOutConference;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.utils.HttpHelper;

import org.greenrobot.eventbus.EventBus;

public class UnsubscribeConferenceEventPromiseable extends AbstractPromiseable<Boolean, IRestApiOutConference>  {
    /**
     * May be null; it is handed as is to unSubscribe.
     */
    private final String conferenceAlias;

    public UnsubscribeConferenceEventPromiseable(@NonNull ConferenceService service,
                                                 @NonNull MediaDeviceService mediaDeviceService,
                                                 @Nullable IRestApiOutConference restapi,
                                                 @Nullable String conferenceAlias,
                                                 @NonNull EventBus eventBus) {
        // No conference information is kept, because only the alias is used.
        super(service, mediaDeviceService, restapi, null, eventBus);
        this.conferenceAlias = conferenceAlias;
    }

    @NonNull
    @Override
    protected Promise<Boolean> createPromise(@NonNull IRestApiOutConference restapi) {
        return new Promise<>(solver ->
                HttpHelper.promise(restapi.unSubscribe(conferenceAlias), ServerErrorOrigin.UNDEFINED)
                        .then(answer -> {
                            solver.resolve(true);
                        })
                        .error(solver::reject)
        );
    }
}
