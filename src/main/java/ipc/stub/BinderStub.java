/*
 * Receiving side of a Binder interface. The object registers itself under its descriptor, and
 * onTransact screens each incoming call before passing it to onInterfaceTransact, which subclasses
 * override to decode arguments and write the reply.
 */
package ipc.stub;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {

    protected BinderStub(String interfaceDescriptor) {
        this.attachInterface(this, interfaceDescriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > IBinder.LAST_CALL_TRANSACTION) { // codes above the user range are first offered to Binder
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Throws SecurityException unless the caller wrote this descriptor as the interface
            // token.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return onInterfaceTransact(code, data, reply, flags);
    }

    /**
     * Returning false reports the code as unknown; this default accepts none.
     */
    protected boolean onInterfaceTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }

}
