package com.telveno.coco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.telveno.coco.application.MyApplication;
import com.telveno.coco.util.UploadData;
import io.reactivex.schedulers.Schedulers;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The manifest's application, started as a phone starts it (Robolectric does neither): the
 * manifest's content providers are attached before the application's onCreate, since the
 * conferencing SDK registers the application from its provider; and a service of the app bound
 * through the application's context (its own or its delegates') is created on the first bind and
 * its binder handed to the connection. The phone has what a phone with the band has: Bluetooth LE,
 * a battery (80 %) and a storage card.
 */
public class PhoneStartApplication extends MyApplication {

    /** The app's running services by class name (AppLauncher starts its started ones here too). */
    final Map<String, Service> services = new HashMap<>();

    @Override
    public void onCreate() {
        // These are set before super.onCreate() so that code run at startup already sees Bluetooth
        // LE, the battery and the mounted storage.
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The broadcast is sticky, so a later register for ACTION_BATTERY_CHANGED gets it at once.
        // Level 80 of scale 100 gives 80 %.
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            // providers is null when the manifest declares none.
            if (providers != null) {
                for (ProviderInfo info : providers) {
                    // Each provider needs a public no-argument constructor. Any failure ends the
                    // start, rather than letting onCreate run without the SDK registered.
                    ContentProvider provider = (ContentProvider) Class.forName(info.name).newInstance();
                    provider.attachInfo(this, info);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("a content provider did not start", e);
        }
        super.onCreate();
    }

    /**
     * Robolectric ends each test's application here, in a JVM that lives on: as with the end of the
     * process, the services it bound stop and UploadData's static lists of band samples (kept, the
     * sent ones marked, for the life of the process) are emptied, and the RxJava threads end with the
     * pollers on them (the Emergency tab's member poll of a screen a test left open would otherwise go
     * on hitting whatever server a later test sets).
     */
    @Override
    public void onTerminate() {
        // Shutting down ends the pooled threads and the periodic tasks on them. start() gives the
        // next test working schedulers again.
        Schedulers.shutdown();
        Schedulers.start();
        for (Service service : services.values()) {
            // onDestroy is called directly, so bound connections never get onServiceDisconnected.
            service.onDestroy();
        }
        services.clear();
        try {
            // The fields are looked up by name, so renaming them in UploadData fails here.
            // get(null) works because they are static.
            for (String pending : new String[]{"tempHeartrateData", "tempTemperatureData"}) {
                Field list = UploadData.class.getDeclaredField(pending);
                list.setAccessible(true);
                ((List<?>) list.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(new ContextWrapper(base) {
            @Override
            public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
                // Intents for other packages, or for classes not found, fall through to the normal
                // binding.
                return bind(intent, connection) || super.bindService(intent, connection, flags);
            }
        });
    }

    private boolean bind(Intent intent, ServiceConnection connection) {
        final ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(getPackageName())) {
            return false;
        }
        // One instance per class name: a later bind reuses it, but onBind is called again each
        // time.
        Service service = services.get(component.getClassName());
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent)
                        .create().get();
            } catch (ClassNotFoundException e) {
                return false;
            }
            services.put(component.getClassName(), service);
        }
        final IBinder binder = service.onBind(intent);
        // The connection is told only when the main looper runs, after bindService has already
        // returned true, as binding is asynchronous on a phone.
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(component, binder));
        return true;
    }
}
