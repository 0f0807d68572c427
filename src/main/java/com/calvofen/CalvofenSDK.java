/*
 * Builds one process-wide SDK object that wires shared infrastructure, creates every service
 * eagerly, and hands them out through static accessors. setApplication must run first: it stores
 * the context, creates the environment holder and constructs the singleton. The constructor sets
 * up the log reporting client, event bus, main-thread Promise handler, HTTP client, preferences
 * and the shared SdkEnvironmentHolder, then fills the service map. A later initialize call marks
 * the instance initialized, registers error reporting and gives credentials to the HTTP client.
 * Accessors and services themselves find services by type through getServiceForKlass.
 */
package com.calvofen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvofen.promise.Promise;
import com.calvofen.sdk.authent.token.RefreshTokenCallback;
import com.calvofen.sdk.docs.AnnotationService;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.exceptions.ExceptionManager;
import com.calvofen.sdk.exceptions.CalvofenSentry;
import com.calvofen.sdk.log.endpoints.LogEndpoints;
import com.calvofen.sdk.log.factory.LogFactory;
import com.calvofen.sdk.preferences.CalvofenPreferences;
import com.calvofen.sdk.services.AbstractCalvofenService;
import com.calvofen.sdk.services.AudioService;
import com.calvofen.sdk.services.ChatService;
import com.calvofen.sdk.services.CommandService;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.FilePresentationService;
import com.calvofen.sdk.services.LocalStatsService;
import com.calvofen.sdk.services.MediaDeviceService;
import com.calvofen.sdk.services.NotificationService;
import com.calvofen.sdk.services.RecordingService;
import com.calvofen.sdk.services.ScreenShareService;
import com.calvofen.sdk.services.SdkEnvironmentHolder;
import com.calvofen.sdk.services.SensorsService;
import com.calvofen.sdk.services.SessionService;
import com.calvofen.sdk.services.TelemetryService;
import com.calvofen.sdk.services.VideoPresentationService;
import com.calvofen.sdk.services.CalvofenHttp;
import com.calvofen.sdk.services.conference.information.ConferenceInformationHolder;
import com.calvofen.sdk.utils.AbstractCalvofenEnvironmentHolder;
import com.calvofen.sdk.utils.BackendAccessHolder;
import com.calvofen.sdk.utils.CalvofenEnvironmentHolder;
import com.calvofen.sdk.utils.converter.EnumConverterFactory;
import com.calvofen.sdk.utils.converter.JacksonConverterFactory;

import java.util.HashMap;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import retrofit2.Retrofit;

@AnnotationService(
        order = 0,
        path = "voxeetsdk",
        tags = {"developers", "interactivity-apis", "reference", "Client SDK", "Reference"},
        metaTitle = "Calvofen SDK for Android | Interactivity API | Dolby.io",
        file = "reference-android-calvofen-sdk",
        service = AnnotationServiceType.CalvofenSDK,
        description = "CalvofenSDK is the entry point to call the embedded services and the static elements provided to the developers. Learn more!",
        model_tags = {"developers", "interactivity-apis", "reference", "Client SDK", "Reference", "Model"})
public final class CalvofenSDK
{
    private final static String TAG = "CalvofenSDK";

    // Passed unchanged as the timeout argument of the ConferenceService constructor in
    // createServices.
    private final static long DEFAULT_TIMEOUT_MS = -1;

    // Because this field has the same name as its type, expressions such as
    // CalvofenEnvironmentHolder.getVersionName() resolve to this field (Java lets a variable
    // obscure a type there), while new CalvofenEnvironmentHolder(...) still names the class.
    private static CalvofenEnvironmentHolder CalvofenEnvironmentHolder;

    // Assigned only in setApplication, so instance() and every static accessor need setApplication
    // to have run first.
    private static CalvofenSDK CurrentInstance;

    // One holder shared by every service built in createServices, carrying the HTTP client,
    // context, event bus and service lookup.
    private SdkEnvironmentHolder _sdk_environment_holder;

    private CalvofenHttp _calvofen_http;

    private static Context CurrentApplication;

    private CalvofenSentry calvofenSentry;

    private EventBus _event_bus;

    // Keyed by the concrete service class; filled once in createServices and read by
    // getServiceForKlass.
    private HashMap<Class<? extends AbstractCalvofenService>, AbstractCalvofenService> _services;

    // Set only by internalInitialize and never reset, so each initialize overload runs its work at
    // most once per instance.
    private boolean init = false;

    private CalvofenSDK()
    {
        ObjectMapper objectMapper = new ObjectMapper();
        // Unknown JSON properties are ignored, so extra fields in a response do not make
        // deserialization fail.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);


        // Retrofit consults converter factories in the order they were added, so Jackson is tried
        // before the enum converter.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .addConverterFactory(new EnumConverterFactory())
                .baseUrl("https://report.calvofen.com")
                .build();

        LogFactory.instance.init(retrofit.create(LogEndpoints.class));

        _event_bus = EventBus.getDefault();

        Promise.setHandler(new Handler(Looper.getMainLooper()));

        // Reads the static holder, which setApplication creates before calling this constructor.
        Log.d(TAG, "CalvofenSdk: version := " + CalvofenEnvironmentHolder.getVersionName());

        // The HTTP client exists from here on but gets credentials only later, in
        // internalInitialize.
        _calvofen_http = new CalvofenHttp(getCalvofenEnvironmentHolder());

        final CalvofenSDK sdk = this;
        // The lookup reads _services when called, so a service that uses it while being
        // constructed only sees services put into the map before it.
        _sdk_environment_holder = new SdkEnvironmentHolder(this, _calvofen_http, CalvofenEnvironmentHolder, getApplicationContext(), getEventBus(), new ConferenceInformationHolder(), sdk::getServiceForKlass);

        // Must be assigned before createServices, which fills it and looks services up in it.
        _services = new HashMap<>();

        CalvofenPreferences.init(getApplicationContext(), getCalvofenEnvironmentHolder());

        createServices();
    }

    @NonNull
    public static CalvofenSDK instance()
    {
        return CurrentInstance;
    }

    /**
     * Initializes the SDK.
     * @param application the application
     */
    @NoDocumentation
    public static void setApplication(@NonNull Context application)
    {
        // Only the first call has any effect; a later call, even with another context, keeps the
        // first context and instance.
        if (null != CurrentApplication)
            return;

        CurrentApplication = application;
        CalvofenEnvironmentHolder = new CalvofenEnvironmentHolder((application));

        CurrentInstance = new CalvofenSDK();
    }

    /**
     * Initialize with a consumer key and a consumer secret
     *
     * @param consumerKey    The consumer key that should be use for authentication purpose
     * @param consumerSecret The consumer secret that should be use for authentication purpose
     */
    @Deprecated
    public static synchronized void initialize(@NonNull String consumerKey, @NonNull String consumerSecret)
    {
        // Synchronized so two racing calls cannot both pass the init check; this overload passes
        // key and secret and leaves the token arguments null.
        if (!CurrentInstance.init)
            CurrentInstance.internalInitialize(consumerKey, consumerSecret, null, null);
        else
            Log.d(TAG, "initialize: Instance already started !");
    }

    /**
     * Initializes the SDK with a refresh token.
     *
     * @param refreshToken   the refresh token describing the user to authenticate
     * @param tokenCallback  the token callback listening for an access token renewal
     */
    public static synchronized void initialize(@NonNull String refreshToken, @NonNull RefreshTokenCallback tokenCallback)
    {
        // Same once-only guard as the key-based overload, but passes only the refresh token and
        // callback.
        if (!CurrentInstance.init)
            CurrentInstance.internalInitialize(null, null, refreshToken, tokenCallback);
        else
            Log.d(TAG, "initialize: Instance already started !");
    }

    private void internalInitialize(@Nullable String consumerKey, @Nullable String consumerSecret, @Nullable String refreshToken, @Nullable RefreshTokenCallback tokenCallback)
    {
        // Set before the steps below, so if one of them throws, later initialize calls still only
        // log.
        this.init = true;

        initExceptionIfOk(CurrentApplication);

        // Exactly one credential pair is non-null here, depending on which initialize overload was
        // used.
        _calvofen_http.init(new BackendAccessHolder(consumerKey, consumerSecret, refreshToken, tokenCallback));
    }

    /**
     * Get the Chat service
     *
     * @return the chat service
     */
    @NonNull
    @NoDocumentation
    public static ChatService chat()
    {
        // Each accessor dereferences instance(), so it needs setApplication first, and it returns
        // whatever getServiceForKlass finds.
        return instance().getServiceForKlass(ChatService.class);
    }

    /**
     * Get the Conference Service object
     *
     * @return the conference service
     */
    @NonNull
    public static ConferenceService conference()
    {
        return instance().getServiceForKlass(ConferenceService.class);
    }

    /**
     * Get the MediaDevice service
     *
     * @return the media device service
     */
    @NonNull
    public static MediaDeviceService mediaDevice()
    {
        return instance().getServiceForKlass(MediaDeviceService.class);
    }

    /**
     * Get the ScreenShare service
     *
     * @return the screen share service
     */
    @NonNull
    public static ScreenShareService screenShare()
    {
        return instance().getServiceForKlass(ScreenShareService.class);
    }

    /**
     * Get the Session service
     *
     * @return the session service
     */
    @NonNull
    public static SessionService session()
    {
        return instance().getServiceForKlass(SessionService.class);
    }

    /**
     * Get the file presentation service
     *
     * @return the file presentation service
     */
    @NonNull
    public static FilePresentationService filePresentation()
    {
        return instance().getServiceForKlass(FilePresentationService.class);
    }

    /**
     * Get Video Presentation service
     *
     * @return the video presentation service
     */
    @NonNull
    public static VideoPresentationService videoPresentation()
    {
        return instance().getServiceForKlass(VideoPresentationService.class);
    }

    /**
     * Get Audio service
     *
     * @return audio service
     */
    @NonNull
    public static AudioService audio()
    {
        return instance().getServiceForKlass(AudioService.class);
    }

    /**
     * Recording service
     *
     * @return the recording service
     */
    @NonNull
    public static RecordingService recording()
    {
        return instance().getServiceForKlass(RecordingService.class);
    }

    /**
     * Command service
     *
     * @return the command service
     */
    @NonNull
    public static CommandService command()
    {
        return instance().getServiceForKlass(CommandService.class);
    }

    /**
     * Local statistics information service
     *
     * @return the service
     */
    @NonNull
    @NoDocumentation
    public static LocalStatsService localStats() {
        return instance().getServiceForKlass(LocalStatsService.class);
    }

    /**
     * Get the notification service
     *
     * @return notifications service
     */
    @NonNull
    public static NotificationService notification() {
        return instance().getServiceForKlass(NotificationService.class);
    }

    // Telemetry and sensors services come from the same map and lookup as the documented
    // accessors.
    @NonNull
    @NoDocumentation
    public static TelemetryService telemetry()
    {
        return instance().getServiceForKlass(TelemetryService.class);
    }

    @NonNull
    @NoDocumentation
    public static SensorsService sensors() {
        return instance().getServiceForKlass(SensorsService.class);
    }

    @NoDocumentation
    public Context getApplicationContext()
    {
        return CurrentApplication;
    }

    @NoDocumentation
    public AbstractCalvofenEnvironmentHolder getCalvofenEnvironmentHolder()
    {
        return CalvofenEnvironmentHolder;
    }

    @NonNull
    public EventBus getEventBus()
    {
        return _event_bus;
    }

    // Returns true for null and for already registered objects without touching the bus; returns
    // false only when EventBus throws EventBusException, as it does for a subscriber class with no
    // @Subscribe methods.
    public boolean register(@Nullable Object object)
    {
        try
        {
            EventBus eventBus = this.getEventBus();
            if (null != object && false == eventBus.isRegistered(object))
            {
                eventBus.register(object);
            }
            return true;
        } catch (EventBusException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    // Does nothing for an object that is not registered, and any exception is printed rather than
    // thrown.
    public void unregister(@NonNull Object object)
    {
        try
        {
            if (this.getEventBus().isRegistered(object))
                this.getEventBus().unregister(object);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private HashMap<Class<? extends AbstractCalvofenService>, AbstractCalvofenService> getServices()
    {
        return _services;
    }

    // Runs only from internalInitialize, so error reporting is registered once per instance.
    private void initExceptionIfOk(@NonNull final Context context)
    {
        Log.d(TAG, "initExceptionIfOk: checking for exception to log internally");
        calvofenSentry = new CalvofenSentry(context);
        ExceptionManager.register(calvofenSentry);
        Log.d(TAG, "initExceptionIfOk: finished to try implementing error management");
    }

    // Scans every entry with isInstance, so asking for a supertype matches subclasses; the loop
    // does not stop at a match, so when several services match, the one visited last in HashMap
    // iteration order is returned.
    private <T extends AbstractCalvofenService> T getServiceForKlass(Class<T> klass)
    {
        AbstractCalvofenService baseService = null;
        Set<Class<? extends AbstractCalvofenService>> keys = _services.keySet();

        //we need the key object to check the isInstance
        for (Class<?> rclass : keys)
        {
            AbstractCalvofenService service = _services.get(rclass);

            if (klass.isInstance(service))
            {
                baseService = service;
            }
        }

        // With no match, the method logs the class name and returns null.
        if (null == baseService)
            Log.d(TAG, klass.getSimpleName() + " not found in the list of services");

        // The cast holds because baseService is only ever set to an instance of klass, or stays
        // null.
        return (T) baseService;
    }

    // Writes to the static environment holder, so setApplication must have run first.
    public static void region(@NonNull String region)
    {
        CalvofenEnvironmentHolder.setRegion(region);
    }

    private void createServices()
    {
        //we need to build the sdk in the requirement order ! do not alphabetically order them !
        getServices().put(AudioService.class, new AudioService(_sdk_environment_holder));
        getServices().put(SensorsService.class, new SensorsService(_sdk_environment_holder));
        getServices().put(SessionService.class, new SessionService(_sdk_environment_holder));
        getServices().put(MediaDeviceService.class, new MediaDeviceService(_sdk_environment_holder));
        getServices().put(TelemetryService.class, new TelemetryService(_sdk_environment_holder));
        // The four services passed here are looked up in the map, so they must be put before this
        // line; moving SessionService below it, for example, would pass null for the session
        // argument.
        getServices().put(ConferenceService.class, new ConferenceService(_sdk_environment_holder, DEFAULT_TIMEOUT_MS,
                getServiceForKlass(SessionService.class),
                getServiceForKlass(MediaDeviceService.class),
                getServiceForKlass(AudioService.class),
                getServiceForKlass(TelemetryService.class)));
        getServices().put(FilePresentationService.class, new FilePresentationService(_sdk_environment_holder));
        getServices().put(VideoPresentationService.class, new VideoPresentationService(_sdk_environment_holder));
        getServices().put(ScreenShareService.class, new ScreenShareService(_sdk_environment_holder));
        getServices().put(LocalStatsService.class, new LocalStatsService(_sdk_environment_holder));
        getServices().put(ChatService.class, new ChatService(_sdk_environment_holder));
        getServices().put(CommandService.class, new CommandService(_sdk_environment_holder));
        getServices().put(RecordingService.class, new RecordingService(_sdk_environment_holder));
        getServices().put(NotificationService.class, new NotificationService(_sdk_environment_holder));
    }

    // Reports whether either initialize overload has run on this instance.
    @NoDocumentation
    public boolean isInitialized()
    {
        return this.init;
    }
}
