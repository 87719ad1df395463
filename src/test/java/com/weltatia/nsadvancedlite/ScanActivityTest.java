package com.weltatia.nsadvancedlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prowl.torque.remote.TorqueStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * Holds the controller from the last scan call, so a test can end that screen's lifecycle.
     */
    private ActivityController<ScanActivity> controller;

    /** Opens the scan screen with Torque (or none) and confirms the dialog with a model and module. */
    private ScanActivity scan(TorqueStandIn torque, String model, int module) {
        // With null, no binder is registered for Torque's component; the refusal test uses this
        // for its no-connection case.
        if (torque != null)
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName("org.prowl.torque", "org.prowl.torque.remote.TorqueService"), torque);
        controller = Robolectric.buildActivity(ScanActivity.class);
        ScanActivity activity = controller.setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.module)).setSelection(module);
        ((EditText) dialog.findViewById(R.id.model)).setText(model);
        // The positive button starts the scan; with an empty model it shows a toast instead.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Idles the main looper until the condition holds, for at most the given time; true when it held. */
    private static boolean waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // Each round idles the looper first so posted text updates land, checks the condition,
        // then sleeps 20 ms, until the deadline passes.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
        }
        // Returns false on timeout, so each caller decides whether that is a failure.
        return false;
    }

    /** Waits until the scan screen shows text starting with the given one, for at most a minute. */
    private String waitForStatus(ScanActivity activity, String start) throws InterruptedException {
        TextView status = activity.findViewById(R.id.scanDump);
        // Uses a prefix match, because some statuses carry details after the fixed text, such as
        // the lock code in brackets.
        if (waitUntil(() -> status.getText().toString().startsWith(start), 60000))
            return status.getText().toString();
        throw new AssertionError("still [" + status.getText() + "], waited for [" + start + "]");
    }

    private String mailedReport(ScanActivity activity) throws InterruptedException {
        waitForStatus(activity, "Scan Completed!");
        // The report goes out as the next started activity, and its body is the EXTRA_TEXT.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:scanreports@mail.example", mail.getDataString());
        return mail.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void scanRecordsThePidsThatAnsweredAndMailsTheReport() throws InterruptedException {
        TorqueStandIn torque = new TorqueStandIn(Map.of("21FF", "12 34", "221101", "56"));
        String report = mailedReport(scan(torque, "Juke 2015", 1));

        assertTrue(report.startsWith("MODEL: Juke 2015\n"));
        assertTrue(report.contains("LCK/ Successfully acquired adapter lock from Torque!"));
        assertTrue(report.contains("DET/ Scanner Protocol Set [CAN-11(E1)]!"));
        assertTrue(report.contains("SCN/ Got Response [7E90461FF1234] for PID [21ff]!"));
        assertTrue(report.contains("SCN/ Got Response [7E90462110156] for PID [221101]!"));
        assertTrue(report.contains("Scanning the [ECU-1] for extended sensors!"));
        assertTrue(report.contains("\n21ff,"));
        assertTrue(report.contains(">7E90461FF1234\n"));
        assertTrue(report.contains(">7E90462110156\n"));
        assertTrue(report.contains("ULK/ Successfully returned the adapter control to Torque!"));
        // The model typed into the dialog is stored under scan_model.
        assertEquals("Juke 2015", PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication()).getString("scan_model", ""));
    }

    @Test
    public void theProtocolThatAtdpnNamesChoosesTheRequestHeaders() throws InterruptedException {
        TorqueStandIn torque = new TorqueStandIn(Map.of("2101", "AB"));
        // With A7, ATDPN answers "A7" and ATDP answers "AUTO, " plus protocol name 7, "ISO 15765-4
        // (CAN 29/500)".
        torque.protocol = "A7";
        String report = mailedReport(scan(torque, "Juke 2015", 2));

        assertTrue(report.contains("DET/ ELM327 Configured to [AUTO,ISO15765-4(CAN29/500)]!"));
        assertTrue(report.contains("DET/ Scanner Protocol Set [CAN-29(63)]!"));
        // A six-character header swaps its last two bytes in the reply, so DAF163 answers a
        // request sent under DA63F1; 03 counts the bytes 61 01 AB.
        assertTrue(report.contains("SCN/ Got Response [DAF163036101AB] for PID [2101]!"));
    }

    @Test
    public void anEcuWithNoExtendedPidsGivesAReportSayingSo() throws InterruptedException {
        // With an empty table, 0100 still answers from 7E8, so the ECU is found, but every service
        // 21 or 22 request gets a 7F..31 refusal.
        String report = mailedReport(scan(new TorqueStandIn(Map.of()), "Juke 2015", 0));

        assertTrue(report.contains("NO EXTENDED PIDS FOUND!!"));
        assertFalse(report.contains("Got Response"));
    }

    @Test
    public void torqueRefusalsEndTheScanWithTheirMessage() throws InterruptedException {
        waitForStatus(scan(null, "Juke", 0), "The scanner needs a valid OBD connection");

        TorqueStandIn noFullAccess = new TorqueStandIn(Map.of());
        noFullAccess.fullAccess = false;
        waitForStatus(scan(noFullAccess, "Juke", 0), "The scanner needs [Full Access]");

        TorqueStandIn lockRefused = new TorqueStandIn(Map.of());
        // Any non-zero lock result counts as a refusal, and its code appears in brackets in the
        // status.
        lockRefused.lockResult = 3;
        assertTrue(waitForStatus(scan(lockRefused, "Juke", 0), "Failed to acquire an exclusive lock")
                .contains("[3]"));

        TorqueStandIn notReleased = new TorqueStandIn(Map.of("2101", "01"));
        notReleased.released = false;
        ScanActivity activity = scan(notReleased, "Juke", 0);
        waitForStatus(activity, "Could not release the exclusive lock.");
        // When the lock stays held, the scan sends no report.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingTheScreenStopsARunningScan() throws InterruptedException {
        TorqueStandIn torque = new TorqueStandIn(Map.of());
        // These settings hold the scan at its connection status while the screen is still open.
        torque.connected = false;
        torque.lockResult = 1;
        ScanActivity activity = scan(torque, "Juke", 0);
        waitForStatus(activity, "Attempting connection with [ECU-0]");

        // The ECU comes online only after the screen is destroyed. Had the scan kept running, it
        // could have moved past this status during these sleeps, so an unchanged status shows it
        // stopped.
        controller.pause().stop().destroy();
        Thread.sleep(300);
        torque.connected = true;
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Attempting connection with [ECU-0]", ((TextView) activity.findViewById(R.id.scanDump)).getText().toString());

        // No ECU answers 0100, so detection retries until the screen is left; then the adapter goes back.
        AtomicBoolean returned = new AtomicBoolean();
        // Answers 0100 with NO DATA so no ECU is detected, and records any release of the adapter
        // lock.
        TorqueStandIn silentEcu = new TorqueStandIn(Map.of()) {
            @Override
            public String[] sendCommandGetResponse(String header, String command) {
                return command.equals("0100") ? new String[]{"NO DATA"} : super.sendCommandGetResponse(header, command);
            }

            @Override
            public boolean releaseExclusiveLock(String owner, boolean release) {
                returned.set(true);
                return super.releaseExclusiveLock(owner, release);
            }
        };
        waitForStatus(scan(silentEcu, "Juke", 0), "Attempting connection with [ECU-0]");
        controller.pause().stop().destroy();
        // The release can come after destroy returns, hence the wait of up to five seconds.
        assertTrue(waitUntil(returned::get, 5000));
    }

    @Test
    public void withNoMailAppTheScreenSaysTheReportCouldNotBeSent() throws InterruptedException {
        // With this on, Robolectric refuses to start an activity that no installed app resolves,
        // so the mailto intent cannot start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ScanActivity activity = scan(new TorqueStandIn(Map.of()), "Juke", 0);
        waitForStatus(activity, "Scan Completed!");
        // The toast can appear after the completed status, hence the wait.
        assertTrue(waitUntil(() -> ShadowToast.getLatestToast() != null, 5000));
        assertEquals(activity.getString(R.string.scan_unabletosend), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyModelAsksForTheCarAndScansNothing() {
        ScanActivity activity = scan(new TorqueStandIn(Map.of()), "", 0);

        assertEquals(activity.getString(R.string.scan_entercardata), ShadowToast.getTextOfLatestToast());
        // An empty list of bound connections shows that no scan ever contacted Torque.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelClosesTheScreen() {
        ScanActivity activity = Robolectric.setupActivity(ScanActivity.class);
        // Presses the negative button of the opening dialog, with no model entered.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }
}
