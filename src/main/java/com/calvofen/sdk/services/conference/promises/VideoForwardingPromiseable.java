/*
 * Tells the server how many participant videos to forward to this client, at most, and which
 * participants to prefer, for the current conference. The conference id is fixed when the object
 * is built. createPromise checks the conference and the limit, turns the participants into their
 * ids and posts the forwarding strategy. It resolves with whether the HTTP code was 2xx, and only
 * then stores the limit in the conference's video forwarding settings.
 */
package com.calvofen.sdk.services.conference.promises;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiConferenceAccess;
import com.calvofen.sdk.services.AbstractPromiseable;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.HttpHelper;
import com.calvofen.sdk.utils.Map;
import com.calvofen.sdk.utils.Opt;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class VideoForwardingPromiseable extends AbstractPromiseable<Boolean, IRestApiConferenceAccess> {
    private final String conferenceId;
    /**
     * Only values from 0 to 4, inclusive, pass validation; anything else rejects before a request
     * is made.
     */
    private final int max;
    private final List<Participant> participants;

    public VideoForwardingPromiseable(@NonNull ConferenceService service,
                                      @NonNull MediaDeviceService mediaDeviceService,
                                      @Nullable IRestApiConferenceAccess iRestApiConferenceAccess,
                                      @Nullable ConferenceInformation currentConference,
                                      @NonNull EventBus eventBus,
                                      int max, List<Participant> participants) {
        super(service, mediaDeviceService, iRestApiConferenceAccess, currentConference, eventBus);

        // Resolved once here from the information given now, with an empty string when it is
        // absent. A later run keeps using this id.
        this.conferenceId = Opt.of(currentConference)
                .then(ConferenceInformation::getConference)
                .then(Conference::getId)
                .or("");
        this.max = max;
        this.participants = participants;
    }

    @Override
    @NonNull
    protected Promise<Boolean> createPromise(@NonNull IRestApiConferenceAccess restapi) {
        return new Promise<>(solver -> {
            ConferenceInformation information = getInformation();

            try {
                if (null == information) throw new NotInConferenceException();

                // For example, -1 and 5 are rejected with IllegalStateException, while 0 and 4 go
                // through.
                if (0 > max || 4 < max)
                    throw new IllegalStateException("Impossible to make max video forwarding to " + max);

            } catch (Exception e) {
                solver.reject(e);
                return;
            }

            // Null participants, or participants without an id, become null entries, so the list
            // keeps the same length and order as participants.
            List<String> ids = Map.map(participants, input -> Opt.of(input).then(Participant::getId).orNull());

            IRestApiConferenceAccess.ForwardingStrategyBody body = new IRestApiConferenceAccess.ForwardingStrategyBody(max, ids);
            HttpHelper.promise(restapi.videoForwarding(conferenceId, body), ServerErrorOrigin.VIDEO_FORWARDING)
                    .then(answer -> {
                        // A missing answer or response defaults to 400. For example, no response
                        // gives code 400, so success is false.
                        int code = (int) Opt.of(answer).then(httpAnswer -> httpAnswer.response).then(Response::code).or(400);

                        boolean success = code >= 200 && code < 300;
                        if (success) {
                            // The local limit is updated only after a 2xx reply, so it matches
                            // what the server accepted.
                            information.getVideoForwarding().maxVideoForwarding = max;
                        }

                        // A non-2xx code resolves false instead of rejecting; only errors from the
                        // HTTP promise reach the reject path.
                        solver.resolve(success);
                    })
                    .error(solver::reject);
        });
    }
}
