/*
 * Launches the app's launcher activity under Robolectric with PlayStoreBilling ready to be bound,
 * for AppActivityTest and for a run that prints each string sent to the script.
 */
package org.valtelin.MyGame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBilling;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a device would (`mvn test -Dtest=Start`) and prints what reached the script. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Makes Robolectric's bindService connect to PlayStoreBilling, the service Bill asks for.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "PlayStoreBilling"), new PlayStoreBilling(app));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("org.valtelin.MyGame");
        // The activity class is read from the manifest's launcher intent, as a device's launcher
        // would pick it.
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(activity, launcher).setup().get();
        // Runs what start-up posted to the main looper, such as the ad loads and the service
        // connection.
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Test
    public void start() throws ClassNotFoundException {
        launch();
        for (String script : Cocos2dxJavascriptJavaBridge.evaluated) {
            System.out.println(script);
        }
    }
}
