package org.prowl.torque.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for Torque's remote interface, which no registry serves: only the members this plug-in
 * calls, written from its callers. Stub serves a binder that lives in this process.
 */
public interface ITorqueService extends IInterface {

    String DESCRIPTOR = "org.prowl.torque.remote.ITorqueService";

    /** Hands Torque a model name and its parallel PID tables. */
    void setDataLog(String name, String[] moduleNames, String[] shortNames, String[] descriptions,
            String[] pidGroups, float[] minValues, float[] maxValues, String[] conversions,
            String[] ranges, String[] headers, String[] enableResponseHeaders) throws RemoteException;

    /** True when the user gave this plug-in full access. */
    boolean hasFullPermissions() throws RemoteException;

    /** True when Torque is connected to the ECU. */
    boolean isConnectedToEcu() throws RemoteException;

    /** Asks for the adapter lock for the named caller; 0 means granted. */
    int requestExclusiveLock(String owner) throws RemoteException;

    /** Sends a command under a header ("" keeps the current one) and returns the reply lines. */
    String[] sendCommandGetResponse(String header, String command) throws RemoteException;

    /** Releases the adapter lock of the named caller; true when done. */
    boolean releaseExclusiveLock(String owner, boolean release) throws RemoteException;

    abstract class Stub extends Binder implements ITorqueService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static ITorqueService asInterface(IBinder binder) {
            // A binder from another process gives null here, while AIDL-generated code wraps it in
            // a proxy.
            return binder == null ? null : (ITorqueService) binder.queryLocalInterface(DESCRIPTOR);
        }
    }
}
