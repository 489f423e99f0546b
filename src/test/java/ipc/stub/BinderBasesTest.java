/*
 * Exercises the proxy and stub base classes in one process by passing a stub object straight to a
 * proxy as its IBinder. Client is a minimal proxy: it writes one string, transacts with code 1 and
 * reads one string back. One test shows that an exception the stub writes into the reply is raised
 * again at the proxy with the same type and message. The other shows that a stub built for one
 * descriptor throws SecurityException when the proxy names another.
 */
package ipc.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.IBinder;
import android.os.Parcel;

import app.binder.InterfaceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderBasesTest {

    static final class Client extends BaseProxy {
        Client(IBinder binder, String descriptor) {
            super(binder, descriptor);
        }

        /**
         * Reads the string right after transactForReply with no exception check of its own; the
         * first test shows that an exception written by the stub is thrown from inside this call.
         */
        String call(String argument) throws Exception {
            Parcel request = obtainData();
            request.writeString(argument);
            Parcel reply = transactForReply(1, request);
            String result = reply.readString();
            reply.recycle();
            return result;
        }
    }

    @Test
    public void exceptionWrittenByTheStubIsRethrownAtTheProxy() {
        InterfaceStub stub = new InterfaceStub("test.IEcho") {
            @Override
            protected boolean handleTransact(int code, Parcel data, Parcel reply, int flags) {
                // The message carries the request's string, so the assertion also proves the
                // argument reached the stub: "echo" becomes "no echo".
                reply.writeException(new IllegalStateException("no " + data.readString()));
                return true;
            }
        };

        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> new Client(stub, "test.IEcho").call("echo"));
        assertEquals("no echo", e.getMessage());
    }

    @Test
    public void stubRejectsARequestForAnotherInterface() {
        BinderStub stub = new BinderStub("test.IEcho") {
            @Override
            protected boolean onInterfaceTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                reply.writeString(data.readString());
                return true;
            }
        };

        assertThrows(SecurityException.class, () -> new Client(stub, "test.IOther").call("x"));
    }
}
