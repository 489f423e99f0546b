package ipc.stub;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected BaseProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    /**
     * The caller writes its arguments after this token. The receiving stub checks the token before
     * reading them.
     */
    protected final Parcel obtainData() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * The request is always recycled here. On success the caller owns the returned response and
     * must recycle it. readException rethrows an exception the remote side wrote into the reply.
     */
    protected final Parcel transactForReply(int transactionCode, Parcel request) throws RemoteException {
        Parcel response = Parcel.obtain();
        try {
            // Flags 0 make this a two-way call that blocks until the reply arrives.
            binder.transact(transactionCode, request, response, 0);
            response.readException();
        } catch (RuntimeException | RemoteException e) {
            response.recycle();
            throw e;
        } finally {
            request.recycle();
        }
        return response;
    }

    /**
     * A call with no result: two-way, so an exception the remote side wrote into the reply is
     * rethrown here. The request and the reply are always recycled.
     */
    protected final void transact(int transactionCode, Parcel request) throws RemoteException {
        transactForReply(transactionCode, request).recycle();
    }

}
