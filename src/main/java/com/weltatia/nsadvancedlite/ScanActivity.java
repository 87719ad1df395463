/*
 * Lets the user pick a module and a car model, binds to the Torque service, then on a Timer thread
 * locks the adapter, configures it, probes ProfileFactory PID ranges for extended PIDs, samples
 * each hit with standard reference readings, releases the lock and mails the log. The worker never
 * touches views; every UI change is posted through handler, which is created on the main thread.
 * The volatile scanning flag, set after scheduling and cleared in onDestroy, is the worker loops'
 * stop signal.
 */
package com.weltatia.nsadvancedlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.prowl.torque.remote.ITorqueService;

import java.util.Timer;
import java.util.TimerTask;

public class ScanActivity extends Activity {

    /**
     * Set and cleared by serviceConnection on the main thread and read from the Timer thread in
     * runScan. Null means the service is not bound yet or its process died.
     */
    private ITorqueService torqueService;
    private TextView dumpText;
    private TextView finalText;
    private ProgressBar progressBar;
    /**
     * Created in onCreate on the main thread, so every Runnable posted from runScan or sendReport
     * runs there and may touch views.
     */
    private Handler handler;
    /**
     * Holds the module spinner position; runScan masks it to 0..7 to index the module columns of
     * the ProfileFactory tables.
     */
    private int selectedModule;
    /**
     * Created each time the dialog is confirmed, to run runScan once, off the main thread;
     * onDestroy cancels it.
     */
    private Timer timer;
    /**
     * Set true right after the scan is scheduled and read by the loops in runScan as their stop
     * signal; it is volatile, so the worker sees a change made on the main thread.
     */
    private volatile boolean scanning;

    /**
     * Bound from the dialog's confirm button. The callback arrives asynchronously, so runScan
     * checks torqueService for null in case it has not fired yet.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  We are communicating with our
            // service through an IDL interface, so get a client-side
            // representation of that from the raw service object.
            torqueService = ITorqueService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            torqueService = null;
        }
    };

    /**
     * Concatenates the lines of one reply that pass isValidResponse, with spaces removed; a null
     * or empty array yields "". For example {"41 00 BE", "SEARCHING..."} gives "4100BE".
     */
    private String joinValidResponses(String[] response){
        String finalData = "";

        if ((response != null) && (response.length > 0)){
            StringBuilder responseCodeBuilder = new StringBuilder();
            for (int i = 0; i < response.length;i++){
                if (isValidResponse(response[i]))
                    responseCodeBuilder.append(response[i].replace(" ",""));
            }
            finalData = responseCodeBuilder.toString();
        }

        return finalData;

    }

    /**
     * Rejects a reply line that contains any of the listed status fragments or that is blank after
     * trimming.
     */
    private boolean isValidResponse(String response){
        return ((!response.contains("?")) &&
                (!response.contains("BUS")) &&
                (!response.contains("PPED")) &&
                (!response.contains("ERR")) &&
                (!response.contains("SEARCHING")) &&
                (!response.trim().equals("")));
    }

    /**
     * Runs the same tests as isValidResponse and also rejects any text containing "NO". It decides
     * whether a discovery reply counts as a found PID, so a reply like "NO DATA" can be logged as
     * a group's first response but is never counted.
     */
    private boolean isUsableResponse(String response){
        return ((!response.contains("NO")) &&
                (!response.contains("?")) &&
                (!response.contains("BUS")) &&
                (!response.contains("PPED")) &&
                (!response.contains("ERR")) &&
                (!response.contains("SEARCHING")) &&
                (!response.trim().equals("")));
    }

    /**
     * Returns a copy with spaces removed from every line, or null for a null or empty array; the
     * sampling loop checks for null before reading the lines.
     */
    private String[] stripSpaces(String[] strings){

        if (strings != null && (strings.length > 0)){
            String[] finalStrings = new String[strings.length];

            for (int i = 0; i < strings.length; i++){
                finalStrings[i] = strings[i].replace(" ","");
            }

            return finalStrings;
        }
        return null;
    }

    /**
     * The module value is masked with "& 7", so any int maps to 0..7; 9, for example, becomes
     * ECU-1. protocolRow stays 0 unless protocol detection below succeeds.
     */
    private void runScan(int module, final String cardata){
        //Extract the Module and set the default Protocol Array

        int protocolRow = 0;
        // Used only in status text and the dump; the table lookups index by module & 7 directly.
        String moduleName = "";

        switch  (module & 7){

            case 0:{
                moduleName = "ECU-0";
                break;
            }
            case 1:{
                moduleName = "ECU-1";
                break;
            }
            case 2:{
                moduleName = "ECU-2";
                break;
            }
            case 3:{
                moduleName = "ECU-3";
                break;
            }
            case 4:{
                moduleName = "ECU-4";
                break;
            }
            case 5:{
                moduleName = "ECU-5";
                break;
            }
            case 6:{
                moduleName = "ECU-6";
                break;
            }
            case 7: {
                moduleName = "ECU-7";
                break;
            }
        }

        //Connect to Torque
        try {

            // Every early return before the lock request leaves the adapter with the Torque
            // service and shows the reason in dumpText.
            if (torqueService != null) {

                // Full access from Torque is required for the scan
                if (torqueService.hasFullPermissions()){

                    final String statusConnect = "Attempting connection with [" + moduleName + "]";
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dumpText.setText(statusConnect);
                        }
                    });

                    // Wait until Torque is connected to the ECU, give up when the scan is stopped
                    while (!torqueService.isConnectedToEcu()){

                        if (!scanning)
                            return;

                        try{
                            // Polls every 100 ms. An interrupt is only logged, so polling goes on
                            // until the ECU link is up or scanning is cleared.
                            Thread.sleep(100);
                        }catch (InterruptedException e){
                            Log.w("Advanced LT NISSAN", "Unable to Call Torque Interface!! [" + e.getMessage() + "]");
                        }
                    }
                }
                else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dumpText.setText("The scanner needs [Full Access] from Torque in order to perform the ECU/TCM scan.\r\nPlease go to Torque Settings and enable full access before scanning.");
                        }
                    });
                    return;
                }
            }
            else{
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dumpText.setText("The scanner needs a valid OBD connection from Torque in order to perform the scan.\r\nPlease make sure the car engine is running and Torque is connected to the ECU/TCM.");
                    }
                });
                return;
            }
        }
        catch (RemoteException e){
            // A RemoteException here ends the scan before the lock is asked for.
            Log.w("Advanced LT NISSAN", "Unable to Call Torque Interface!! [" + e.getMessage() + "]");
            return;
        }

        StringBuilder dumpData;

        try{
            // Reserves 2,097,152 characters (2 × 1024 × 1024) up front. Any exception here ends
            // the scan before a lock is requested.
            dumpData = new StringBuilder(2097152);
        }
        catch (Exception e){
            return;
        }

        // The model text is the one read from the dialog field when the timer fired.
        dumpData.append("MODEL: " + cardata + "\n");
        dumpData.append("\n");
        dumpData.append("--------------------------------------------------------------\n");

        // Set Full Lock on the ELM327
        try{
            // A return value of 0 is taken as success. Any other value is shown in the failure
            // message, and the scan ends without sending the adapter any command.
            int retValue = torqueService.requestExclusiveLock("Advanced LT NISSAN");
            if (retValue == 0){
                dumpData.append("LCK/ Successfully acquired adapter lock from Torque!\n");
            }
            else {
                final String tempStatus = "Failed to acquire an exclusive lock from Torque.\r\n[" + retValue + "]\r\n\r\nPlease make sure the car engine is running and Torque is connected to the ECU.";
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dumpText.setText(tempStatus);
                    }
                });
                return;
            }
        }
        catch (Exception e){
            // A thrown exception ends the scan too, as no lock was confirmed.
            Log.w("Advanced LT NISSAN", "Unable to Call Torque Interface!! [" + e.getMessage() + "]");
            return;
        }

        //Configure the ELM327
        String header = "";

        // From here until the release step the method has no return, so every way out of the loops
        // below, including a stop through scanning, still reaches releaseExclusiveLock.
        handler.post(new Runnable() {
            @Override
            public void run() {
                finalText.setText("Press [BACK] to cancel.");
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        try{
            boolean autoDetectOK = false;

            // Retries the reset and the whole configuration sequence until the reply to 0100
            // carries a 7E or F1 header, or until the scan is stopped.
            while (!autoDetectOK && scanning){

                // The six setup commands go out with an empty header and their replies are
                // discarded; only the joined 0100 reply decides whether detection succeeded.
                torqueService.sendCommandGetResponse("", "ATZ");
                torqueService.sendCommandGetResponse("", "ATH1");
                torqueService.sendCommandGetResponse("", "ATS0");
                torqueService.sendCommandGetResponse("", "ATSP"+ "0");
                torqueService.sendCommandGetResponse("", "ATL0");
                torqueService.sendCommandGetResponse("", "ATE0");

                // The valid reply lines are joined into one string, so the 7E or F1 test can match
                // anywhere in any of them.
                header = joinValidResponses(torqueService.sendCommandGetResponse("", "0100"));

                if (!header.equals("")){
                    if (header.contains("7E") || header.contains("F1")){
                        autoDetectOK = true;
                        dumpData.append("DET/ Got ECU Header [" + header + "]!\n");

                        // header is reused here for the ATDP text, which only goes into the dump.
                        header = joinValidResponses(torqueService.sendCommandGetResponse("", "ATDP"));
                        if (!header.equals(""))
                            dumpData.append("DET/ ELM327 Configured to [" + header + "]!\n");

                        //Retrieve the Protocol Type
                        String protocolID = joinValidResponses(torqueService.sendCommandGetResponse("", "ATDPN"));
                        // An empty ATDPN reply leaves header "" and protocolRow 0, but
                        // autoDetectOK is already true, so the retry loop still ends.
                        if (!protocolID.equals("")){

                            int protocol = -1;

                            try{
                                // Every "A" is removed before parsing, so "A6" becomes 6. Text
                                // that still fails to parse leaves protocol at -1.
                                protocol = Integer.parseInt(protocolID.replace("A",""));
                            }
                            catch (Exception e){
                                Log.w("Advanced LT NISSAN", "Unable to Convert the Protocol Type!! [" + e.getMessage() + "]");
                            }

                            // The number picks the row used by every table lookup from here on:
                            // 0..3 give row 0, 4 and 5 row 1, 6 and 8 row 2, and 7, 9 or anything
                            // else, including -1, row 3. For example, "A6" gives protocol 6 and
                            // row 2.
                            switch (protocol){
                                case 0:
                                case 1:
                                case 2:
                                case 3:{
                                    protocolRow = 0;
                                    header = ProfileFactory.protocolNames[0][module & 7];
                                    break;
                                }

                                case 4:
                                case 5:{
                                    protocolRow = 1;
                                    header = ProfileFactory.protocolNames[1][module & 7];
                                    break;
                                }

                                case 6:
                                case 8:{
                                    protocolRow = 2;
                                    header = ProfileFactory.protocolNames[2][module & 7];
                                    break;
                                }

                                case 7:
                                case 9:{
                                    protocolRow = 3;
                                    header = ProfileFactory.protocolNames[3][module & 7];
                                    break;
                                }

                                default:{
                                    protocolRow = 3;
                                    header = ProfileFactory.protocolNames[3][module & 7];
                                    break;
                                }
                            }
                        }
                        else
                            header = "";
                    }
                }
            }
        }
        catch (RemoteException e){
            Log.w("Advanced LT NISSAN", "Unable to Call Torque Interface!! [" + e.getMessage() + "]");
            header = "";
        }

        // header now holds the protocolNames entry after a detection, "" after a RemoteException
        // or an empty ATDPN reply, or the last unmatched 0100 reply if the scan was stopped first.
        // It is only logged.
        dumpData.append("DET/ Scanner Protocol Set [" + header + "]!\n");

        // Hits are stored as full request strings, service mode plus hex PID, in discovery order;
        // pidCount counts the filled slots.
        String[] extPids = new String[1024];
        int pidCount = 0;

        //Scan for the PIDs @ 10C0
        for (int i = 0; i < ProfileFactory.pidStarts.length; i++){

            if (!scanning)
                break;

            dumpData.append("SCN/ Starting Group [" + i + "]!\n");

            // The request header depends on both the protocol row and the chosen module, and stays
            // the same for every PID in the group.
            header = ProfileFactory.requestIds[protocolRow][module & 7];

            try{
                // Sent once at the start of each group. Its reply is ignored, and a
                // RemoteException is only logged, so the group is still probed.
                torqueService.sendCommandGetResponse(header, "10C0");
            }
            catch (RemoteException e){
                Log.w("Advanced LT NISSAN", "Unable to Call Torque Interface!! [" + e.getMessage() + "]");
            }

            // Only the first non-empty reply of each group is logged with its header and PID,
            // which gives one sample reply per group in the dump.
            boolean firstResponse = true;

            // The bounds for group i come from the tables; both ends are inclusive.
            for (int g = ProfileFactory.pidStarts[i]; g <= ProfileFactory.pidEnds[i]; g++){

                if (!scanning)
                    break;

                //Get the Current Service Mode and PID
                String currentService = ProfileFactory.serviceModes[protocolRow][i];
                // A "22" mode takes the offset g at hex width 4 and every other mode at width 2,
                // appended to the group's service mode.
                String currentPidString;

                //Ensure the right number of bytes read
                if (currentService.equals("22"))
                    currentPidString = currentService + ProfileFactory.toHexPadded(g, 4);
                else
                    currentPidString = currentService + ProfileFactory.toHexPadded(g, 2);

                //Set the PID in the Array
                extPids[pidCount] = "";

                //Call Torque
                try{
                    // Replies that join to "" (no lines, or only status lines) skip the log, the
                    // hit test and the status update.
                    String responsePid = joinValidResponses(torqueService.sendCommandGetResponse(header, currentPidString));

                    if (!responsePid.equals("")){
                        if (firstResponse){
                            firstResponse = false;
                            String responseHeader = header;
                            if (responseHeader.equals(""))
                                responseHeader = "DEFAULT";
                            dumpData.append("SCN/ First Response [" + responsePid + "] for Header [" + responseHeader + "] and Range [" + currentPidString + "]!\n");
                        }

                        // A hit must lack the group's responseIds entry and pass isUsableResponse.
                        // The hit goes into extPids[pidCount] and pidCount advances; otherwise the
                        // "" written above stays and is overwritten by the next PID.
                        if ((!responsePid.contains(ProfileFactory.responseIds[protocolRow][i])) && (isUsableResponse(responsePid))){
                            dumpData.append("SCN/ Got Response [" + responsePid + "] for PID [" + currentPidString + "]!\n");
                            extPids[pidCount] = currentPidString;
                            pidCount++;
                        }

                        // The status shows the group 1-based and the offset always at width 4 in
                        // upper case, even for 2-digit modes.
                        final String scanStatus = "Searching for ExtPIDs on [" + moduleName + "]\r\n\r\nGroup: " + (i + 1) + " of " + ProfileFactory.pidStarts.length +
                                "\r\nOffset: " + ProfileFactory.toHexPadded(g, 4).toUpperCase() + "\r\nTotal PIDs: " + pidCount;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dumpText.setText(scanStatus);
                            }
                        });
                    }
                }
                catch (RemoteException e){
                    Log.w("Advanced LT NISSAN", "Unable to Call Torque Interface!! [" + e.getMessage() + "]");
                    // On a RemoteException this PID is skipped and the loop moves straight to the
                    // next offset, past the sleep.
                    continue;
                }

                try{
                    Thread.sleep(0);
                }
                catch (InterruptedException e){
                    Log.w("Advanced LT NISSAN", "Unable to Call Torque Interface!! [" + e.getMessage() + "]");
                }
            }
        }

        dumpData.append("\n");
        dumpData.append("\n");
        dumpData.append("--------------------------------------------------------------\n");

        // With no hits the sampling phase is skipped, but the lock is still released and the
        // report is still sent.
        if (pidCount == 0){
            dumpData.append("NO EXTENDED PIDS FOUND!!\n");

            handler.post(new Runnable() {
                @Override
                public void run() {
                    dumpText.setText("Scan completed! No extended PIDs were found!\r\nPress [BACK] to return.");
                    finalText.setText("");
                }
            });


        }
        else{

            //Record samples until the scan is stopped or 500 samples are taken
            dumpData.append("Scanning the [" + moduleName + "] for extended sensors!\n");
            // Each data row holds the PID, the time in whole seconds since the Unix epoch, one
            // ">"-prefixed field per reference reply line, then the extended PID's reply lines.
            // The field count follows the number of reply lines, not this header.
            dumpData.append("SID,TIME,FSTS,LOAD,TEMP,LTFT1,LTFT2,RPM,SPD,THR,PID\n");

            int sampleCount = 0;

            // The count is checked only once per full pass and rises once per PID read, so it can
            // go past 500 by up to pidCount-1. The "<=" also allows a 501st start.
            while (scanning && (sampleCount <= 500)){

                // One pass reads every found PID once, at nine service calls per PID: eight
                // reference PIDs plus the extended one.
                for (int i = 0; i < pidCount; i++){

                    //Build the Data Structure
                    if (!scanning)
                        break;

                    try{
                        StringBuilder dataString = new StringBuilder();

                        dataString.append(extPids[i] + ",");
                        dataString.append(System.currentTimeMillis() / 1000 + ",");

                        //Read the standard reference PIDs
                        String[] referencePids = {"0103", "0104", "0105", "0107", "0109", "010C", "010D", "0111"};

                        // Reference PIDs always use the first ecuAddresses column of the protocol
                        // row, whatever module was chosen.
                        for (int g = 0; g < referencePids.length; g++){
                            header = ProfileFactory.ecuAddresses[protocolRow][0];
                            String[] responses = stripSpaces(torqueService.sendCommandGetResponse(header, referencePids[g]));

                            if (responses != null){
                                for (int z = 0; z < responses.length; z ++){
                                    // Reply lines containing F118, F119 or 7E9 are left out of the
                                    // row.
                                    if ((!responses[z].contains("F118")) && (!responses[z].contains("F119") && (!responses[z].contains("7E9"))))
                                        dataString.append(">" + responses[z] + ",");
                                }
                            }
                        }

                        //Read the Extended PID
                        boolean populated = false;
                        // The header switches back to the module's request header for the extended
                        // PID itself.
                        header = ProfileFactory.requestIds[protocolRow][module & 7];
                        String[] responses = stripSpaces(torqueService.sendCommandGetResponse(header, extPids[i]));

                        if (responses != null){
                            for (int z = 0; z < responses.length; z ++){
                                dataString.append(">" + responses[z]);
                                populated = true;
                            }
                        }

                        // sampleCount is shown before it is incremented, so the first read reports
                        // 0 of 500.
                        final String scanStatus = "Recording ExtPIDs from the ECU\r\nSamples: " + sampleCount + " of 500";

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dumpText.setText(scanStatus);
                            }
                        });

                        // A row is written only if the extended PID gave at least one line, yet
                        // sampleCount rises either way, so it counts reads rather than rows in the
                        // dump.
                        if (populated)
                            dumpData.append(dataString.toString() + "\n");

                        sampleCount++;
                    }
                    catch (RemoteException e){
                        // A RemoteException drops this PID's row for the pass and does not count
                        // it as a sample.
                        Log.w("Advanced LT NISSAN", "Unable to Call Torque Interface!! [" + e.getMessage() + "]");
                    }

                    try{
                        Thread.sleep(0);
                    }
                    catch (InterruptedException e){
                        Log.w("Advanced LT NISSAN", "Unable to Call Torque Interface!! [" + e.getMessage() + "]");
                    }
                }
            }
        }

        //Return the ELM327 back to Torque
        try{
            boolean released = torqueService.releaseExclusiveLock("Advanced LT NISSAN", true);

            // When the release reports false, the user is told to restart Torque and the method
            // returns, so no report is sent.
            if (!released)
            {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dumpText.setText("Could not release the exclusive lock.\r\nPlease restart Torque!");
                    }
                });
                return;
            }
            else
            {
                dumpData.append("\n\n");
                dumpData.append("ULK/ Successfully returned the adapter control to Torque!\n");
            }
        }
        catch (Exception e){
            // An exception during release is only logged; the completion message is still shown
            // and the report still sent.
            Log.w("Advanced LT NISSAN", "Unable to Call Torque Interface!! [" + e.getMessage() + "]");
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                dumpText.setText("Scan Completed!\r\nPress [BACK] to return.");
                finalText.setText("");
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        // Still on the Timer thread; the whole dump becomes the mail body.
        sendReport(dumpData);
    }

    /**
     * Opens a mail composer with a fixed subject, the dump as body and a mailto address. Failure
     * to start one, for example when no app handles the intent, is reported with a toast.
     */
    private void sendReport(StringBuilder dataDump){
        // Run the Mail App
        try{
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[SCAN] - Advanced LT NISSAN");
            emailIntent.putExtra(Intent.EXTRA_TEXT, dataDump.toString());

            emailIntent.setData(Uri.parse("mailto:" + "scanreports@mail.example"));

            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(emailIntent);
        }
        catch (Exception e){
            // Runs on the Timer thread, which has no Looper, so the toast goes through handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ScanActivity.this, R.string.scan_unabletosend, Toast.LENGTH_LONG).show();
                }
            });
            Log.w("Advanced LT NISSAN", "Unable to Trigger Mail Intent!! [" + e.getMessage() + "]");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        LayoutInflater inflater = LayoutInflater.from(this);
        final View mainView = inflater.inflate(R.layout.main, null);
        setContentView(mainView);
        dumpText = findViewById(R.id.scanDump);
        finalText = findViewById(R.id.scanFinal);
        progressBar = findViewById(R.id.scanBar);
        // The bar stays hidden until runScan starts configuring the adapter and is hidden again on
        // completion.
        progressBar.setVisibility(View.INVISIBLE);
        handler = new Handler();
        scanning = false;
        selectedModule = 0;

        // The module spinner and model field come from a dialog layout. The model field is
        // prefilled from the "scan_model" preference saved at the last successful bind.
        final View ecuView = inflater.inflate(R.layout.ecuscan, (ViewGroup) getCurrentFocus());

        AlertDialog.Builder ecuDialog = new AlertDialog.Builder(this);
        ecuDialog.setTitle(R.string.scan_selec_des);
        ecuDialog.setView(ecuView);

        final SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);

        final String savedCarData = prefs.getString("scan_model", "");
        ((EditText)ecuView.findViewById(R.id.model)).setText(savedCarData);

        // Reads the module position and requires a non-empty model. An empty model shows a toast
        // and closes the dialog without binding.
        ecuDialog.setPositiveButton(R.string.scan_selec_cnf, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Spinner moduleSpinner = ecuView.findViewById(R.id.module);
                selectedModule = moduleSpinner.getSelectedItemPosition();
                final EditText model = ecuView.findViewById(R.id.model);

                if (model.getText() != null){
                    if (model.getText().toString().equals("")){
                        Toast.makeText(ScanActivity.this, R.string.scan_entercardata, Toast.LENGTH_LONG).show();
                        dialog.cancel();
                        return;
                    }
                }
                // Call Torque
                Intent torqueIntent = new Intent();
                torqueIntent.setClassName("org.prowl.torque", "org.prowl.torque.remote.TorqueService");
                // With flags 0 the bind does not create the service. When bindService returns
                // false, nothing is saved or scheduled and scanning stays false.
                if (bindService(torqueIntent, serviceConnection, 0))
                {
                    // The model is saved only after a successful bind, and the task rereads it
                    // from the field when it runs.
                    prefs.edit().putString("scan_model",model.getText().toString()).commit();
                    timer = new Timer();
                    // runScan runs once, 1000 ms later, on the Timer's own thread. This leaves
                    // onServiceConnected that long to set torqueService, and scanning, set just
                    // below, is already true when runScan first reads it.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runScan(selectedModule, model.getText().toString());
                        }
                    }, 1000);
                    scanning = true;
                }
            }
        } );

        ecuDialog.setNegativeButton(R.string.scan_selec_can, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ScanActivity.this.finish();
            }
        });

        ecuDialog.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try{
            // Cancelling the timer stops a scan that has not started yet. Clearing scanning makes
            // a running runScan leave its wait, detection and sampling loops.
            timer.cancel();
            unbindService(serviceConnection);
            scanning = false;
        }
        catch (Exception e){
            Log.w("Advanced LT NISSAN", "Unable to Stop Service!! [" + e.getMessage() + "]");
        }
    }
}
