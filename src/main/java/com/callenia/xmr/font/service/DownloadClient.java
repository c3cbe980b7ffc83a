/*
 * Defines an Android Binder callback interface with three calls, each carrying a DownloadEntry
 * that may be null, plus a Stub that receives the parcels and a Proxy that sends them. A caller in
 * another process gets a Proxy from asInterface; each Proxy method writes the interface token, a
 * presence flag, the entry and, for onFinished only, a state int, then calls transact with code 1,
 * 2 or 3. The Stub's onTransact checks the token, rebuilds the entry through DownloadEntry.CREATOR
 * and dispatches to the subclass. The codes and the field order must stay the same on both sides.
 */
package com.callenia.xmr.font.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface that a download service calls back into to report one entry's state changes,
 * progress and end; the descriptor string must match on both sides or enforceInterface rejects
 * the call.
 */
public interface DownloadClient extends IInterface {
    /**
     * Sent as transaction code 1; the entry may be null.
     */
    void onStateChanged(DownloadEntry downloadEntry) throws RemoteException;

    /**
     * Sent as transaction code 3; downloadState travels as a raw int after the entry.
     */
    void onFinished(DownloadEntry downloadEntry, int downloadState) throws RemoteException;

    /**
     * Sent as transaction code 2; the entry may be null.
     */
    void onProgress(DownloadEntry downloadEntry) throws RemoteException;

    abstract class Stub extends Binder implements DownloadClient {
        /**
         * Registering this object under the descriptor lets queryLocalInterface in asInterface
         * return it directly to a caller in the same process, so those calls skip parceling.
         */
        public Stub() {
            this.attachInterface(this, "com.callenia.xmr.font.service.IDownloadClient");
        }

        /**
         * A null binder gives null, a local Stub is returned as itself, and any other binder is
         * wrapped in a new Proxy on every call.
         */
        public static DownloadClient asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.callenia.xmr.font.service.IDownloadClient");
            if (iInterface != null && iInterface instanceof DownloadClient) {
                return (DownloadClient) iInterface;
            }
            return new Proxy(iBinder);
        }

        /**
         * Stays null unless something assigns Proxy.sDefaultImpl, and the Proxy methods use it
         * only after transact returns false.
         */
        public static DownloadClient getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface transaction is answered with the descriptor
            if (code != INTERFACE_TRANSACTION) {
                // Starts as null, so a zero presence flag calls the handler with a null entry.
                DownloadEntry downloadEntry = null;
                switch (code) {
                    default: {
                        // Codes other than 1, 2 and 3 go to Binder's own handling.
                        return super.onTransact(code, data, reply, flags);
                    }
                    case 1: {
                        data.enforceInterface("com.callenia.xmr.font.service.IDownloadClient");
                        // The Proxy writes 1 before a non-null entry and 0 for null, so a 0 here
                        // means no entry bytes follow.
                        if (data.readInt() != 0) {
                            downloadEntry = DownloadEntry.CREATOR.createFromParcel(data);
                        }
                        this.onStateChanged(downloadEntry);
                        // Marks the reply as successful so the Proxy's readException returns
                        // normally; if the handler throws, this line is skipped.
                        reply.writeNoException();
                        return true;
                    }
                    case 2: {
                        data.enforceInterface("com.callenia.xmr.font.service.IDownloadClient");
                        if (data.readInt() != 0) {
                            downloadEntry = DownloadEntry.CREATOR.createFromParcel(data);
                        }
                        this.onProgress(downloadEntry);
                        reply.writeNoException();
                        return true;
                    }
                    // Case 3 falls out of the switch into the onFinished handling below; any new
                    // case added here must end in its own return or it will run that code too.
                    case 3: 
                }
                data.enforceInterface("com.callenia.xmr.font.service.IDownloadClient");
                if (data.readInt() != 0) {
                    downloadEntry = DownloadEntry.CREATOR.createFromParcel(data);
                }
                // The state is read after the entry, the same order the Proxy writes them;
                // swapping either side misreads the parcel.
                this.onFinished(downloadEntry, data.readInt());
                reply.writeNoException();
                return true;
            }
            reply.writeString("com.callenia.xmr.font.service.IDownloadClient");
            return true;
        }

        /**
         * Holds the remote binder and turns each interface call into a synchronous transaction on
         * it.
         */
        private static class Proxy implements DownloadClient {
            public static DownloadClient sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onProgress(DownloadEntry downloadEntry) throws RemoteException {
                // Both parcels come from a pool and the finally block returns them on every path,
                // including when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadClient");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // With flags 0 the call waits for the reply; only if the remote did not handle
                    // the code and a default implementation exists is the call repeated locally,
                    // skipping readException.
                    if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onProgress(downloadEntry);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply instead of
                    // writeNoException.
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFinished(DownloadEntry downloadEntry, int downloadState) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadClient");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(downloadState);
                    // Code 3 reaches the fall-through path in onTransact that calls onFinished.
                    if (!this.mRemote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onFinished(downloadEntry, downloadState);
                        return;
                    }
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStateChanged(DownloadEntry downloadEntry) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadClient");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 1 matches case 1 in onTransact, which calls onStateChanged.
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onStateChanged(downloadEntry);
                        return;
                    }
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }

}
