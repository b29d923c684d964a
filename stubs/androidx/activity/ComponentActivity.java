/*
 * Stand-in for androidx.activity's ComponentActivity, which is served only as an AAR that needs R classes this build
 * doesn't make: an Activity that is a LifecycleOwner, whose state follows the activity's callbacks.
 */
package androidx.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class ComponentActivity extends Activity implements LifecycleOwner {
    private Lifecycle.State state = Lifecycle.State.INITIALIZED;
    private final Lifecycle lifecycle = new Lifecycle() {
        @Override public void addObserver(LifecycleObserver observer) {}
        @Override public void removeObserver(LifecycleObserver observer) {}
        @Override public State getCurrentState() { return state; }
    };

    @Override public Lifecycle getLifecycle() { return lifecycle; }

    @Override protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); state = Lifecycle.State.CREATED; }

    @Override protected void onResume() { super.onResume(); state = Lifecycle.State.RESUMED; }

    @Override protected void onDestroy() { state = Lifecycle.State.DESTROYED; super.onDestroy(); }
}
