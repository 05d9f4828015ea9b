/*
 * A Binder interface that delivers an int result code and an optional Bundle across processes, in
 * the usual AIDL shape. Stub is the receiving side: asInterface returns the local object when the
 * binder lives in this process, and otherwise wraps the remote binder in Proxy. Proxy.send writes
 * the descriptor token, the code, a presence flag and the Bundle, then makes a one-way
 * transaction. Stub.onTransact reads these back in the same order before calling send.
 */
package app.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
   abstract class Stub extends Binder implements IResultReceiver {

      public Stub() {
         // Attaching the descriptor lets queryLocalInterface find this object, so asInterface
         // returns it directly within the same process instead of wrapping it in a Proxy.
         this.attachInterface(this, "android.support.v4.os.IResultReceiver");
      }

      public static IResultReceiver asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iInterface = obj.queryLocalInterface("android.support.v4.os.IResultReceiver");
            return iInterface != null && iInterface instanceof IResultReceiver ? (IResultReceiver)iInterface : new Proxy(obj);
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         Bundle resultData;
         switch (code) {
            case IBinder.FIRST_CALL_TRANSACTION:
               // This throws SecurityException when the sender's token differs from the
               // descriptor, so a mismatched parcel is rejected before any field is read.
               data.enforceInterface("android.support.v4.os.IResultReceiver");
               int resultCode = data.readInt();
               // A zero flag before the Bundle means the sender passed no result data, so send
               // receives null.
               if (data.readInt() != 0) {
                  resultData = Bundle.CREATOR.createFromParcel(data);
               } else {
                  resultData = null;
               }

               this.send(resultCode, resultData);
               return true;
            // The reply is this interface's descriptor.
            case IBinder.INTERFACE_TRANSACTION:
               reply.writeString("android.support.v4.os.IResultReceiver");
               return true;
            default:
               return super.onTransact(code, data, reply, flags);
         }
      }

      public static class Proxy implements IResultReceiver {
         public IBinder mRemote;

         public Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public void send(int resultCode, Bundle resultData) {
            Parcel data = Parcel.obtain();
            try {
               data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
               data.writeInt(resultCode);
               if (resultData != null) {
                  // This 1 or 0 flag is what onTransact reads to decide whether a Bundle follows,
                  // so the two must stay in step.
                  data.writeInt(1);
                  resultData.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }
               // FLAG_ONEWAY makes transact return without waiting for the receiver, which is why
               // no reply parcel is passed and send reports nothing back.
               this.mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
            } catch (RemoteException e) {
               // A one-way call to a receiver whose process is gone has nobody left to tell.
            } finally {
               // Parcel.obtain takes from a shared pool, and the finally block returns the parcel
               // on every path, including when writing the Bundle throws.
               data.recycle();
            }
         }
      }
   }

   void send(int resultCode, Bundle resultData);
}
