/*
 * Runs a service whose work is done by a handler obtained from the SDK singleton in onCreate, and
 * forwards each framework callback to it. When the handler could not be created or a callback
 * throws, the error is logged and the service falls back to the base Service result, or to null
 * for onBind, so no exception reaches the framework.
 */
package com.welnefen.ads;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class STService extends Service {
    /**
     * Stays null if creation failed, and then every callback takes its fallback path.
     */
    private ServiceHandler service;

    @Override
    public IBinder onBind(Intent intent) {
        if (service != null) {
            try {
                return service.onBind(intent);
            } catch (Throwable e) {
                AdLogger.error("STService onBind error.", e);
            }
        }
        // Returning null from onBind means clients cannot bind.
        return null;
    }

    @Override
    public void onCreate() {
        AdLogger.debug("Service onCreate.");
        try {
            service = STAd.getInstance(this).createServiceDelegate(this);
            service.onCreate();
        } catch (Throwable e) {
            AdLogger.error("STService onCreate error.", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (service != null) {
            try {
                return service.onStartCommand(intent, flags, startId);
            } catch (Throwable e) {
                AdLogger.error("STService onStartCommand error.", e);
                return super.onStartCommand(intent, flags, startId);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        AdLogger.debug("Service onDestroy.");
        if (service != null) {
            try {
                service.onDestroy();
            } catch (Throwable e) {
                // Failures here and in onRebind are only logged, since these callbacks return no
                // result to fall back to.
                AdLogger.error("STService onDestroy error.", e);
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (service != null) {
            try {
                return service.onUnbind(intent);
            } catch (Throwable e) {
                AdLogger.error("STService onUnbind error.", e);
                return super.onUnbind(intent);
            }
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        if (service != null) {
            try {
                service.onRebind(intent);
            } catch (Throwable e) {
                AdLogger.error("STService onRebind error.", e);
            }
        }
    }
}
