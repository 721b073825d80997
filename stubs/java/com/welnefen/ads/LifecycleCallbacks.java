// Stand-in for the ST ad SDK: the activity lifecycle a delegate receives.
package com.welnefen.ads;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public interface LifecycleCallbacks {
    void onCreate(Bundle savedInstanceState, LifecycleCallbacks delegate);

    void onDestroy();

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onBackPressed();
}
