/*
 * Defines a Binder remote interface for controlling a SIP service, together with the marshalling
 * for both ends of it. A client turns an IBinder into the interface with Stub.asInterface. In the
 * same process it gets the service object itself; otherwise it gets a Proxy, which writes the
 * interface token and arguments into a Parcel and calls transact with a transaction code. In the
 * service process, onTransact checks the token, reads the arguments in the same order, calls the
 * matching method on the Stub subclass and writes a reply. Proxy and onTransact must agree on each
 * code and on argument order, since a Parcel carries no field names.
 */
package app.sip.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import app.sip.control.SipServiceListener;

/**
 * Every method can throw RemoteException when called through the Proxy and the binder call fails,
 * for instance when the service process has died.
 */
public interface SipServiceInterface extends IInterface {

    public void setServerConfig(String user, String password, String opcode, String outboundHost, String sipHost) throws RemoteException;

    public void setMediaParams(String mediaMode, String ptime, int tcpPtime, int tcpSockInc, int tcpCount, boolean splitRecord, boolean isStun, boolean isVad, int udpCount, int udpSpCount) throws RemoteException;

    public void setIdentity(String opcodeServer, String opcode) throws RemoteException;

    public void connect() throws RemoteException;

    public void disconnect() throws RemoteException;

    public void cancelCall(String number) throws RemoteException;

    /**
     * Across processes the answer travels as an int, 1 for true and 0 for false.
     */
    public boolean isRegistered() throws RemoteException;

    public void setMute(boolean muteState) throws RemoteException;


    public void sendMessage(String balanceUrl) throws RemoteException;

    public void shutdown() throws RemoteException;


    /**
     * Subclassed by the service. The same subclass must also be a SipServiceListener, because
     * several onTransact cases cast this to that type and would throw ClassCastException
     * otherwise.
     */
    public static abstract class Stub extends android.os.Binder implements app.sip.ipc.SipServiceInterface {
        /**
         * Written first into every request and checked by enforceInterface on receipt; both ends
         * must use the same string, or each call is rejected with SecurityException.
         */
        private static final java.lang.String DESCRIPTOR = "com.marsdialer.ISipServiceInterface";
        /**
         * Transaction codes identify the method on the wire; the Proxy and the matching onTransact
         * case have to use the same value, and no two methods may share one.
         */
        static final int TRANSACTION_disconnect = 0x5;
        static final int TRANSACTION_sendMessage = 0x9;
        static final int TRANSACTION_cancelCall = 0x4;
        static final int TRANSACTION_connect = 0x1;
        static final int TRANSACTION_isRegistered = 0xb;
        static final int TRANSACTION_setMediaParams = 0xf;
        static final int TRANSACTION_setMute = 0x6;
        static final int TRANSACTION_setServerConfig = 0x2;
        static final int TRANSACTION_shutdown = 0xc;
        static final int TRANSACTION_setIdentity = 0xa;
        // The following codes are served only by the service implementation
        static final int TRANSACTION_clearNotifications = 0x3;
        static final int TRANSACTION_setSpeaker = 0x7;
        static final int TRANSACTION_stopServices = 0x8;
        static final int TRANSACTION_getState = 0xd;
        static final int TRANSACTION_toggleBluetoothSco = 0xe;

        /**
         * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface in
         * asInterface can return it directly to callers in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        private static class Proxy implements app.sip.ipc.SipServiceInterface
        {
            /**
             * The binder handed to asInterface; every call goes through its transact.
             */
            public android.os.IBinder remote;
            public Proxy(android.os.IBinder binder)
            {
                remote = binder;
            }
            public android.os.IBinder asBinder()
            {
                return remote;
            }
            public void connect() throws android.os.RemoteException
            {
                // id carries the request and od the reply; both come from the Parcel pool and go
                // back to it in the finally block, even when transact or readException throws.
                android.os.Parcel id = android.os.Parcel.obtain();
                android.os.Parcel od = android.os.Parcel.obtain();
                try {
                    id.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call, so the thread waits here until onTransact
                    // has written the reply.
                    remote.transact(Stub.TRANSACTION_connect, id, od, 0);
                    // Rethrows any exception the service wrote into the reply; after
                    // writeNoException it reads the marker and returns normally.
                    od.readException();
                } finally {
                    od.recycle();
                    id.recycle();
                }
            }
            @Override public void setServerConfig(java.lang.String user, java.lang.String password, java.lang.String opcode, java.lang.String outboundHost, java.lang.String sipHost) throws android.os.RemoteException
            {
                android.os.Parcel id = android.os.Parcel.obtain();
                android.os.Parcel od = android.os.Parcel.obtain();
                try {
                    id.writeInterfaceToken(DESCRIPTOR);
                    // Five strings go in parameter order; onTransact reads them back as _arg0 to
                    // _arg4 in the same order, so swapping two writes would swap the values the
                    // service receives.
                    id.writeString(user);
                    id.writeString(password);
                    id.writeString(opcode);
                    id.writeString(outboundHost);
                    id.writeString(sipHost);
                    remote.transact(Stub.TRANSACTION_setServerConfig, id, od, 0);
                    od.readException();
                } finally {
                    od.recycle();
                    id.recycle();
                }
            }

            /**
             * Wire order: two strings, three ints, three booleans as ints, then udpCount and
             * udpSpCount. onTransact reads the two trailing ints last, so this sequence must stay
             * aligned with it.
             */
            public void setMediaParams(String mediaMode, String ptime, int tcpPtime, int tcpSockInc, int tcpCount, boolean splitRecord, boolean isStun, boolean isVad, int udpCount, int udpSpCount) throws android.os.RemoteException
            {
                android.os.Parcel id = android.os.Parcel.obtain();
                android.os.Parcel od = android.os.Parcel.obtain();
                try {
                    id.writeInterfaceToken(DESCRIPTOR);
                    id.writeString(mediaMode);
                    id.writeString(ptime);
                    id.writeInt(tcpPtime);
                    id.writeInt(tcpSockInc);
                    id.writeInt(tcpCount);
                    // Booleans are sent as ints here, true as 1; the reader treats any nonzero int
                    // as true.
                    id.writeInt(splitRecord ? 1 : 0);
                    id.writeInt(isStun ? 1 : 0);
                    id.writeInt(isVad ? 1:0);
                    id.writeInt(udpCount);
                    id.writeInt(udpSpCount);
                    remote.transact(Stub.TRANSACTION_setMediaParams, id, od, 0);
                    od.readException();
                } finally {
                    od.recycle();
                    id.recycle();
                }
            }

            public void setMute(boolean mute) throws android.os.RemoteException
            {
                android.os.Parcel id = android.os.Parcel.obtain();
                android.os.Parcel od = android.os.Parcel.obtain();
                try {
                    id.writeInterfaceToken(DESCRIPTOR);
                    // Same 1/0 encoding as setMediaParams; onTransact decodes it with 0 !=
                    // readInt().
                    id.writeInt(mute ? 1 : 0);
                    remote.transact(Stub.TRANSACTION_setMute, id, od, 0);
                    od.readException();
                } finally {
                    od.recycle();
                    id.recycle();
                }
            }
            public void cancelCall(java.lang.String number) throws android.os.RemoteException
            {
                android.os.Parcel id = android.os.Parcel.obtain();
                android.os.Parcel od = android.os.Parcel.obtain();
                try {
                    id.writeInterfaceToken(DESCRIPTOR);
                    // A null number is written as a null string and arrives as null in cancelCall
                    // on the service side.
                    id.writeString(number);
                    remote.transact(Stub.TRANSACTION_cancelCall, id, od, 0);
                    od.readException();
                } finally {
                    od.recycle();
                    id.recycle();
                }
            }

            public void setIdentity(java.lang.String opcodeServer, java.lang.String opcode) throws android.os.RemoteException
            {
                android.os.Parcel id = android.os.Parcel.obtain();
                android.os.Parcel od = android.os.Parcel.obtain();
                try {
                    id.writeInterfaceToken(DESCRIPTOR);
                    // The order, opcodeServer then opcode, must match the two reads in the
                    // setIdentity case.
                    id.writeString(opcodeServer);
                    id.writeString(opcode);
                    remote.transact(Stub.TRANSACTION_setIdentity, id, od, 0);
                    od.readException();
                } finally {
                    od.recycle();
                    id.recycle();
                }
            }

            public void disconnect() throws android.os.RemoteException
            {
                android.os.Parcel id = android.os.Parcel.obtain();
                android.os.Parcel od = android.os.Parcel.obtain();
                try {
                    id.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_disconnect, id, od, 0);
                    od.readException();
                } finally {
                    od.recycle();
                    id.recycle();
                }
            }
            public boolean isRegistered() throws android.os.RemoteException
            {
                android.os.Parcel id = android.os.Parcel.obtain();
                android.os.Parcel od = android.os.Parcel.obtain();
                // Assigned only inside try; if transact or readException throws, the exception
                // leaves the method before result is read.
                boolean result;
                try {
                    id.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_isRegistered, id, od, 0);
                    od.readException();
                    // The reply's int follows the exception marker, so it can be read only after
                    // readException; for example, a reply of 1 gives true.
                    result = (0 != od.readInt());
                } finally {
                    od.recycle();
                    id.recycle();
                }
                return result;
            }

            public void shutdown() throws android.os.RemoteException
            {
                android.os.Parcel id = android.os.Parcel.obtain();
                android.os.Parcel od = android.os.Parcel.obtain();
                try {
                    id.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_shutdown, id, od, 0);
                    od.readException();
                } finally {
                    od.recycle();
                    id.recycle();
                }
            }

            /**
             * The single string is the whole payload; the service reads it as _arg0 before calling
             * sendMessage.
             */
            @Override public void sendMessage(java.lang.String balanceUrl) throws android.os.RemoteException
            {
                android.os.Parcel id = android.os.Parcel.obtain();
                android.os.Parcel od = android.os.Parcel.obtain();
                try {
                    id.writeInterfaceToken(DESCRIPTOR);
                    id.writeString(balanceUrl);
                    remote.transact(Stub.TRANSACTION_sendMessage, id, od, 0);
                    od.readException();
                } finally {
                    od.recycle();
                    id.recycle();
                }
            }

        }

        /**
         * Returns null for a null binder, the local Stub when the binder belongs to this process,
         * and a new Proxy otherwise.
         */
        public static app.sip.ipc.SipServiceInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the object registered by attachInterface only when the
            // descriptor matches and the binder is local; for a remote binder it gives null.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof app.sip.ipc.SipServiceInterface))) {
                return ((app.sip.ipc.SipServiceInterface) iin);
            }
            return new app.sip.ipc.SipServiceInterface.Stub.Proxy(obj);
        }
        /**
         * A Stub is its own binder, so passing it to another process hands over this object.
         */
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Runs on a binder thread in the service process for each incoming call. Each case
         * verifies the token, reads arguments in the Proxy's write order, invokes the method and
         * writes a no-exception marker, plus a result int for the two queries. Returning true
         * tells the binder framework that the code was handled.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with DESCRIPTOR; there is no token to
                // check for this code.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_connect: {
                    // Throws SecurityException before any argument is read if the caller wrote a
                    // different interface token.
                    data.enforceInterface(DESCRIPTOR);
                    this.connect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setServerConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0, _arg1, _arg2 ,_arg3, _arg4;
                    _arg0 = data.readString();
                    _arg1 = data.readString();
                    _arg2 = data.readString();
                    _arg3 = data.readString();
                    _arg4 = data.readString();
                    this.setServerConfig(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                // The cast means this case needs the Stub subclass to be a SipServiceListener;
                // releaseSession takes no arguments, so only the token is read.
                case TRANSACTION_clearNotifications: {
                    data.enforceInterface(DESCRIPTOR);
                    ((SipServiceListener) this).releaseSession();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_disconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    this.disconnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelCall: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.cancelCall(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setIdentity: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String opcodeServer, opcode;
                    opcodeServer = data.readString();
                    opcode = data.readString();
                    this.setIdentity(opcodeServer, opcode);
                    reply.writeNoException();
                    return true;
                }
                // Reads the two strings and three ints, then the three boolean ints, then the last
                // two ints; this follows the Proxy's write order, not the variable numbering.
                case TRANSACTION_setMediaParams: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0, _arg1;
                    _arg0 = data.readString();
                    _arg1 = data.readString();
                    int _arg2, _arg3, _arg4, _arg5, _arg6;
                    _arg2 = data.readInt();
                    _arg3 = data.readInt();
                    _arg4 = data.readInt();
                    boolean _arg7, _arg8, _arg9;
                    _arg7 = (0 != data.readInt());
                    _arg8 = (0 != data.readInt());
                    _arg9 = (0 != data.readInt());

                    // _arg5 and _arg6 are udpCount and udpSpCount, which is why they are passed in
                    // the last two argument slots of setMediaParams.
                    _arg5 = data.readInt();
                    _arg6 = data.readInt();
                    this.setMediaParams(_arg0, _arg1, _arg2, _arg3, _arg4, _arg7, _arg8, _arg9, _arg5, _arg6);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_toggleBluetoothSco: {
                    data.enforceInterface(DESCRIPTOR);
                    ((SipServiceListener) this).toggleBluetoothSco();
                    reply.writeNoException();
                    return true;
                }
                // One int is decoded as a boolean, with nonzero meaning true, and handed to the
                // listener's setSpeaker.
                case TRANSACTION_setSpeaker: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    ((SipServiceListener) this).setSpeaker(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMute: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.setMute(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isRegistered: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isRegistered();
                    reply.writeNoException();
                    // Written after writeNoException because the Proxy's isRegistered calls
                    // readException before readInt.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // Replies with the listener's getCallStatus value as a raw int after the exception
                // marker.
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = ((SipServiceListener) this).getCallStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_shutdown: {
                    data.enforceInterface(DESCRIPTOR);
                    this.shutdown();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopServices: {
                    data.enforceInterface(DESCRIPTOR);
                    ((SipServiceListener) this).stopServices();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.sendMessage(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default:break;
            }

            // Codes matched by no case fall through to Binder.onTransact, which handles the
            // framework's own codes and returns false for the rest.
            return super.onTransact(code, data, reply, flags);

        }

    }
}
