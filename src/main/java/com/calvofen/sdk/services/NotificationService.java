/*
 * Invites participants to a conference and declines invitations through that conference's REST
 * endpoint. Each of these calls is wrapped in a Promise that resolves true once the HTTP call
 * succeeds. Subscriptions to a conference's status or to its call start are handed to promiseable
 * objects built from the ConferenceService, the media device service, the out-of-conference REST
 * endpoint and the event bus. The constructor registers on the event bus, and websocket events
 * then arrive on the main thread. Invitations are turned into InvitationReceivedEvent posts, and
 * conference and participant notifications are forwarded to the SubscriptionCenter singleton.
 */
package com.calvofen.sdk.services;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.CalvofenSDK;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.docs.AnnotationService;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.events.websocket.InternalInvitationReceivedEvent;
import com.calvofen.sdk.exceptions.CalvofenSDKNotInitiliazedException;
import com.calvofen.sdk.json.InvitationReceivedEvent;
import com.calvofen.sdk.json.ParticipantInfo;
import com.calvofen.sdk.json.ParticipantInvited;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiConferenceAccess;
import com.calvofen.sdk.network.endpoints.IRestApiOutConference;
import com.calvofen.sdk.services.conference.promises.SubscribeConferenceEventPromiseable;
import com.calvofen.sdk.services.conference.promises.SubscribeForCallStartPromiseable;
import com.calvofen.sdk.services.conference.promises.UnsubscribeConferenceEventPromiseable;
import com.calvofen.sdk.services.conference.promises.UnsubscribeForCallStartPromiseable;
import com.calvofen.sdk.utils.HttpHelper;

import java.util.List;

import com.calvofen.sdk.push.center.SubscriptionCenter;
import com.calvofen.sdk.services.notification.internal.WebSocketConferenceCreated;
import com.calvofen.sdk.services.notification.internal.WebSocketConferenceEnded;
import com.calvofen.sdk.services.notification.internal.WebSocketParticipantJoined;
import com.calvofen.sdk.services.notification.internal.WebSocketParticipantLeft;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>
 * The Notification Service invites participants to a conference, declines the invitations
 * received, and subscribes to the status of conferences the user is not in.
 * </p>
 */
@AnnotationService(
        service = AnnotationServiceType.NotificationService,
        order = 9,
        model_tags = {"developers", "interactivity-apis", "reference", "Client SDK", "Reference", "Model"},
        tags = {"developers", "interactivity-apis", "reference", "Client SDK", "Reference"},
        path = "notificationservice",
        metaTitle = "Notification Service for Android SDK | Dolby.io",
        description = "The Notification Service allows inviting participants to a conference and subscribing to conference notifications.",
        file = "reference-android-notification"
)
public class NotificationService extends AbstractCalvofenService {

    @NoDocumentation
    public NotificationService(@NonNull SdkEnvironmentHolder holder) {
        super(holder);
        // Registering after the base class is set up lets EventBus deliver the onEvent overloads
        // below from the moment the service exists; without this, no websocket event would reach
        // this class.
        registerEventBus();
    }

    /**
     * Invites participants to the conference, with their permissions.
     */
    @NonNull
    public Promise<Boolean> invite(@NonNull Conference conference, @NonNull List<ParticipantInvited> participants) {
        return new Promise<>(solver -> {
            // When no endpoint is found for the conference's information, the promise is rejected
            // with the not-initialized exception, and the return skips the HTTP call.
            IRestApiConferenceAccess restApi = getServiceForConference(conference.getInformation(), IRestApiConferenceAccess.class);
            if (null == restApi) {
                Promise.reject(solver, new CalvofenSDKNotInitiliazedException());
                return;
            }
            // The participants are wrapped in an InvitationNewArch body. HttpHelper turns the call
            // into a promise and tags its failures with the INVITE origin, and those failures
            // reach the caller through solver::reject.
            HttpHelper.promise(restApi.invite(conference.getId(), new IRestApiConferenceAccess.InvitationNewArch(participants)), ServerErrorOrigin.INVITE)
                    .then(answer -> {
                        // The server's answer is not inspected: any successful response resolves
                        // true, so this promise never resolves false.
                        solver.resolve(true);
                    })
                    .error(solver::reject);
        });
    }

    /**
     * Declines the invitation to the conference.
     */
    @NonNull
    public Promise<Boolean> decline(@NonNull Conference conference) {
        return new Promise<>(solver -> {
            IRestApiConferenceAccess restApi = getServiceForConference(conference.getInformation(), IRestApiConferenceAccess.class);
            if (null == restApi) {
                Promise.reject(solver, new CalvofenSDKNotInitiliazedException());
                return;
            }
            // Same flow as invite, with no request body and the DECLINE origin attached to errors.
            HttpHelper.promise(restApi.decline(conference.getId()), ServerErrorOrigin.DECLINE)
                    .then(answer -> {
                        solver.resolve(true);
                    })
                    .error(solver::reject);
        });
    }

    /**
     * Subscribes to the status events of the conference of the alias.
     */
    @NonNull
    public Promise<Boolean> subscribe(@NonNull String conferenceAlias) {
        // conference() runs while the arguments are evaluated, so throwInvalidServices handles a
        // missing ConferenceService on the caller's thread before any promise exists. The media
        // device service comes from the static CalvofenSDK accessor, not from this service's own
        // lookup.
        return new SubscribeConferenceEventPromiseable(conference(), CalvofenSDK.mediaDevice(),
                getWebService(IRestApiOutConference.class), conferenceAlias, getEventBus()).createPromise();
    }

    @NonNull
    public Promise<Boolean> unSubscribe(@NonNull String conferenceAlias) {
        // Mirrors subscribe, handing the same dependencies and alias to the unsubscribe
        // promiseable.
        return new UnsubscribeConferenceEventPromiseable(conference(), CalvofenSDK.mediaDevice(),
                getWebService(IRestApiOutConference.class), conferenceAlias, getEventBus()).createPromise();
    }

    /**
     * Subscribes to the start of the call of the conference.
     */
    @NonNull
    public Promise<Boolean> subscribeForCall(@NonNull String conferenceId) {
        // Unlike the alias methods, these take a conference id. The ConferenceService resolves
        // that id to its ConferenceInformation before the promiseable is built, so conference() is
        // called twice per call.
        return new SubscribeForCallStartPromiseable(conference(), CalvofenSDK.mediaDevice(),
                getWebService(IRestApiOutConference.class), conference().getConferenceInformation(conferenceId), getEventBus()).createPromise();
    }

    @NonNull
    public Promise<Boolean> unSubscribeFromCall(@NonNull String conferenceId) {
        return new UnsubscribeForCallStartPromiseable(conference(), CalvofenSDK.mediaDevice(),
                getWebService(IRestApiOutConference.class), conference().getConferenceInformation(conferenceId), getEventBus()).createPromise();
    }

    // Shared lookup for the subscription methods; throwInvalidServices is called when no
    // ConferenceService is registered.
    @NonNull
    private ConferenceService conference() {
        ConferenceService service = getSDKService(ConferenceService.class);
        if (null == service) throwInvalidServices();
        return service;
    }

    /**
     * An invitation from the websocket reaches the application with its inviter as a participant.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull InternalInvitationReceivedEvent event) {
        ConferenceService service = getSDKService(ConferenceService.class);
        String inviterId = event.getInviterId();
        ParticipantInfo info = event.getInviterParticipantInfo();

        Participant inviter = null;
        // A participant is created only when the ConferenceService exists and the event carries an
        // inviter id or inviter info; otherwise the inviter stays null.
        if (null != service && (null != inviterId || null != info)) {
            inviter = service.getParticipantFactory().createParticipant(inviterId, info);
        }
        // The event is reposted in every case, so the application still learns of the invitation
        // when no inviter could be built.
        getEventBus().post(new InvitationReceivedEvent(event, inviter));
    }

    /**
     * The websocket's conference and participant notifications are handed to the SubscriptionCenter,
     * which passes on those of the aliases subscribed to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull WebSocketConferenceCreated event) {
        // EventBus chooses a subscriber by its parameter type, so each websocket event type needs
        // its own overload. Each one converts its event with to() before handing it on.
        SubscriptionCenter.instance.onEvent(event.to());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull WebSocketConferenceEnded event) {
        SubscriptionCenter.instance.onEvent(event.to());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull WebSocketParticipantJoined event) {
        SubscriptionCenter.instance.onEvent(event.to());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@NonNull WebSocketParticipantLeft event) {
        SubscriptionCenter.instance.onEvent(event.to());
    }
}
