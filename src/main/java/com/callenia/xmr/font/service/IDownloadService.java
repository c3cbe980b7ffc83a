/*
 * Defines the binder interface between download clients and the download service: eight calls,
 * each taking a DownloadEntry and some also a DownloadClient callback, notification options or a
 * completion action. Stub is the service side: asInterface returns the local object within the
 * same process or wraps a remote binder in Proxy, and onTransact unpacks each numbered
 * transaction, calls the implementation and writes the reply. Proxy is the client side and writes
 * the same fields in the same order. The codes are 1 registerClient, 2 getEntry, 3 pause, 4
 * cancel, 5 queryEntry, 6 unregisterClient, 7 enqueue and 8 setCompleteAction, and both sides must
 * agree on them.
 */
package com.callenia.xmr.font.service;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IDownloadService extends IInterface {
    public abstract int cancel(DownloadEntry entry) throws RemoteException;

    /**
     * Besides the entry, this sends whether to notify, a title and an optional PendingIntent, each
     * of which may be null or false.
     */
    public abstract int enqueue(DownloadEntry entry, boolean notifyEnabled, String title, PendingIntent contentIntent) throws RemoteException;

    public abstract DownloadEntry getEntry(DownloadEntry entry) throws RemoteException;

    public abstract int pause(DownloadEntry entry) throws RemoteException;

    /**
     * Sends the client's binder along with the entry; the reply holds the service's entry or null.
     */
    public abstract DownloadEntry queryEntry(DownloadEntry entry, DownloadClient client) throws RemoteException;

    public abstract int registerClient(DownloadEntry entry, DownloadClient client) throws RemoteException;

    public abstract int setCompleteAction(DownloadEntry entry, String action) throws RemoteException;

    public abstract int unregisterClient(DownloadEntry entry, DownloadClient client) throws RemoteException;

    public static abstract class Stub extends Binder implements IDownloadService {

        public Stub() {
            // Both ends must use exactly this descriptor for enforceInterface to accept calls.
            this.attachInterface(this, "com.callenia.xmr.font.service.IDownloadService");
        }

        /**
         * A null binder gives null. A binder from this process answers queryLocalInterface with
         * the Stub itself, so calls go to it directly without parcelling; any other binder is
         * wrapped in Proxy.
         */
        public static IDownloadService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.callenia.xmr.font.service.IDownloadService");
            if (iInterface != null && iInterface instanceof IDownloadService) {
                return (IDownloadService) iInterface;
            }
            return new Proxy(iBinder);
        }

        /**
         * Proxy falls back to this object when a transact call returns false.
         */
        public static IDownloadService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the binder that is handed to clients.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface transaction is answered with the descriptor
            if (code != INTERFACE_TRANSACTION) {
                DownloadEntry downloadEntry = null;
                switch (code) {
                    default: {
                        // Codes this interface does not define are left to Binder's own handling.
                        return super.onTransact(code, data, reply, flags);
                    }
                    case 8: {
                        // Checks the token that Proxy writes first with writeInterfaceToken; on a
                        // mismatch enforceInterface throws instead of running the call.
                        data.enforceInterface("com.callenia.xmr.font.service.IDownloadService");
                        // Every entry is preceded by an int flag: non-zero means an entry follows
                        // and 0 means null. Proxy writes 1 or 0 in the same way.
                        if (data.readInt() != 0) {
                            downloadEntry = DownloadEntry.CREATOR.createFromParcel(data);
                        }
                        // The int parameter code is reused to hold the result once the
                        // transaction code is no longer needed.
                        code = this.setCompleteAction(downloadEntry, data.readString());
                        reply.writeNoException();
                        reply.writeInt(code);
                        return true;
                    }
                    case 7: {
                        data.enforceInterface("com.callenia.xmr.font.service.IDownloadService");
                        // enqueue is read in Proxy's order: entry flag and entry, notify flag as
                        // an int, title, then intent flag and PendingIntent.
                        DownloadEntry entry = data.readInt() != 0 ? DownloadEntry.CREATOR.createFromParcel(data) : null;
                        boolean notifyEnabled = data.readInt() != 0;
                        String title = data.readString();
                        PendingIntent contentIntent = data.readInt() != 0 ? PendingIntent.CREATOR.createFromParcel(data) : null;
                        int result = this.enqueue(entry, notifyEnabled, title, contentIntent);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case 6: {
                        data.enforceInterface("com.callenia.xmr.font.service.IDownloadService");
                        if (data.readInt() != 0) {
                            downloadEntry = DownloadEntry.CREATOR.createFromParcel(data);
                        }
                        // The client's binder is turned back into a DownloadClient interface so
                        // the service can call it.
                        code = this.unregisterClient(downloadEntry, DownloadClient.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(code);
                        return true;
                    }
                    case 5: {
                        data.enforceInterface("com.callenia.xmr.font.service.IDownloadService");
                        if (data.readInt() != 0) {
                            downloadEntry = DownloadEntry.CREATOR.createFromParcel(data);
                        }
                        // When found, the reply is an int 1 followed by the entry; otherwise it is
                        // only an int 0. Proxy's queryEntry reads the flag before it reads the
                        // entry.
                        if ((downloadEntry = this.queryEntry(downloadEntry, DownloadClient.Stub.asInterface(data.readStrongBinder()))) != null) {
                            code = 1;
                            reply.writeNoException();
                            reply.writeInt(code);
                            // The flag marks the entry as a return value, as the Parcelable
                            // contract defines for replies.
                            downloadEntry.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                            return true;
                        }
                        code = 0;
                        reply.writeNoException();
                        reply.writeInt(code);
                        return true;
                    }
                    case 4: {
                        data.enforceInterface("com.callenia.xmr.font.service.IDownloadService");
                        if (data.readInt() != 0) {
                            downloadEntry = DownloadEntry.CREATOR.createFromParcel(data);
                        }
                        code = this.cancel(downloadEntry);
                        reply.writeNoException();
                        reply.writeInt(code);
                        return true;
                    }
                    case 3: {
                        data.enforceInterface("com.callenia.xmr.font.service.IDownloadService");
                        if (data.readInt() != 0) {
                            downloadEntry = DownloadEntry.CREATOR.createFromParcel(data);
                        }
                        code = this.pause(downloadEntry);
                        reply.writeNoException();
                        reply.writeInt(code);
                        return true;
                    }
                    case 2: {
                        data.enforceInterface("com.callenia.xmr.font.service.IDownloadService");
                        DownloadEntry entry = data.readInt() != 0 ? DownloadEntry.CREATOR.createFromParcel(data) : null;
                        // Same reply layout as queryEntry: flag 1 and the entry when found, only
                        // flag 0 when not.
                        if ((downloadEntry = this.getEntry(entry)) != null) {
                            code = 1;
                        } else {
                            code = 0;
                            reply.writeNoException();
                            reply.writeInt(code);
                            return true;
                        }
                        reply.writeNoException();
                        reply.writeInt(code);
                        downloadEntry.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        return true;
                    }
                    case 1: {
                        data.enforceInterface("com.callenia.xmr.font.service.IDownloadService");
                        if (data.readInt() != 0) {
                            downloadEntry = DownloadEntry.CREATOR.createFromParcel(data);
                        }
                        code = this.registerClient(downloadEntry, DownloadClient.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(code);
                        return true;
                    }
                }
            }
            // For the interface transaction the reply is only the descriptor string.
            reply.writeString("com.callenia.xmr.font.service.IDownloadService");
            return true;
        }

        /**
         * Client side of the interface. Each method obtains two parcels, writes the token and its
         * arguments, sends them with its transaction code, then reads the exception marker and the
         * result, recycling both parcels in finally.
         */
        private static class Proxy
        implements IDownloadService {
            /**
             * Static fallback used when the remote side does not handle a transaction.
             */
            public static IDownloadService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int cancel(DownloadEntry downloadEntry) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadService");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // transact returns false when the remote side did not handle the code; if a
                    // default implementation is set, the call goes to it, otherwise the reply is
                    // read as usual.
                    if (!this.mRemote.transact(4, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().cancel(downloadEntry);
                    }
                    // readException rethrows an exception that the service side wrote; the Stub's
                    // writeNoException lets it pass.
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    // Both parcels go back to the pool on every path, including early returns and
                    // exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int enqueue(DownloadEntry downloadEntry, boolean notifyEnabled, String title, PendingIntent contentIntent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadService");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The boolean travels as an int 1 or 0, and the Stub reads any non-zero value
                    // as true.
                    data.writeInt(notifyEnabled ? 1 : 0);
                    // writeString also carries null, so a missing title arrives as null.
                    data.writeString(title);
                    if (contentIntent != null) {
                        data.writeInt(1);
                        contentIntent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(7, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().enqueue(downloadEntry, notifyEnabled, title, contentIntent);
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadEntry getEntry(DownloadEntry downloadEntry) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadService");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        downloadEntry = Stub.getDefaultImpl().getEntry(downloadEntry);
                        return downloadEntry;
                    }
                    reply.readException();
                    // The flag tells whether an entry follows, matching the Stub's reply for code
                    // 2.
                    downloadEntry = reply.readInt() != 0 ? DownloadEntry.CREATOR.createFromParcel(reply) : null;
                    return downloadEntry;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int pause(DownloadEntry downloadEntry) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadService");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 3 must match the pause case in onTransact.
                    if (!this.mRemote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().pause(downloadEntry);
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DownloadEntry queryEntry(DownloadEntry downloadEntry, DownloadClient downloadClient) throws RemoteException {
                DownloadEntry result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadService");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    IBinder iBinder = downloadClient != null ? downloadClient.asBinder() : null;
                    // A null client sends a null binder, which the service side reads back.
                    data.writeStrongBinder(iBinder);
                    if (!this.mRemote.transact(5, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        downloadEntry = Stub.getDefaultImpl().queryEntry(downloadEntry, downloadClient);
                        return downloadEntry;
                    }
                    reply.readException();
                    // The result is parsed before finally recycles the reply parcel, and returned
                    // only after that.
                    result = reply.readInt() != 0 ? DownloadEntry.CREATOR.createFromParcel(reply) : null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int registerClient(DownloadEntry downloadEntry, DownloadClient downloadClient) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadService");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    IBinder iBinder = downloadClient != null ? downloadClient.asBinder() : null;
                    data.writeStrongBinder(iBinder);
                    // Code 1 must match the registerClient case in onTransact.
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().registerClient(downloadEntry, downloadClient);
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setCompleteAction(DownloadEntry downloadEntry, String action) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadService");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The action string follows the entry, in the order the Stub reads them for
                    // code 8.
                    data.writeString(action);
                    if (!this.mRemote.transact(8, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setCompleteAction(downloadEntry, action);
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int unregisterClient(DownloadEntry downloadEntry, DownloadClient downloadClient) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadService");
                    if (downloadEntry != null) {
                        data.writeInt(1);
                        downloadEntry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    IBinder iBinder = downloadClient != null ? downloadClient.asBinder() : null;
                    data.writeStrongBinder(iBinder);
                    // Code 6 must match the unregisterClient case in onTransact.
                    if (!this.mRemote.transact(6, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().unregisterClient(downloadEntry, downloadClient);
                    }
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }

}
