/*
 * A Parcelable that carries an IResultReceiver binder between processes, so one side can send a
 * result code and a Bundle back to the other. A b_2 read from a Parcel holds the sender's proxy in
 * d, while one written for the first time creates a local b_3 stub for the other side to call
 * into. Results arriving at b_3 go to a, either posted through the Handler c or called directly; c
 * is always null, so they are called directly on the calling thread.
 */
package a.a.a.c;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import app.resultreceiver.IResultReceiver;

@SuppressLint({"BanParcelableUsage"})
public class b_2 implements Parcelable {
    // This is final and null, so the post branch in b_3.send never runs.
    public final Handler c = null;
    // This stays null until it is read from a Parcel or first written; writeToParcel creates it
    // lazily under the object lock.
    public IResultReceiver d;
    public static final Parcelable.Creator<b_2> CREATOR = new Creator<b_2>() {
        public b_2 createFromParcel(Parcel in) {
            return new b_2(in);
        }

        public b_2[] newArray(int size) {
            return new b_2[size];
        }
    };

   public class c_2 implements Runnable {
      public final int c;
      public final Bundle d;

      public c_2(int c, Bundle d) {
         this.c = c;
         this.d = d;
      }

      public void run() {
         // Hands on the code and Bundle that were captured when the result arrived.
         b_2.this.a(this.c, this.d);
      }
   }

   public class b_3 extends IResultReceiver.Stub {
      public b_3() {
      }

      public void send(int resultCode, Bundle resultData) {
         if (b_2.this.c != null) {
             b_2.this.c.post(b_2.this.new c_2(resultCode, resultData));
         } else {
            b_2.this.a(resultCode, resultData);
         }
      }
   }

   public b_2(Parcel in) {
      // asInterface returns null for a null binder, so d can be null here; writeToParcel will then
      // replace it with a local b_3.
      this.d = IResultReceiver.Stub.asInterface(in.readStrongBinder());
   }

   // The body is empty, so delivered results are dropped unless a subclass overrides this method.
   public void a(int resultCode, Bundle resultData) {
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel out, int flags) {
      // The lock means two concurrent writes create only one b_3, and both parcels carry the same
      // binder.
      synchronized(this) {
         if (this.d == null) {
            this.d = new b_3();
         }

         out.writeStrongBinder(this.d.asBinder());
      }
   }
}
