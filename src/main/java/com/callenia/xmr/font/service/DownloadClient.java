package com.callenia.xmr.font.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface that a download service calls back into to report one entry's start, progress
 * and completion; the descriptor string must match on both sides or enforceInterface rejects the
 * call.
 */
public interface DownloadClient extends IInterface {
    void onStart(DownloadEntry downloadEntry) throws RemoteException;

    /**
     * The int is passed through unchanged after the entry; its range and meaning are set by the
     * caller.
     */
    void onProgress(DownloadEntry downloadEntry, int n) throws RemoteException;

    void onComplete(DownloadEntry downloadEntry) throws RemoteException;

    abstract class Stub extends Binder implements DownloadClient {
        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface return it
            // directly to callers in the same process.
            this.attachInterface(this, "com.callenia.xmr.font.service.IDownloadClient");
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and otherwise a Proxy that marshals each call.
         */
        public static DownloadClient asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.callenia.xmr.font.service.IDownloadClient");
            // Another interface attached under the same descriptor but not implementing
            // DownloadClient falls through to a Proxy instead of a bad cast.
            if (iInterface != null && iInterface instanceof DownloadClient) {
                return (DownloadClient) iInterface;
            }
            return new Proxy(iBinder);
        }

        public static DownloadClient getDefaultImpl() {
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
                // Shared by every case; it stays null when the sender wrote a 0 presence flag, so
                // implementations must accept a null entry.
                DownloadEntry downloadEntry = null;
                switch (n) {
                    default: {
                        return super.onTransact(n, parcel, parcel2, n2);
                    }
                    case 1: {
                        // Throws SecurityException if the caller's interface token does not match
                        // this descriptor.
                        parcel.enforceInterface("com.callenia.xmr.font.service.IDownloadClient");
                        if (parcel.readInt() != 0) {
                            downloadEntry = DownloadEntry.CREATOR.createFromParcel(parcel);
                        }
                        this.onStart(downloadEntry);
                        parcel2.writeNoException();
                        return true;
                    }
                    case 2: {
                        parcel.enforceInterface("com.callenia.xmr.font.service.IDownloadClient");
                        if (parcel.readInt() != 0) {
                            downloadEntry = DownloadEntry.CREATOR.createFromParcel(parcel);
                        }
                        this.onComplete(downloadEntry);
                        parcel2.writeNoException();
                        return true;
                    }
                    // Case 3 falls out of the switch into the onProgress handling below; any new
                    // case added here must end in its own return or it will run that code too.
                    case 3: 
                }
                parcel.enforceInterface("com.callenia.xmr.font.service.IDownloadClient");
                if (parcel.readInt() != 0) {
                    downloadEntry = DownloadEntry.CREATOR.createFromParcel(parcel);
                }
                // The progress int is read after the entry, the same order the Proxy writes them;
                // swapping either side misreads the parcel.
                this.onProgress(downloadEntry, parcel.readInt());
                parcel2.writeNoException();
                return true;
            }
            // Only reached for the interface transaction code, so the caller gets the descriptor
            // and no exception header.
            parcel2.writeString("com.callenia.xmr.font.service.IDownloadClient");
            return true;
        }

        private static class Proxy implements DownloadClient {
            /**
             * Fallback used only when transact returns false, meaning the remote did not handle
             * the code; stays null unless set elsewhere.
             */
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
            public void onComplete(DownloadEntry downloadEntry) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadClient");
                    // A leading 1 or 0 flags whether an entry follows, which lets null travel
                    // across the call.
                    if (downloadEntry != null) {
                        parcel.writeInt(1);
                        downloadEntry.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Transaction codes 1 to 3 must stay in step with the cases in onTransact.
                    if (!this.mRemote.transact(2, parcel, parcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onComplete(downloadEntry);
                        return;
                    }
                    // Rethrows on this side any exception the remote recorded with
                    // writeNoException's counterpart.
                    parcel2.readException();
                    return;
                } finally {
                    // Both parcels are recycled on every path, including the fallback return and a
                    // thrown RemoteException.
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onProgress(DownloadEntry downloadEntry, int n) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadClient");
                    if (downloadEntry != null) {
                        parcel.writeInt(1);
                        downloadEntry.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    parcel.writeInt(n);
                    if (!this.mRemote.transact(3, parcel, parcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onProgress(downloadEntry, n);
                        return;
                    }
                    parcel2.readException();
                    return;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onStart(DownloadEntry downloadEntry) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.callenia.xmr.font.service.IDownloadClient");
                    if (downloadEntry != null) {
                        parcel.writeInt(1);
                        downloadEntry.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!this.mRemote.transact(1, parcel, parcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onStart(downloadEntry);
                        return;
                    }
                    parcel2.readException();
                    return;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }
        }

    }

}
