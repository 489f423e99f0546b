/*
 * Drives a MarkerDelegate across a binder: the proxy from MarkerDelegateStub.asInterface writes
 * each call into a Parcel, the binder passes it to the Marker stub, and Marker decodes it by
 * transaction code into its own methods. Arguments, return values and a thrown exception all cross
 * the proxy's parcel layout. A second test checks that a local stub is returned unwrapped.
 */
package app.maps.marker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarkerDelegateTest {

    /** The marker's owner: decodes the calls it handles and keeps the state they set. */
    static final class Marker extends MarkerDelegateStub {
        /**
         * Set only through decoded transactions, so the test reads them to confirm that each call
         * arrived.
         */
        String title;
        float alpha;
        LatLng position;

        @Override
        protected boolean onInterfaceTransact(int code, Parcel data, Parcel reply, int flags) {
            // Only codes 2, 3, 4, 7 and 27 are decoded, mapped to getId, setPositionRemote,
            // getPosition, setTitle and setAlpha, and each must match the proxy's numbering. Any
            // other code returns false, reporting the call unhandled.
            switch (code) {
                // Getter cases write the no-exception header before the value, in the order the
                // proxy reads them.
                case 2: reply.writeNoException(); reply.writeString("m7"); return true;
                // The position is read through ParcelUtil, the same helper case 4 uses to write it
                // back.
                case 3: setPositionRemote(ParcelUtil.readParcelable(data, LatLng.CREATOR)); return true;
                case 4: reply.writeNoException(); ParcelUtil.writeParcelable(reply, position); return true;
                case 7: setTitle(data.readString()); return true;
                case 27: setAlpha(data.readFloat()); return true;
                default: return false;
            }
        }

        @Override public void setAlpha(float alpha) { this.alpha = alpha; }
        /**
         * A null title throws NullPointerException from isEmpty; an empty one throws the exception
         * the test expects back through the reply.
         */
        @Override public void setTitle(String title) {
            if (title.isEmpty()) {
                throw new IllegalArgumentException("empty title");
            }
            this.title = title;
        }
        @Override public void setPositionRemote(LatLng latLng) { position = latLng; }
        @Override public LatLng getPosition() { return position; }
        @Override public String getId() { return "m7"; }
        /**
         * None of the decoded codes reaches this method or the ones below, so the test never runs
         * them.
         */
        @Override public void setIcon(IObjectWrapper markerIcon) {}
        @Override public void setDraggable(boolean drag) {}
        @Override public void hideInfoWindow() {}
        @Override public void setFlat(boolean flat) {}
        @Override public void setRotation(float rotation) {}
        @Override public void setVisible(boolean visible) {}
        @Override public boolean equalsRemote(MarkerDelegate other) { return other == this; }
        @Override public int hashCodeRemote() { return 0; }
        @Override public void setAnchor(float x, float y) {}
        @Override public void setSnippet(String snippet) {}
        @Override public void showInfoWindow() {}
        @Override public void removeMarker() {}
        @Override public void setInfoWindowAnchor(float x, float y) {}
        @Override public boolean isInfoWindowShown() { return false; }
        @Override public void setZIndex(float zIndex) {}
    }

    @Test
    public void callerDrivesTheMarkerThroughTransact() throws RemoteException {
        Marker marker = new Marker();
        // Answers no local interface, as a binder from another process does.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                try {
                    // Hands the parcels straight to the Marker, standing in for delivery from
                    // another process.
                    return marker.transact(code, data, reply, flags);
                } catch (RuntimeException e) {
                    // As across processes: the owner's exception goes back in the reply; a one-way call has none.
                    if (reply != null) {
                        reply.writeException(e);
                    }
                    return true;
                }
            }
        };

        // Because remote answers no local interface, asInterface has to build a proxy, as
        // assertNotSame confirms.
        MarkerDelegate delegate = MarkerDelegateStub.asInterface(remote);
        assertNotSame(marker, delegate);
        // Each call below is written into a Parcel and decoded by Marker, not invoked on it
        // directly.
        delegate.setTitle("Lagos");
        delegate.setPositionRemote(new LatLng(6.45, 3.39));
        delegate.setAlpha(0.5f);

        // The exception thrown inside Marker is written into the reply and rethrown by the proxy
        // with its type and message.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> delegate.setTitle(""));
        assertEquals("empty title", e.getMessage());

        // The failed call left the earlier title in place.
        assertEquals("Lagos", marker.title);
        assertEquals(0.5f, marker.alpha, 0f);
        assertEquals("m7", delegate.getId());
        // LatLng compares by value, so the position must come back equal after a round trip
        // through two parcels.
        assertEquals(new LatLng(6.45, 3.39), delegate.getPosition());
    }

    @Test
    public void localStubIsReturnedItself() {
        Marker marker = new Marker();
        // A binder that is itself a MarkerDelegateStub comes back as the same object, with no
        // proxy in between.
        assertSame(marker, MarkerDelegateStub.asInterface(marker));
    }
}
