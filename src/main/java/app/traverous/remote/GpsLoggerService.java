/*
 * Defines the GPS logger's remote contract and the binder plumbing that carries it between
 * processes. A service-side class extends GpsLoggerServiceStub and implements the methods, and
 * onTransact unpacks each incoming parcel and calls them. A client wraps its IBinder with
 * asInterface and calls the same methods on the Proxy, which writes the interface token and
 * arguments, transacts and reads the result back. Transaction codes and the order of arguments and
 * results in each parcel must match on both sides, so a change to one side must be mirrored in the
 * other.
 */
package app.traverous.remote;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The GPS logger's binder interface, written by hand in the shape aidl generates: GPSService
 * returns a GpsLoggerServiceStub from onBind, and a client turns the IBinder it gets back into this
 * interface with GpsLoggerServiceStub.asInterface (the stub itself in the same process, a proxy
 * that marshals the calls otherwise).
 */
public interface GpsLoggerService extends IInterface {

    /** Starts logging without a group: GPSService gets the arguments in startJourneyDetailed's order. */
    void startJourney(String journeyName, String journeyId, String journeyDescription) throws RemoteException;

    /**
     * Starts logging. A null journeyId starts a new track for the user; the id of a stored track
     * continues that track with a new segment (which resumes a paused recording).
     */
    void startJourneyDetailed(String journeyId, String journeyName, String journeyUserId, String groupId) throws RemoteException;

    /**
     * Carries no arguments and no result; the proxy still waits for the reply, so an exception
     * reported by the service reaches the caller.
     */
    void pauseLogging() throws RemoteException;

    /**
     * The journeyId travels as a string and the count comes back as a long.
     */
    long getPointCount(String journeyId) throws RemoteException;

    /**
     * Null crosses the binder as a 0 marker; otherwise a 1 marker is followed by the parceled
     * Location.
     */
    Location getLastLocation() throws RemoteException;

    float getSpeed() throws RemoteException;

    /**
     * Sends its single string argument, named journeyId, and returns nothing.
     */
    void setJourneyName(String journeyId) throws RemoteException;

    int getState() throws RemoteException;

    /**
     * Carried as an int, 1 for true and 0 for false.
     */
    boolean isRecording() throws RemoteException;

    long getElapsedTime() throws RemoteException;

    long getDistance() throws RemoteException;

    void stopLogging() throws RemoteException;

    /**
     * Service-side base: subclasses implement the GpsLoggerService methods and are handed out as
     * the IBinder, and this class routes incoming transactions to them.
     */
    abstract class GpsLoggerServiceStub extends Binder implements GpsLoggerService {

        /**
         * Identifies the interface in every call; the proxy writes it first and onTransact checks
         * it with enforceInterface, so both must use the same string.
         */
        private static final String DESCRIPTOR = "app.traverous.remote.GpsLoggerService";

        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION and onTransact's range check relies on
         * that, with startJourney lowest and stopLogging highest; a new method needs a new highest
         * code and a widened check.
         */
        static final int TRANSACTION_startJourney = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startJourneyDetailed = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_pauseLogging = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPointCount = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getLastLocation = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getSpeed = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setJourneyName = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isRecording = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getElapsedTime = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getDistance = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_stopLogging = IBinder.FIRST_CALL_TRANSACTION + 11;

        public GpsLoggerServiceStub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface returns it in the
            // same process and asInterface can skip the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local stub when the binder lives in this process, a proxy otherwise, null for null.
         */
        public static GpsLoggerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only for a binder created in this process and attached under the same
            // descriptor.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof GpsLoggerService) {
                return (GpsLoggerService) local;
            }
            // A binder from another process: every call will go through parcels.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The stub object is itself the binder.
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered before any token check, because the framework's descriptor query carries no
            // token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range go to Binder, which handles its own system
            // transactions and returns false for unknown ones.
            if (code < TRANSACTION_startJourney || code > TRANSACTION_stopLogging) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller did not write the matching token, before
            // any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_startJourney:
                    // Arguments are read in the order the proxy wrote them: journeyName,
                    // journeyId, journeyDescription.
                    startJourney(data.readString(), data.readString(), data.readString());
                    // Written before any result, because the proxy's readException reads this
                    // header first.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startJourneyDetailed:
                    startJourneyDetailed(data.readString(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pauseLogging:
                    pauseLogging();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getPointCount:
                    long pointCount = getPointCount(data.readString());
                    reply.writeNoException();
                    reply.writeLong(pointCount);
                    return true;
                case TRANSACTION_getLastLocation:
                    Location location = getLastLocation();
                    reply.writeNoException();
                    // A nullable Parcelable is sent as a 1 or 0 marker and then the object only
                    // when present; Proxy.getLastLocation reads the same marker.
                    if (location != null) {
                        reply.writeInt(1);
                        location.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getSpeed:
                    float speed = getSpeed();
                    reply.writeNoException();
                    reply.writeFloat(speed);
                    return true;
                case TRANSACTION_setJourneyName:
                    setJourneyName(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getState:
                    int state = getState();
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                case TRANSACTION_isRecording:
                    boolean recording = isRecording();
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false.
                    reply.writeInt(recording ? 1 : 0);
                    return true;
                case TRANSACTION_getElapsedTime:
                    long elapsedTime = getElapsedTime();
                    reply.writeNoException();
                    reply.writeLong(elapsedTime);
                    return true;
                case TRANSACTION_getDistance:
                    long distance = getDistance();
                    reply.writeNoException();
                    reply.writeLong(distance);
                    return true;
                // Only TRANSACTION_stopLogging reaches this default: codes outside the range
                // already went to super, and every other code in it has a case.
                default:
                    stopLogging();
                    reply.writeNoException();
                    return true;
            }
        }

        /**
         * Client side: each method writes its arguments in the order onTransact reads them and
         * reads the result in the order onTransact writes it.
         */
        private static class Proxy implements GpsLoggerService {
            /**
             * The remote binder; transact is called with flags 0, so each call blocks until the
             * service returns.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends one call; the reply parcel is returned positioned after the exception header. */
            private Parcel call(int code, String... args) throws RemoteException {
                // Parcels come from a pool; data is always recycled in finally, reply only on
                // failure, because on success the caller still has to read it.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must be written first, as enforceInterface checks it before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Null strings are allowed: writeString records null and readString on the
                    // other side returns null.
                    for (String arg : args) {
                        data.writeString(arg);
                    }
                    remote.transact(code, data, reply, 0);
                    // Rethrows an exception the service reported in the reply header, so a remote
                    // failure surfaces here rather than as a bad result.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the caller never gets the reply, so it is recycled here before
                    // rethrowing.
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void startJourney(String journeyName, String journeyId, String journeyDescription) throws RemoteException {
                // With no result to read, the reply is recycled right away; the call has still
                // waited for and checked the reply header.
                call(TRANSACTION_startJourney, journeyName, journeyId, journeyDescription).recycle();
            }

            @Override
            public void startJourneyDetailed(String journeyId, String journeyName, String journeyUserId, String groupId) throws RemoteException {
                call(TRANSACTION_startJourneyDetailed, journeyId, journeyName, journeyUserId, groupId).recycle();
            }

            @Override
            public void pauseLogging() throws RemoteException {
                call(TRANSACTION_pauseLogging).recycle();
            }

            @Override
            public long getPointCount(String journeyId) throws RemoteException {
                // The result is read before recycling, since a recycled parcel may already be
                // reused.
                Parcel reply = call(TRANSACTION_getPointCount, journeyId);
                long result = reply.readLong();
                reply.recycle();
                return result;
            }

            @Override
            public Location getLastLocation() throws RemoteException {
                Parcel reply = call(TRANSACTION_getLastLocation);
                // Reads the marker first; only a nonzero marker is followed by Location data.
                Location result = reply.readInt() != 0 ? Location.CREATOR.createFromParcel(reply) : null;
                reply.recycle();
                return result;
            }

            @Override
            public float getSpeed() throws RemoteException {
                Parcel reply = call(TRANSACTION_getSpeed);
                float result = reply.readFloat();
                reply.recycle();
                return result;
            }

            @Override
            public void setJourneyName(String journeyId) throws RemoteException {
                call(TRANSACTION_setJourneyName, journeyId).recycle();
            }

            @Override
            public int getState() throws RemoteException {
                Parcel reply = call(TRANSACTION_getState);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            public boolean isRecording() throws RemoteException {
                Parcel reply = call(TRANSACTION_isRecording);
                // Any nonzero int counts as true, matching the 1 or 0 the stub writes.
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public long getElapsedTime() throws RemoteException {
                Parcel reply = call(TRANSACTION_getElapsedTime);
                long result = reply.readLong();
                reply.recycle();
                return result;
            }

            @Override
            public long getDistance() throws RemoteException {
                Parcel reply = call(TRANSACTION_getDistance);
                long result = reply.readLong();
                reply.recycle();
                return result;
            }

            @Override
            public void stopLogging() throws RemoteException {
                call(TRANSACTION_stopLogging).recycle();
            }
        }
    }
}
