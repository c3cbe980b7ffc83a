package com.callenia.xmr.font.service;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface to the download service. Each entry argument is sent as a 0/1 presence flag
 * then the entry, so null is legal throughout; int results are returned as written by the service.
 */
public interface DownloadService2 extends IInterface {
    public abstract int cancel(com.callenia.xmr.font.service.DownloadEntry entry) throws RemoteException;

    /**
     * On the wire the boolean becomes 1 or 0, the string may be null, and the PendingIntent
     * carries its own presence flag.
     */
    public abstract int enqueue(com.callenia.xmr.font.service.DownloadEntry entry, boolean flag, String string, PendingIntent pendingIntent) throws RemoteException;

    public abstract com.callenia.xmr.font.service.DownloadEntry getEntry(com.callenia.xmr.font.service.DownloadEntry entry) throws RemoteException;

    public abstract int pause(com.callenia.xmr.font.service.DownloadEntry entry) throws RemoteException;

    /**
     * The client travels as a binder and is rebuilt on the service side with
     * DownloadClient.Stub.asInterface, so a null client arrives as null.
     */
    public abstract com.callenia.xmr.font.service.DownloadEntry queryEntry(com.callenia.xmr.font.service.DownloadEntry entry, com.callenia.xmr.font.service.DownloadClient client) throws RemoteException;

    public abstract int registerClient(com.callenia.xmr.font.service.DownloadEntry entry, com.callenia.xmr.font.service.DownloadClient client) throws RemoteException;

    public abstract int setFileName(com.callenia.xmr.font.service.DownloadEntry entry, String fileName) throws RemoteException;

    public abstract int unregisterClient(com.callenia.xmr.font.service.DownloadEntry entry, com.callenia.xmr.font.service.DownloadClient client) throws RemoteException;

    public static abstract class Stub extends Binder implements DownloadService2 {

        public Stub() {
            // This descriptor differs from the interface's Java name; both ends must use exactly
            // this string for enforceInterface to accept calls.
            this.attachInterface(this, "com.callenia.xmr.font.service.IDownloadService");
        }

        /**
         * Same lookup as the client stub: null binder gives null, a same-process binder gives the
         * local object, anything else gets a Proxy.
         */
        public static DownloadService2 asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.callenia.xmr.font.service.IDownloadService");
            if (iInterface != null && iInterface instanceof DownloadService2) {
                return (DownloadService2) iInterface;
            }
            return new Proxy(iBinder);
        }

        public static DownloadService2 getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return (IBinder) this;
        }

        @Override
        public boolean onTransact(int n, Parcel parcel, Parcel parcel2, int n2) throws RemoteException {
            // 1598968902 is the interface transaction: reply with the descriptor
            if (n != 1598968902) {
                // Reused by the cases that read an entry; it is null whenever the sender flagged
                // no entry.
                com.callenia.xmr.font.service.DownloadEntry downloadEntry = null;
                switch (n) {
                    default: {
                        return super.onTransact(n, parcel, parcel2, n2);
                    }
                    case 8: {
                        parcel.enforceInterface("com.callenia.xmr.font.service.IDownloadService");
                        if (parcel.readInt() != 0) {
                            downloadEntry = com.callenia.xmr.font.service.DownloadEntry.CREATOR.createFromParcel(parcel);
                        }
                        // The int parameter n is reused to hold the result once the transaction
                        // code is no longer needed.
                        n = this.setFileName(downloadEntry, parcel.readString());
                        parcel2.writeNoException();
                        parcel2.writeInt(n);
                        return true;
                    }
                    case 7: {
                        parcel.enforceInterface("com.callenia.xmr.font.service.IDownloadService");
                        // Each read must follow the order the Proxy writes: entry flag and entry,
                        // boolean as int, string, then PendingIntent flag and body.
                        com.callenia.xmr.font.service.DownloadEntry downloadEntry2 = parcel.readInt() != 0 ? com.callenia.xmr.font.service.DownloadEntry.CREATOR.createFromParcel(parcel) : null;
                        boolean bl = parcel.readInt() != 0;
                        String string = parcel.readString();
                        PendingIntent pendingIntent = parcel.readInt() != 0 ? PendingIntent.CREATOR.createFromParcel(parcel) : null;
                        int n3 = this.enqueue(downloadEntry2, bl, string, pendingIntent);
                        parcel2.writeNoException();
                        parcel2.writeInt(n3);
                        return true;
                    }
                    case 6: {
                        parcel.enforceInterface("com.callenia.xmr.font.service.IDownloadService");
                        if (parcel.readInt() != 0) {
                            downloadEntry = com.callenia.xmr.font.service.DownloadEntry.CREATOR.createFromParcel(parcel);
                        }
                        n = this.unregisterClient(downloadEntry, DownloadClient.Stub.asInterface(parcel.readStrongBinder()));
                        parcel2.writeNoException();
                        parcel2.writeInt(n);
                        return true;
                    }
                    case 5: {
                        parcel.enforceInterface("com.callenia.xmr.font.service.IDownloadService");
                        if (parcel.readInt() != 0) {
                            downloadEntry = com.callenia.xmr.font.service.DownloadEntry.CREATOR.createFromParcel(parcel);
                        }
                        // The reply is a 1 flag plus the entry, or just 0 when the service returns
                        // null; Proxy.queryEntry reads it the same way.
                        if ((downloadEntry = this.queryEntry(downloadEntry, DownloadClient.Stub.asInterface(parcel.readStrongBinder()))) != null) {
                            n = 1;
                            parcel2.writeNoException();
                            parcel2.writeInt(n);
                            // Flag 1 marks the parcel as a return value, as the Parcelable
                            // contract defines for replies.
                            downloadEntry.writeToParcel(parcel2, 1);
                            return true;
                        }
                        n = 0;
                        parcel2.writeNoException();
                        parcel2.writeInt(n);
                        return true;
                    }
                    case 4: {
                        parcel.enforceInterface("com.callenia.xmr.font.service.IDownloadService");
                        if (parcel.readInt() != 0) {
                            downloadEntry = com.callenia.xmr.font.service.DownloadEntry.CREATOR.createFromParcel(parcel);
                        }
                        n = this.cancel(downloadEntry);
                        parcel2.writeNoException();
                        parcel2.writeInt(n);
                        return true;
                    }
                    case 3: {
                        parcel.enforceInterface("com.callenia.xmr.font.service.IDownloadService");
                        if (parcel.readInt() != 0) {
                            downloadEntry = com.callenia.xmr.font.service.DownloadEntry.CREATOR.createFromParcel(parcel);
                        }
                        n = this.pause(downloadEntry);
                        parcel2.writeNoException();
                        parcel2.writeInt(n);
                        return true;
                    }
                    case 2: {
                        parcel.enforceInterface("com.callenia.xmr.font.service.IDownloadService");
                        com.callenia.xmr.font.service.DownloadEntry downloadEntry3 = parcel.readInt() != 0 ? com.callenia.xmr.font.service.DownloadEntry.CREATOR.createFromParcel(parcel) : null;
                        // Same null-or-entry reply layout as queryEntry, with the null case
                        // answered early.
                        if ((downloadEntry = this.getEntry(downloadEntry3)) != null) {
                            n = 1;
                        } else {
                            n = 0;
                            parcel2.writeNoException();
                            parcel2.writeInt(n);
                            return true;
                        }
                        parcel2.writeNoException();
                        parcel2.writeInt(n);
                        downloadEntry.writeToParcel(parcel2, 1);
                        return true;
                    }
                    case 1: {
                        parcel.enforceInterface("com.callenia.xmr.font.service.IDownloadService");
                        if (parcel.readInt() != 0) {
                            downloadEntry = com.callenia.xmr.font.service.DownloadEntry.CREATOR.createFromParcel(parcel);
                        }
                        n = this.registerClient(downloadEntry, DownloadClient.Stub.asInterface(parcel.readStrongBinder()));
                        parcel2.writeNoException();
                        parcel2.writeInt(n);
                        return true;
                    }
                }
            }
            // Reached only for the interface transaction code; every handled case returns from
            // inside the switch.
            parcel2.writeString("com.callenia.xmr.font.service.IDownloadService");
            return true;
        }

        private static class Proxy
        implements DownloadService2 {
            /**
             * Used only when transact returns false because the remote did not recognise the code;
             * null unless assigned elsewhere.
             */
            public static DownloadService2 sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int cancel(com.callenia.xmr.font.service.DownloadEntry downloadEntry) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadService");
                    if (downloadEntry != null) {
                        parcel.writeInt(1);
                        downloadEntry.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Codes 1 to 8 here must match the case labels in onTransact one to one.
                    if (!this.mRemote.transact(4, parcel, parcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().cancel(downloadEntry);
                    }
                    parcel2.readException();
                    // The status int is read only after readException, since the reply starts with
                    // the exception header.
                    return parcel2.readInt();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int enqueue(com.callenia.xmr.font.service.DownloadEntry downloadEntry, boolean bl, String string, PendingIntent pendingIntent) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadService");
                    if (downloadEntry != null) {
                        parcel.writeInt(1);
                        downloadEntry.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // The boolean is sent as an int because the reader turns any nonzero value
                    // back into true.
                    parcel.writeInt(bl ? 1 : 0);
                    parcel.writeString(string);
                    if (pendingIntent != null) {
                        parcel.writeInt(1);
                        pendingIntent.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!this.mRemote.transact(7, parcel, parcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().enqueue(downloadEntry, bl, string, pendingIntent);
                    }
                    parcel2.readException();
                    return parcel2.readInt();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public com.callenia.xmr.font.service.DownloadEntry getEntry(com.callenia.xmr.font.service.DownloadEntry downloadEntry) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadService");
                    if (downloadEntry != null) {
                        parcel.writeInt(1);
                        downloadEntry.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!this.mRemote.transact(2, parcel, parcel2, 0) && Stub.getDefaultImpl() != null) {
                        downloadEntry = Stub.getDefaultImpl().getEntry(downloadEntry);
                        return downloadEntry;
                    }
                    parcel2.readException();
                    // A 0 flag in the reply means the service returned null.
                    downloadEntry = parcel2.readInt() != 0 ? com.callenia.xmr.font.service.DownloadEntry.CREATOR.createFromParcel(parcel2) : null;
                    return downloadEntry;
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int pause(com.callenia.xmr.font.service.DownloadEntry downloadEntry) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadService");
                    if (downloadEntry != null) {
                        parcel.writeInt(1);
                        downloadEntry.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!this.mRemote.transact(3, parcel, parcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().pause(downloadEntry);
                    }
                    parcel2.readException();
                    return parcel2.readInt();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public com.callenia.xmr.font.service.DownloadEntry queryEntry(com.callenia.xmr.font.service.DownloadEntry downloadEntry, DownloadClient downloadClient) throws RemoteException {
                com.callenia.xmr.font.service.DownloadEntry downloadEntry2;
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadService");
                    if (downloadEntry != null) {
                        parcel.writeInt(1);
                        downloadEntry.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // A null client is sent as a null binder; the receiving stub's asInterface
                    // maps it back to null.
                    IBinder iBinder = downloadClient != null ? downloadClient.asBinder() : null;
                    parcel.writeStrongBinder(iBinder);
                    if (!this.mRemote.transact(5, parcel, parcel2, 0) && Stub.getDefaultImpl() != null) {
                        downloadEntry = Stub.getDefaultImpl().queryEntry(downloadEntry, downloadClient);
                        return downloadEntry;
                    }
                    parcel2.readException();
                    downloadEntry2 = parcel2.readInt() != 0 ? com.callenia.xmr.font.service.DownloadEntry.CREATOR.createFromParcel(parcel2) : null;
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
                // Returned after the finally block, so the parcels are already recycled; the entry
                // was fully copied out of the reply before that.
                return downloadEntry2;
            }

            @Override
            public int registerClient(com.callenia.xmr.font.service.DownloadEntry downloadEntry, DownloadClient downloadClient) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadService");
                    if (downloadEntry != null) {
                        parcel.writeInt(1);
                        downloadEntry.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    IBinder iBinder = downloadClient != null ? downloadClient.asBinder() : null;
                    parcel.writeStrongBinder(iBinder);
                    if (!this.mRemote.transact(1, parcel, parcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().registerClient(downloadEntry, downloadClient);
                    }
                    parcel2.readException();
                    return parcel2.readInt();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int setFileName(com.callenia.xmr.font.service.DownloadEntry downloadEntry, String string) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadService");
                    if (downloadEntry != null) {
                        parcel.writeInt(1);
                        downloadEntry.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    parcel.writeString(string);
                    if (!this.mRemote.transact(8, parcel, parcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setFileName(downloadEntry, string);
                    }
                    parcel2.readException();
                    return parcel2.readInt();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public int unregisterClient(com.callenia.xmr.font.service.DownloadEntry downloadEntry, DownloadClient downloadClient) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadService");
                    if (downloadEntry != null) {
                        parcel.writeInt(1);
                        downloadEntry.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    IBinder iBinder = downloadClient != null ? downloadClient.asBinder() : null;
                    parcel.writeStrongBinder(iBinder);
                    if (!this.mRemote.transact(6, parcel, parcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().unregisterClient(downloadEntry, downloadClient);
                    }
                    parcel2.readException();
                    return parcel2.readInt();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }
        }

    }

}
