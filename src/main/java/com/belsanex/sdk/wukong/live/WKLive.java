/*
 * A Binder interface with three calls, getInfo, getConfig and isReady, usable across processes.
 * The serving side subclasses Stub, whose onTransact reads each incoming parcel, calls the
 * matching method and writes the reply. The calling side gets a WKLive from asInterface, which
 * wraps a remote binder in Proxy, and Proxy writes the same parcels in the same order. Both sides
 * must agree on DESCRIPTOR and the transaction codes.
 */
package com.belsanex.sdk.wukong.live;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

public interface WKLive extends IInterface {

  /**
   * Base for the serving side. Subclasses supply the three methods and onTransact dispatches to
   * them by transaction code.
   */
  abstract class Stub extends Binder implements WKLive {

    /**
     * 
     * Cast an IBinder object into an com.belsanex.sdk.wukong.live.WKLive interface, generating a proxy if
     * necessary.
     */
    public static WKLive asInterface(android.os.IBinder obj) {
        if (obj == null) {
            return null;
        }
        // When the binder holds a local WKLive for this descriptor, it is returned directly and
        // calls skip parcel marshalling. Otherwise a Proxy is created.
        android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof WKLive) {
            return ((WKLive) iin);
        }
        return new Proxy(obj);
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
            throws android.os.RemoteException {
        switch (code) {
        // Answers the framework's descriptor query. Unknown codes fall through to Binder's default
        // handling at the end.
        case INTERFACE_TRANSACTION: {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        case TRANSACTION_getInfo: {
            // Rejects a parcel whose leading token is not DESCRIPTOR, which pairs with
            // writeInterfaceToken in Proxy.
            data.enforceInterface(DESCRIPTOR);
            String _arg0;
            _arg0 = data.readString();
            String _result = this.getInfo(_arg0);
            // The no-exception header must come before the result, because Proxy calls
            // readException before reading the value.
            reply.writeNoException();
            reply.writeString(_result);
            return true;
        }
        case TRANSACTION_getConfig: {
            data.enforceInterface(DESCRIPTOR);
            String _arg0;
            _arg0 = data.readString();
            String _result = this.getConfig(_arg0);
            reply.writeNoException();
            reply.writeString(_result);
            return true;
        }
        case TRANSACTION_isReady: {
            data.enforceInterface(DESCRIPTOR);
            boolean _result = this.isReady();
            reply.writeNoException();
            // Booleans travel as an int, 1 for true and 0 for false, and Proxy treats any nonzero
            // value as true.
            reply.writeInt(((_result) ? (1) : (0)));
            return true;
        }
        }
        return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements WKLive {
        private android.os.IBinder mRemote;

        Proxy(android.os.IBinder remote) {
            mRemote = remote;
        }

        @Override
        public android.os.IBinder asBinder() {
            return mRemote;
        }

        /**
         * 外部接口
         */
        @Override
        public String getInfo(String params) throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            String _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(params);
                // Flag 0 makes this a blocking call that waits for the reply, rather than a
                // one-way call.
                mRemote.transact(Stub.TRANSACTION_getInfo, _data, _reply, 0);
                _reply.readException();
                _result = _reply.readString();
            } finally {
                // The finally block returns both pooled parcels even when transact or
                // readException throws.
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        }

        @Override
        public boolean isReady() throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            boolean _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(Stub.TRANSACTION_isReady, _data, _reply, 0);
                _reply.readException();
                _result = (0 != _reply.readInt());
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        }

        @Override
        public String getConfig(String params) throws RemoteException {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            String _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(params);
                mRemote.transact(Stub.TRANSACTION_getConfig, _data, _reply, 0);
                _reply.readException();
                _result = _reply.readString();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        }
    }

    static final String DESCRIPTOR = "com.belsanex.sdk.wukong.live.WKLive";
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION. Renumbering them on one side only would send
     * calls to the wrong method.
     */
    static final int TRANSACTION_getInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_isReady= (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

}

/**
 * 对外通讯借口
 *
 */
public String getInfo(String params) throws RemoteException;

/**
 * 对外通讯接口
 *
 */
public String getConfig(String params) throws RemoteException;

/**
 * Takes no arguments, so its request parcel carries only the interface token.
 */
public boolean isReady() throws RemoteException;

}
