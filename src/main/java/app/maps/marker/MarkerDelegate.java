/*
 * Declares the marker operations a client can invoke in the owning process: appearance (alpha,
 * icon, rotation, flatness, anchors, z-index, visibility), position, title and snippet, info
 * window control, dragging and removal. Every method declares RemoteException because each call
 * crosses a Binder boundary and can fail if the other process goes away.
 */
package app.maps.marker;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import com.google.android.gms.maps.model.LatLng;

/**
 * A map marker reached over Binder: the proxy sends each call to the stub that owns the marker.
 */
public interface MarkerDelegate extends IInterface {
    void setAlpha(float alpha) throws RemoteException;

    void setIcon(IObjectWrapper markerIcon) throws RemoteException;

    void setDraggable(boolean drag) throws RemoteException;

    void hideInfoWindow() throws RemoteException;

    void setFlat(boolean flat) throws RemoteException;

    void setRotation(float rotation) throws RemoteException;

    void setVisible(boolean visible) throws RemoteException;

    LatLng getPosition() throws RemoteException;

    /**
     * Equality and hashing are remote calls here, so unlike Object.equals and hashCode they can
     * throw and should not be used inside collections that expect cheap, non-throwing comparisons.
     */
    boolean equalsRemote(MarkerDelegate other) throws RemoteException;

    int hashCodeRemote() throws RemoteException;

    void setAnchor(float x, float y) throws RemoteException;

    void setSnippet(String snippet) throws RemoteException;

    void setPositionRemote(LatLng latLng) throws RemoteException;

    void setTitle(String title) throws RemoteException;

    String getId() throws RemoteException;

    void showInfoWindow() throws RemoteException;

    /**
     * After removal, further calls on this delegate refer to a marker that no longer exists.
     */
    void removeMarker() throws RemoteException;

    void setInfoWindowAnchor(float x, float y) throws RemoteException;

    boolean isInfoWindowShown() throws RemoteException;

    void setZIndex(float zIndex) throws RemoteException;
}
