/*
 * Server-side base for the marker Binder interface, and the entry point that turns an IBinder into
 * a MarkerDelegate, either a local object or a MarkerDelegateProxy.
 */
package app.maps.marker;

import android.os.IBinder;
import android.os.IInterface;

import ipc.stub.BinderStub;

public abstract class MarkerDelegateStub extends BinderStub implements MarkerDelegate {
    public static MarkerDelegate asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        String interfaceDescriptor = "com.google.android.gms.maps.model.internal.IMarkerDelegate";
        // A local object registered under this descriptor is returned directly, with no parcels;
        // any other binder is wrapped in a proxy.
        IInterface iInterface = binder.queryLocalInterface(interfaceDescriptor);
        if (iInterface instanceof MarkerDelegate) {
            return (MarkerDelegate) iInterface;
        }
        return new MarkerDelegateProxy(binder);
    }

    protected MarkerDelegateStub() {
        super("com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }
}
