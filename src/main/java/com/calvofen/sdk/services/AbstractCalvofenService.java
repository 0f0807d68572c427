/*
 * Base class for SDK services that gives each subclass access to the shared SDK environment: other
 * services, HTTP-backed web services, tokens and the event bus, all read from the
 * SdkEnvironmentHolder passed to the constructor. Two handlers are static and shared by every
 * service, one posting to the main looper and one posting to a single background thread. Web
 * service lookup prefers the ConferenceService's current conference and otherwise uses the
 * CalvofenHttp fallback. Subclasses register and unregister themselves on the event bus through
 * guarded helpers.
 */
package com.calvofen.sdk.services;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.CalvofenSDK;
import com.calvofen.promise.solve.ErrorPromise;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.services.conference.information.ConferenceInformation;
import com.calvofen.sdk.services.conference.information.ConferenceInformationHolder;

import org.greenrobot.eventbus.EventBus;

public abstract class AbstractCalvofenService {

    private static final String TAG = AbstractCalvofenService.class.getSimpleName();

    /**
     * Created by the first constructed service and reused by every later one; null until then.
     */
    @Nullable
    protected static Handler background_handler;

    @NonNull
    protected static final Handler handler;

    @NonNull
    protected static final HandlerThread HANDLER_THREAD;

    @NonNull
    private SdkEnvironmentHolder sdk_environment_holder;

    protected Context context;

    static {
        handler = new Handler(Looper.getMainLooper());
        HANDLER_THREAD = new HandlerThread("BACKGROUND_POST_SERVICES");
    }

    /**
     * Because background_handler is static, only the first instance starts the thread;
     * HandlerThread.start throws if called twice, and getLooper waits until the started thread has
     * its looper.
     */
    private AbstractCalvofenService() {
        super();

        if (null == background_handler) {
            HANDLER_THREAD.start();
            background_handler = new Handler(HANDLER_THREAD.getLooper());
        }
    }

    protected AbstractCalvofenService(@NonNull SdkEnvironmentHolder holder) {
        // Runs the private constructor first so the background thread exists before the holder and
        // context are stored.
        this();
        this.sdk_environment_holder = holder;
        this.context = holder.getApplicationContext();
    }

    @Nullable
    protected final <TYPE extends AbstractCalvofenService> TYPE getSDKService(Class<TYPE> clazz) {
        // The raw Class cast bridges the caller's subtype to the Class<AbstractCalvofenService>
        // that the holder's lookup function accepts; the result is cast back to TYPE unchecked.
        return (TYPE) sdk_environment_holder.getSDKService.apply((Class<AbstractCalvofenService>) (Class) clazz);
    }

    @Nullable
    protected final <TYPE> TYPE getWebService(Class<TYPE> clazz) {
        ConferenceService service = getSDKService(ConferenceService.class);
        return getWebService(clazz, service);
    }

    /**
     * Uses the conference-bound service when a current conference exists, otherwise the CalvofenHttp
     * fallback.
     */
    @Nullable
    protected final <TYPE> TYPE getWebService(Class<TYPE> clazz, ConferenceService service) {
        if (null != service) {
            ConferenceInformation currentConference = service.getCurrentConference();
            if (null != currentConference) {
                return getServiceForConference(currentConference, clazz);
            }
        }

        //fallback to the CalvofenHttp default service
        return sdk_environment_holder.calvofenHttp.getServiceFallback(clazz);
    }

    /**
     * Get the web service of the given type for a conference
     *
     * @param information to describe the conference information
     * @param clazz       to describe the service type
     * @param <TYPE>      the service type
     * @return the service usable within this conference information
     */
    @Nullable
    protected final <TYPE> TYPE getServiceForConference(@NonNull ConferenceInformation information, @NonNull Class<TYPE> clazz) {
        if (null != information) {
            return getConferenceInformationHolder()
                    .getService(sdk_environment_holder.calvofenHttp, information, clazz);
        }
        return null;
    }

    /**
     * Returns the throwable's message, which can itself be null; only a null throwable gets the
     * fixed placeholder text.
     */
    public String handleError(@Nullable Throwable throwable) {
        if (null == throwable) {
            return "invalid error";
        }

        Log.d(TAG, "handleError: " + throwable.getClass().getSimpleName());

        return throwable.getMessage();
    }

    /**
     * Returns the default building server url
     *
     * @return the builder server url
     */
    @Nullable
    protected final String getURLRoot() {
        return sdk_environment_holder.calvofenHttp.getBuiltServerUrl();
    }

    /**
     * Returns the default token
     *
     * @return the token
     */
    @Nullable
    protected final String getInternalToken() {
        return sdk_environment_holder.calvofenHttp.getToken();
    }

    /**
     * Returns the default JWT token
     *
     * @return the jwt token
     */
    @Nullable
    protected final String getInternalJwtToken() {
        return getCalvofenHttp().getJwtToken();
    }

    /**
     * method so that service doesn't have to pass the environment holder
     *
     * @return the http service to be used
     */
    protected final CalvofenHttp getCalvofenHttp() {
        return sdk_environment_holder.calvofenHttp;
    }

    protected final SdkEnvironmentHolder getSdkEnvironmentHolder() {
        return sdk_environment_holder;
    }

    protected final CalvofenSDK getCalvofenSDK() {
        return getSdkEnvironmentHolder().calvofenSdk;
    }

    protected final ConferenceInformationHolder getConferenceInformationHolder() {
        return getSdkEnvironmentHolder().conferenceInformationHolder;
    }

    @NonNull
    protected EventBus getEventBus() {
        return sdk_environment_holder.getEventBus();
    }

    public void resetService() {
        //no-op by default, subclasses may override
    }

    protected void registerEventBus() {
        EventBus eventBus = getEventBus();

        try {
            // The isRegistered check avoids the exception EventBus throws on a second register
            // call; other failures, such as a class with no @Subscribe methods, are caught and
            // only logged.
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }//end of !eventBus.isRegistered(this)
        } catch (Exception e) {
            Log.d(TAG, "registerEventBus: logging for debug purposes :" + e.getMessage());
        }
    }

    protected void unRegisterEventBus() {
        EventBus eventBus = getEventBus();
        try {
            // Unregistering only when registered lets this be called repeatedly or before
            // registerEventBus without error.
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }//end of try - catch
    }

    protected void postOnMainThread(@NonNull Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * False for a null or empty argument list or when any entry is null, e.g. (audio, null) gives
     * false; true only when at least one service is given and none is null.
     */
    protected boolean isInProperServiceState(AbstractCalvofenService... services) {
        if (null == services || services.length == 0) return false;

        for (AbstractCalvofenService service : services) {
            if (null == service) {
                return false;
            }
        }

        return true;
    }

    /**
     * Never returns normally: every call throws IllegalStateException, while the boolean return
     * type lets the call stand in a boolean expression.
     */
    protected boolean throwInvalidServices() {
        throw new IllegalStateException("Invalid service state... stopping...");
    }

    @NonNull
    @NoDocumentation
    protected ErrorPromise manageError() {
        // The method reference serves as the ErrorPromise: it receives the failure's Throwable and
        // only prints its stack trace.
        return Throwable::printStackTrace;
    }

    /**
     * Work from all services goes to the one background thread, so posted runnables run one at a
     * time in posting order.
     */
    public void postBackground(@NonNull Runnable runnable) {
        if (null != background_handler) {
            background_handler.post(runnable);
        }
    }
}
