/*
 * Carries two string queries from a screen to the journey sync service over a binder. The stub's
 * onTransact answers each by calling the service's implementation and writing the string back, and
 * the proxy writes the interface token, transacts and reads the single string reply. Both sides
 * must keep the same descriptor and transaction codes.
 */
package app.traverous.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What the journey sync service tells a bound screen about the running sync, written by hand in
 * the shape aidl generates: the sync adapter's binder extends JourneySyncServiceStub, and a client
 * turns the IBinder it gets back into this interface with JourneySyncServiceStub.asInterface.
 */
public interface JourneySyncStatus extends IInterface {

    /** The Parse object id of the journey being synced, or null when none is. */
    String getCurrentJourney() throws RemoteException;

    /**
     * The parcel carries null as well as text, so a null status written by the service reaches the
     * caller as null.
     */
    String getSyncStatus() throws RemoteException;

    abstract class JourneySyncServiceStub extends Binder implements JourneySyncStatus {

        private static final String DESCRIPTOR = "app.traverous.remote.JourneySyncStatus";

        /**
         * Consecutive codes from FIRST_CALL_TRANSACTION; the proxy and onTransact must agree on
         * them.
         */
        static final int TRANSACTION_getCurrentJourney = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getSyncStatus = IBinder.FIRST_CALL_TRANSACTION + 1;

        public JourneySyncServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local stub when the binder lives in this process, a proxy otherwise, null for null.
         */
        public static JourneySyncStatus asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof JourneySyncStatus) {
                return (JourneySyncStatus) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token is checked inside each call case, so INTERFACE_TRANSACTION and unknown
            // codes are handled without one.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getCurrentJourney:
                    data.enforceInterface(DESCRIPTOR);
                    String journey = getCurrentJourney();
                    // Header first: the proxy's readException expects it before the string.
                    reply.writeNoException();
                    reply.writeString(journey);
                    return true;
                case TRANSACTION_getSyncStatus:
                    data.enforceInterface(DESCRIPTOR);
                    String status = getSyncStatus();
                    reply.writeNoException();
                    reply.writeString(status);
                    return true;
                default:
                    // Unknown codes go to Binder, which handles its own system transactions and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements JourneySyncStatus {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Both methods take no arguments and return one string, so one helper serves them;
             * finally recycles both parcels, as the string is already read out before returning.
             */
            private String callForString(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    // Throws the exception reported by the service before any string is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCurrentJourney() throws RemoteException {
                return callForString(TRANSACTION_getCurrentJourney);
            }

            @Override
            public String getSyncStatus() throws RemoteException {
                return callForString(TRANSACTION_getSyncStatus);
            }
        }
    }
}
