// Stand-in for the ST ad SDK: the service lifecycle a delegate receives.
package com.welnefen.ads;

import android.content.Intent;
import android.os.IBinder;

public interface ServiceHandler {
    IBinder onBind(Intent intent);

    void onCreate();

    int onStartCommand(Intent intent, int flags, int startId);

    void onDestroy();

    boolean onUnbind(Intent intent);

    void onRebind(Intent intent);
}
