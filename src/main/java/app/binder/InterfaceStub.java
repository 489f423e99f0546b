/*
 * Binder base class that registers itself as the local interface under the given descriptor and
 * routes incoming calls. Codes above LAST_CALL_TRANSACTION go to Binder's own handler. Codes in
 * the user range first have their interface token checked against the descriptor, then go to
 * handleTransact, which subclasses override.
 */
package app.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceStub extends Binder implements IInterface
{
	protected InterfaceStub(String descriptor)
	{
		attachInterface(this, descriptor);
	}

	@Override
	public IBinder asBinder()
	{
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
		throws RemoteException
	{
		final boolean handled;
		// codes above the user range go to the framework handler
		if (code > IBinder.LAST_CALL_TRANSACTION) {
			handled = super.onTransact(code, data, reply, flags);
		} else {
			data.enforceInterface(getInterfaceDescriptor());
			handled = false;
		}
		// Because of short-circuit evaluation, handleTransact runs only when the framework handler
		// did not handle the code.
		return handled || handleTransact(code, data, reply, flags);
	}

	protected boolean handleTransact(int code, Parcel data, Parcel reply, int flags)
	{
		throw null;
	}
}
