package com.weltatia.nsadvancedlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prowl.torque.remote.TorqueStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An empty PID table is enough here, because these tests only read what setDataLog stored,
     * never ECU replies.
     */
    private final TorqueStandIn torque = new TorqueStandIn(Map.of());

    /** Torque asks for the PIDs; the service that the receiver asked for runs as Android would run it. */
    private PluginReceiver.PluginService pidQuery(String engineType) {
        // commit writes synchronously, so the receiver and service already see the chosen model.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("engine_type", engineType).commit();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("org.prowl.torque", "org.prowl.torque.remote.TorqueService"), torque);
        app.sendBroadcast(new Intent("org.prowl.torque.PID_QUERY"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PluginReceiver.PluginService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1; the service is built from the exact
        // intent the receiver started.
        PluginReceiver.PluginService service = Robolectric.buildService(PluginReceiver.PluginService.class, started)
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void pidQuerySyncsTheChosenModelWithTorque() {
        PluginReceiver.PluginService service = pidQuery("5");

        ScanData profile = ProfileFactory.createProfile(5);
        // dataLog indices follow setDataLog's parameter order: 0 is the model name, 1 the module
        // names and 10 the enable-response headers.
        assertEquals(profile.getModelName(), torque.dataLog[0]);
        assertArrayEquals(profile.getModuleNames(), (String[]) torque.dataLog[1]);
        assertArrayEquals(profile.getEnableResponseHeaders(), (String[]) torque.dataLog[10]);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("PID Sync", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("niadvlite-main", notification.getChannelId());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void anEngineTypeOutsideTheModelsSyncsNothing() {
        // 22 is one past the last model, 21; dataLog stays null because setDataLog was never
        // called.
        PluginReceiver.PluginService service = pidQuery("22");

        assertNull(torque.dataLog);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
