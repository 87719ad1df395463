package com.weltatia.nsadvancedlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prowl.torque.remote.TorqueStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does Torque's part and no more. Torque's service is the stand-in from stubs/, Torque
 * asks for the PIDs, and the service that the receiver starts syncs them; then the settings open.
 */
@RunWith(RobolectricTestRunner.class)
public class TorqueHostExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        TorqueStandIn torque = new TorqueStandIn(Map.of("2101", "0A 1B", "221101", "3C"));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("org.prowl.torque", "org.prowl.torque.remote.TorqueService"), torque);

        // Sends Torque's PID query as a broadcast; idling delivers it to the receiver, which
        // starts the service.
        app.sendBroadcast(new Intent("org.prowl.torque.PID_QUERY"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Runs the started intent as Android would run the service, with no flags and start id 1;
        // the next idle lets its sync finish.
        Robolectric.buildService(PluginReceiver.PluginService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // Index 1 holds setDataLog's second argument and index 0 the model name; dataLog is null
        // if no sync happened.
        String[] pids = (String[]) torque.dataLog[1];
        System.out.println("Torque received: " + torque.dataLog[0]);
        System.out.println(pids.length + " PIDs: " + Arrays.toString(pids));

        // Opens the settings screen on its own, after the sync, with its own fresh activity.
        PreferenceActivity settings = Robolectric.setupActivity(PluginActivity.class);
        ListAdapter preferences = settings.getPreferenceScreen().getRootAdapter();
        // Each root adapter row is a Preference, and its title is printed.
        for (int i = 0; i < preferences.getCount(); i++)
            System.out.println("Setting: " + ((android.preference.Preference) preferences.getItem(i)).getTitle());
    }
}
