package com.calvofen.sdk.push.center;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.calvofen.sdk.docs.AnnotationModel;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.push.center.invitation.IIncomingInvitationListener;
import com.calvofen.sdk.push.center.invitation.InvitationBundle;
import com.calvofen.sdk.push.center.management.EnforcedNotificationMode;
import com.calvofen.sdk.push.center.management.NotificationMode;
import com.calvofen.sdk.push.center.management.PushConferenceDestroyed;
import com.calvofen.sdk.push.center.management.VersionFilter;
import com.calvofen.sdk.push.center.subscription.event.ConferenceEndedNotificationEvent;
import com.calvofen.sdk.push.center.subscription.event.InvitationReceivedNotificationEvent;
import com.calvofen.sdk.utils.Opt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Process-wide singleton that routes push payloads and cancellations to the listener chosen by the
 * enforced notification mode and device filters.
 */
@AnnotationModel(description = "Learn how to use our Android WebRTC SDK and easily add Screen Sharing, HD Video, & Crystal Clear Voice Capabilities to your Mobile App.", metaTitle = "", service = AnnotationServiceType.NotificationService)
public class NotificationCenter {

    private static final String TAG = "NotificationCenter";

    public static NotificationCenter instance = new NotificationCenter();

    private NotificationCenter() {
        // NONE always has a holder, with no listener until one is registered.
        invitationProviderForModes.put(NotificationMode.NONE, new Holder());
    }

    private class Holder {
        @Nullable
        IIncomingInvitationListener invitationHolder;

        @NonNull
        public List<VersionFilter> filters = new CopyOnWriteArrayList<>();

        /**
         * A holder is skipped when any of its filters matches the device manufacturer and SDK
         * level.
         */
        public boolean mustFilter(@NonNull String brand, int version) {
            for (VersionFilter filter : filters) {
                if (filter.mustFilter(brand, version)) return true;
            }

            return false;
        }
    }

    @NonNull
    private ReceiveSpecificEvents events = new ReceiveSpecificEvents();

    @Nullable
    private Context context;

    /**
     * Init the notification center for logic treatment on push reception / cancel
     *
     * @param eventBus the eventbus used to send information about the push
     * @param context  the context used to execute the parts of the incoming class
     */
    public void init(@NonNull EventBus eventBus, @NonNull Context context) {
        // The context is kept for the events delivered through the EventBus; until init() runs it
        // is null and is passed as such to the listener.
        this.context = context;
        // Registers at most once on a given bus, so repeated init calls do not double delivery.
        if (!eventBus.isRegistered(events)) {
            eventBus.register(events);
        }
    }

    public NotificationCenter setEnforcedNotificationMode(@NonNull EnforcedNotificationMode mode) {
        enforcedNotificationMode = mode;
        return this;
    }

    /**
     * Configure a new NotificationReceiver
     *
     * @param mode               the forced mode
     * @param invitationReceiver the receiver of the incoming event
     * @return the notification center for chaining
     */
    public NotificationCenter register(@NonNull NotificationMode mode, @Nullable IIncomingInvitationListener invitationReceiver) {
        // Registering again for the same mode replaces the listener but keeps the filters already
        // added.
        Holder holder = invitationProviderForModes.get(mode);
        if (null == holder) {
            holder = new Holder();
            invitationProviderForModes.put(mode, holder);
        }

        holder.invitationHolder = invitationReceiver;
        return this;
    }

    public NotificationCenter register(@NonNull NotificationMode mode, @NonNull VersionFilter filter) {
        Holder holder = invitationProviderForModes.get(mode);
        if (null == holder) {
            holder = new Holder();
            invitationProviderForModes.put(mode, holder);
        }
        // Adding the same filter twice has no effect.
        if (!holder.filters.contains(filter)) {
            holder.filters.add(filter);
        }

        return this;
    }

    /**
     * A content notification has been received, it must be managed
     *
     * @param context          the context of the current app
     * @param invitationBundle the content of the notification
     */
    public void onInvitationReceived(@NonNull Context context, @NonNull InvitationBundle invitationBundle) {
        onInvitationReceived(context, invitationBundle.asMap());
    }

    /**
     * A cancel request has been received, it must be managed
     *
     * @param context      the context of the current app
     * @param conferenceId the id of the canceled conference
     * @return the conference id
     */
    @NonNull
    public String onInvitationCanceledReceived(@NonNull Context context, @NonNull String conferenceId) {
        IIncomingInvitationListener invitationListener = getIncomingInvitation();
        if (null != invitationListener) invitationListener.onInvitationCanceled(context, conferenceId);

        return conferenceId;
    }

    /**
     * A content notification has been received, it must be managed
     *
     * @param context    the context of the current app
     * @param invitation the content of the notification
     */
    private void onInvitationReceived(@NonNull Context context, @NonNull Map<String, String> invitation) {
        IIncomingInvitationListener invitationListener = getIncomingInvitation();
        if (null != invitationListener) invitationListener.onInvitation(context, new InvitationBundle(invitation));
    }

    /**
     * Returns true for any payload carrying NotifType, even if its type is ignored, and false only
     * when the key is missing.
     */
    boolean manageRemoteMessage(@NonNull Context context, @NonNull Map<String, String> data) {
        if (data.containsKey("NotifType")) {
            String notifType = data.get("NotifType");
            // A null or empty type becomes "" so the switch does not throw on null and falls to
            // the ignored default.
            if (null == notifType || TextUtils.isEmpty(notifType)) notifType = "";

            switch (notifType) {
                case "1": {
                    onInvitationReceived(context, data);
                    break;
                }

                case "5": {
                    // A missing conference id becomes "", and the destroyed event is posted on the
                    // default bus even if no listener handled the cancel.
                    String conferenceId = Opt.of(new InvitationBundle(data)).then(invitationBundle -> invitationBundle.conferenceId).or("");
                    conferenceId = onInvitationCanceledReceived(context, conferenceId);

                    EventBus.getDefault().post(new PushConferenceDestroyed(conferenceId));
                    break;
                }

                default:
                    //other notification types are ignored
                    break;
            }

            return true;
        }

        return false;
    }

    //use an list or a dissociate object.
    private Map<NotificationMode, Holder> invitationProviderForModes = new HashMap<>();

    @NonNull
    private EnforcedNotificationMode enforcedNotificationMode = EnforcedNotificationMode.FULLSCREEN_INCOMING_CALL;

    @Nullable
    private IIncomingInvitationListener getIncomingInvitation() {
        // Modes are tried in the enforced mode's order; the first holder not filtered out wins,
        // even if its listener is null, which stops the search.
        for (NotificationMode mode : enforcedNotificationMode.getModes()) {
            Holder holder = invitationProviderForModes.get(mode);
            if (null != holder && !holder.mustFilter(Build.MANUFACTURER, Build.VERSION.SDK_INT))
                return holder.invitationHolder;
        }
        return null;
    }

    public class ReceiveSpecificEvents {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(@NonNull ConferenceEndedNotificationEvent event) {
            onInvitationCanceledReceived(context, event.conferenceId);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(@NonNull InvitationReceivedNotificationEvent event) {
            onInvitationReceived(context, event.invitation);
        }
    }
}
