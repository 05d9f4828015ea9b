/*
 * Writes an anonymous b_2 subclass to a Parcel, rebuilds it through CREATOR, and sends results to
 * the rebuilt copy. Delivery is tested both directly and through an IResultReceiver.Stub.Proxy
 * wrapped around its binder. Every delivery must reach the overridden a on the original instance.
 */
package app.resultreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import a.a.a.c.b_2;

@RunWith(RobolectricTestRunner.class)
public class ResultReceiverTest {
    /**
     * Each delivery appends two entries, the code and then the bundle, so call n sits at indexes
     * 2n and 2n + 1.
     */
    private final List<Object> results = new ArrayList<>();
    private final b_2 owner = new b_2(Parcel.obtain()) {
        @Override
        public void a(int resultCode, Bundle resultData) {
            results.add(resultCode);
            results.add(resultData);
        }
    };

    private b_2 parcelled() {
        Parcel parcel = Parcel.obtain();
        owner.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the start of what writeToParcel
        // wrote, not from its end.
        parcel.setDataPosition(0);
        return b_2.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void parcelledReceiverDeliversToItsOwner() {
        Bundle bundle = new Bundle();
        parcelled().d.send(3, bundle);
        assertEquals(3, results.get(0));
        // assertSame requires the very Bundle that was sent, not a copy, when sending directly on
        // the rebuilt copy.
        assertSame(bundle, results.get(1));
    }

    @Test
    public void proxyTransactsTheResultToTheStub() {
        Bundle bundle = new Bundle();
        bundle.putString("door", "open");
        // The proxy goes through a binder transaction, so the bundle is compared by its contents
        // rather than by identity. A null bundle must arrive as null.
        IResultReceiver proxy = new IResultReceiver.Stub.Proxy(parcelled().d.asBinder());
        proxy.send(4, bundle);
        proxy.send(5, null);
        assertEquals(4, results.get(0));
        assertEquals("open", ((Bundle) results.get(1)).getString("door"));
        assertEquals(5, results.get(2));
        assertNull(results.get(3));
    }
}
