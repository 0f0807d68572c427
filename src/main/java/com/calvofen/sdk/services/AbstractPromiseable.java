/*
 * Base for single operations of the conference service that each produce one Promise from a REST
 * provider. createPromise checks that a provider was supplied and then hands it to the subclass's
 * createPromise(call); a missing provider yields a rejected promise instead of a call. The
 * remaining protected methods forward to the parent ConferenceService or MediaDeviceService, so
 * subclasses share the parent's conference state, join lock and timeouts rather than keeping their
 * own.
 */
package com.calvofen.sdk.services;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.calvofen.promise.Promise;
import com.calvofen.sdk.exceptions.CalvofenSDKNotInitiliazedException;
import com.calvofen.sdk.media.MediaSDK;
import com.calvofen.sdk.models.Conference;
import com.calvofen.sdk.models.Participant;
import com.calvofen.sdk.models.v1.ConferenceParticipantStatus;
import com.calvofen.sdk.models.v1.CreateConferenceResult;
import com.calvofen.sdk.models.v1.OfferCandidate;
import com.calvofen.sdk.models.v1.OfferDescription;
import com.calvofen.sdk.services.builders.ConferenceJoinOptions;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.utils.Opt;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * PROMISE_RETURN_TYPE is the value the promise resolves with; API_REST_CALL is the type of the
 * provider handed to the subclass.
 */
public abstract class AbstractPromiseable<PROMISE_RETURN_TYPE, API_REST_CALL> {

    /**
     * The parent service that will be available
     */
    @NonNull
    private ConferenceService parent;

    /**
     * The media service
     */
    @NonNull
    private MediaDeviceService mediaDeviceService;

    /**
     * The provider that will implement the RestAPI call
     */
    private final API_REST_CALL provider;

    /**
     * The information initialized/restored if necessary here
     */
    private final ConferenceInformation information;

    /**
     * The event bus
     */
    private final EventBus eventBus;

    /**
     * provider and information may be null: a null provider makes createPromise reject, and a null
     * information defers to the parent's current conference.
     */
    protected AbstractPromiseable(
            @NonNull ConferenceService parent,
            @NonNull MediaDeviceService mediaDeviceService,
            @Nullable API_REST_CALL provider,
            @Nullable ConferenceInformation information,
            @NonNull EventBus eventBus) {
        this.parent = parent;
        this.mediaDeviceService = mediaDeviceService;
        this.provider = provider;
        this.information = information;
        this.eventBus = eventBus;
    }

    /**
     * Get the parent conference service
     *
     * @return the parent
     */
    @NonNull
    protected ConferenceService getParent() {
        return this.parent;
    }

    @NonNull
    protected MediaDeviceService getMediaService() {
        return mediaDeviceService;
    }

    /**
     * Get the RestAPI call method
     *
     * @return The rest api call method
     */
    @Nullable
    private API_REST_CALL getApiRestCall() {
        return this.provider;
    }

    /**
     * Conference information given at construction takes precedence; otherwise the parent's
     * current conference is read on each call, so the result can change between calls or be null.
     */
    @Nullable
    protected ConferenceInformation getInformation() {
        if (null != this.information) return this.information;

        return getParent().getCurrentConference();
    }

    @NonNull
    protected EventBus getEventBus() {
        return this.eventBus;
    }

    protected boolean isInConference() {
        return getParent().isInConference();
    }

    protected boolean hasMedia() {
        return getMediaService().hasMedia();
    }

    @Nullable
    protected MediaSDK getMedia() {
        return getMediaService().getMedia();
    }

    /**
     * Create the promise given the toolbox
     *
     * @return a promise
     */
    @NonNull
    public Promise<PROMISE_RETURN_TYPE> createPromise() {
        // Without a provider the operation cannot reach the REST API, so the promise is rejected
        // with CalvofenSDKNotInitiliazedException and the abstract createPromise(call) is never
        // invoked.
        API_REST_CALL call = getApiRestCall();
        if (null == call) {
            return Promise.reject(new CalvofenSDKNotInitiliazedException());
        }

        return createPromise(call);
    }

    /**
     * The method to create the actual promise
     *
     * @param call to use the actual restCall
     * @return the promise instance
     */
    @NonNull
    protected abstract Promise<PROMISE_RETURN_TYPE> createPromise(@NonNull API_REST_CALL call);

    /**
     * Null or empty strings are not logged; the tag is the runtime subclass's simple name, so each
     * operation logs under its own class.
     */
    protected void log(@NonNull String string) {
        if (!TextUtils.isEmpty(string)) {
            Log.d(this.getClass().getSimpleName(), string);
        }
    }

    protected void setIsInConference(boolean isInConference) {
        getParent().setIsInConference(isInConference);
    }

    protected Promise<Boolean> createMediaAnswer(String conferenceId, OfferDescription description, List<OfferCandidate> candidates) {
        return getParent().createMediaAnswer(conferenceId, description, candidates);
    }

    protected boolean isSDK() {
        return getParent().isSDK();
    }

    protected Participant updateConferenceParticipants(String userId, ConferenceParticipantStatus status) {
        return getParent().updateConferenceParticipants(userId, status);
    }

    protected Promise<Boolean> closeMedia() {
        return getParent().closeMedia();
    }

    protected void removeTimeoutCallbacks() {
        getParent().removeTimeoutCallbacks();
    }

    protected void sendTimeoutCallbacks() {
        getParent().sendTimeoutCallbacks();
    }

    @NonNull
    protected ConferenceInformation createOrSetConferenceWithParams(CreateConferenceResult conference) {
        return getParent().createOrSetConferenceWithParams(conference);
    }

    @NonNull
    protected ConferenceInformation createOrSetConferenceWithParams(@NonNull String conferenceId,
                                                                    @Nullable String conferenceAlias,
                                                                    @Nullable String parameters
    ) {
        return getParent().createOrSetConferenceWithParams(conferenceId, conferenceAlias, parameters);
    }

    @NonNull
    protected ConferenceInformation getConferenceInformation(@NonNull String conferenceId) {
        return getParent().getConferenceInformation(conferenceId);
    }

    /**
     * Both lock calls forward to the parent, so the lock is shared by every operation built on the
     * same ConferenceService.
     */
    protected void joinLock() {
        getParent().joinLock();
    }

    protected void joinUnlock() {
        getParent().joinUnlock();
    }

    @NonNull
    protected Promise<Conference> joinConference(@NonNull ConferenceJoinOptions conferenceJoinOptions, @NonNull ConferenceInformation information) {
        // Forwards to the parent's package-internal join path rather than its public join method.
        return getParent().joinConferenceInternalPackage(conferenceJoinOptions, information);
    }

    @NonNull
    protected void postMediaStreamError(@NonNull String message) {
        getParent().postMediaStreamError(message);
    }

    protected void setCurrentConferenceIfNotInPreviousConference(@NonNull ConferenceInformation conferenceInformation) {
        getParent().setCurrentConferenceIfNotInPreviousConference(conferenceInformation);
    }

    /**
     * The status code is read through Opt with 0 as the fallback; only a code equal to 200 returns
     * true, so 201 or 204 give false.
     */
    protected boolean is200(@Nullable Response call) {
        return 200 == Opt.of(call).then(c -> c.code()).or(0);
    }
}
