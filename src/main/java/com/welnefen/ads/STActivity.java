/*
 * Hosts an activity whose behaviour comes from a delegate obtained from the shared SDK instance.
 * Each framework callback goes to the delegate, and the delegate is handed a LifecycleForwarder
 * through which it reaches the FragmentActivity implementations, so it decides when the base
 * behaviour runs. The activity calls the superclass itself only when there is no delegate or the
 * delegate threw, so every lifecycle call still reaches super as Android requires. A failure while
 * creating the delegate finishes the activity instead of leaving it without content.
 */
package com.welnefen.ads;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

public class STActivity extends FragmentActivity {
    /**
     * Set in onCreate and cleared after a successful onDestroy; while it is null, every callback
     * falls through to the superclass.
     */
    private LifecycleCallbacks delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Obtains or lazily creates the SDK singleton; a failure here jumps to the catch below
            // and leaves delegate null.
            delegate = STAd.getInstance(this).createActivityDelegate(this);
            // The forwarder is the delegate's only path to the base implementation, so the
            // delegate must call its onCreate for the activity to be set up.
            delegate.onCreate(savedInstanceState, new LifecycleForwarder());
        } catch (Throwable e) {
            AdLogger.error("STActivity onCreate error.", e);
            this.finish();
            // Android throws if an activity's onCreate returns without reaching super, so super is
            // called here even though the activity is finishing.
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        if (delegate != null) {
            try {
                delegate.onDestroy();
                // Cleared only on success; if the delegate's onDestroy threw, the field keeps its
                // value.
                delegate = null;
            } catch (Throwable e) {
                AdLogger.error("STActivity onDestroy error.", e);
                super.onDestroy();
            }
        } else
            super.onDestroy();
    }

    @Override
    protected void onStart() {
        if (delegate != null) {
            try {
                delegate.onStart();
            } catch (Throwable e) {
                AdLogger.error("STActivity onStart error.", e);
                // Falls back to the base implementation so that a delegate failure does not leave
                // the lifecycle call unfinished; the other callbacks below follow the same
                // pattern.
                super.onStart();
            }
        } else
            super.onStart();
    }

    @Override
    protected void onStop() {
        if (delegate != null) {
            try {
                delegate.onStop();
            } catch (Throwable e) {
                AdLogger.error("STActivity onStop error.", e);
                super.onStop();
            }
        } else
            super.onStop();
    }

    @Override
    protected void onPause() {
        if (delegate != null) {
            try {
                delegate.onPause();
            } catch (Throwable e) {
                AdLogger.error("STActivity onPause error.", e);
                super.onPause();
            }
        } else
            super.onPause();
    }

    @Override
    protected void onResume() {
        if (delegate != null) {
            try {
                delegate.onResume();
            } catch (Throwable e) {
                AdLogger.error("STActivity onResume error.", e);
                super.onResume();
            }
        } else
            super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (delegate != null) {
            try {
                delegate.onActivityResult(requestCode, resultCode, data);
            } catch (Throwable e) {
                AdLogger.error("STActivity onActivityResult error.", e);
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (delegate != null) {
            try {
                // The delegate's return value decides whether the key counts as handled; on
                // failure the base result is returned instead.
                return delegate.onKeyDown(keyCode, event);
            } catch (Throwable e) {
                AdLogger.error("STActivity onKeyDown error.", e);
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (delegate != null) {
            try {
                delegate.onBackPressed();
            } catch (Throwable e) {
                AdLogger.error("STActivity onBackPressed error.", e);
                super.onBackPressed();
            }
        } else
            super.onBackPressed();
    }

    /**
     * The callSuper helpers run the FragmentActivity implementations directly; calling the
     * overridden methods instead would route back into the delegate and recurse.
     */
    private void callSuperOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    private void callSuperOnDestroy() {
        super.onDestroy();
    }

    private void callSuperOnStart() {
        super.onStart();
    }


    private void callSuperOnStop() {
        super.onStop();
    }

    private void callSuperOnPause() {
        super.onPause();
    }

    private void callSuperOnResume() {
        super.onResume();
    }

    private void callSuperOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean callSuperOnKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void callSuperOnBackPressed() {
        super.onBackPressed();
    }

    // Lets the delegate reach the framework's own lifecycle implementations.
    private class LifecycleForwarder implements LifecycleCallbacks {
        /**
         * The delegate argument is ignored; only the superclass onCreate runs.
         */
        @Override
        public void onCreate(Bundle savedInstanceState, LifecycleCallbacks delegate) {
            callSuperOnCreate(savedInstanceState);
        }

        @Override
        public void onDestroy() {
            callSuperOnDestroy();
        }

        @Override
        public void onStart() {
            callSuperOnStart();
        }

        @Override
        public void onStop() {
            callSuperOnStop();
        }

        @Override
        public void onPause() {
            callSuperOnPause();
        }

        @Override
        public void onResume() {
            callSuperOnResume();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            callSuperOnActivityResult(requestCode, resultCode, data);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return callSuperOnKeyDown(keyCode, event);
        }

        @Override
        public void onBackPressed() {
            callSuperOnBackPressed();
        }
    }
}
