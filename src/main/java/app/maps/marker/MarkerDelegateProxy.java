/*
 * Client side of a Binder interface for a map marker: each method takes a data parcel from the
 * base class, writes its arguments in order, and sends it under a fixed transaction code. Setters
 * send without reading anything back. Getters read the answer from the reply parcel that
 * transactForReply returns, then recycle it. Instances are made by MarkerDelegateStub.asInterface
 * when the binder has no local implementation.
 */
package app.maps.marker;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.google.android.gms.maps.model.LatLng;

import ipc.stub.BaseProxy;

public final class MarkerDelegateProxy extends BaseProxy implements MarkerDelegate {
    /**
     * Package-private so that code in this package, such as the stub's asInterface, does the
     * wrapping; the descriptor is the same string the stub registers under.
     */
    MarkerDelegateProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public final void setAlpha(float alpha) throws RemoteException {
        Parcel parcel = obtainData();
        parcel.writeFloat(alpha);
        // Each transaction code is fixed by the remote interface's numbering, so changing a number
        // here makes the remote side run a different method.
        transact(27, parcel);
    }

    @Override
    public final void setIcon(IObjectWrapper markerIcon) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelUtil.writeInterface(parcel, markerIcon);
        transact(18, parcel);
    }

    @Override
    public final void setDraggable(boolean drag) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelUtil.writeBoolean(parcel, drag);
        transact(9, parcel);
    }

    @Override
    public final void hideInfoWindow() throws RemoteException {
        // Calls with no arguments still send a freshly obtained data parcel; only the transaction
        // code selects the action.
        transact(11, obtainData());
    }

    @Override
    public final void setFlat(boolean flat) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelUtil.writeBoolean(parcel, flat);
        transact(14, parcel);
    }

    @Override
    public final void setRotation(float rotation) throws RemoteException {
        Parcel parcel = obtainData();
        parcel.writeFloat(rotation);
        transact(25, parcel);
    }

    @Override
    public final void setVisible(boolean visible) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelUtil.writeBoolean(parcel, visible);
        transact(20, parcel);
    }

    @Override
    public final LatLng getPosition() throws RemoteException {
        // The reply is read in the order the remote side wrote it, here a single LatLng rebuilt
        // through its CREATOR.
        Parcel parcel = transactForReply(4, obtainData());
        LatLng value = ParcelUtil.readParcelable(parcel, LatLng.CREATOR);
        // This method owns the reply parcel and recycles it only after the value has been read
        // out; reading after recycling would touch a reused parcel.
        parcel.recycle();
        return value;
    }

    @Override
    public final boolean equalsRemote(MarkerDelegate other) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelUtil.writeInterface(parcel, other);
        // The other marker travels in the data parcel and the remote side decides equality, so the
        // result reflects the remote markers rather than local object identity.
        Parcel reply = transactForReply(16, parcel);
        boolean result = ParcelUtil.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final int hashCodeRemote() throws RemoteException {
        Parcel reply = transactForReply(17, obtainData());
        // The hash is computed remotely and read back as a plain int, pairing with equalsRemote.
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    @Override
    public final void setAnchor(float x, float y) throws RemoteException {
        Parcel parcel = obtainData();
        // x is written before y and the remote side reads the two floats by position, so swapping
        // these writes would swap the anchor coordinates.
        parcel.writeFloat(x);
        parcel.writeFloat(y);
        transact(19, parcel);
    }

    @Override
    public final void setSnippet(String snippet) throws RemoteException {
        Parcel parcel = obtainData();
        parcel.writeString(snippet);
        transact(5, parcel);
    }

    @Override
    public final void setPositionRemote(LatLng latLng) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelUtil.writeParcelable(parcel, latLng);
        transact(3, parcel);
    }

    @Override
    public final void setTitle(String title) throws RemoteException {
        Parcel parcel = obtainData();
        parcel.writeString(title);
        transact(7, parcel);
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel reply = transactForReply(2, obtainData());
        String id = reply.readString();
        reply.recycle();
        return id;
    }

    @Override
    public final void showInfoWindow() throws RemoteException {
        transact(1, obtainData());
    }

    @Override
    public final void removeMarker() throws RemoteException {
        transact(12, obtainData());
    }

    @Override
    public final void setInfoWindowAnchor(float x, float y) throws RemoteException {
        Parcel parcel = obtainData();
        // Same positional order as setAnchor: x first, then y.
        parcel.writeFloat(x);
        parcel.writeFloat(y);
        transact(24, parcel);
    }

    @Override
    public final boolean isInfoWindowShown() throws RemoteException {
        Parcel parcel = transactForReply(13, obtainData());
        boolean shown = ParcelUtil.readBoolean(parcel);
        parcel.recycle();
        return shown;
    }

    @Override
    public final void setZIndex(float zIndex) throws RemoteException {
        Parcel parcel = obtainData();
        parcel.writeFloat(zIndex);
        transact(22, parcel);
    }

}
