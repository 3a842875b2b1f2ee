/*
 * Base for the client side of a binder interface. A subclass gets a request parcel that already
 * carries the interface token, writes its arguments, then sends it with transactAndRead for a call
 * that waits for a reply or transactOneway for a call that does not. Both send paths recycle the
 * request parcel, so the caller must not touch it after handing it over.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AbstractBinderProxy implements IInterface {
  private final IBinder remote;

  private final String descriptor;

  protected AbstractBinderProxy(IBinder remote, String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }

  protected final Parcel obtainRequestParcel() {
    Parcel data = Parcel.obtain();
    // The descriptor goes first so that the receiving stub's enforceInterface can reject a
    // mismatched caller.
    data.writeInterfaceToken(descriptor);
    return data;
  }

  @Override
  public final IBinder asBinder() {
    return remote;
  }

  protected final void transactAndRead(int code, Parcel data) throws RemoteException {
    Parcel reply;
    reply = Parcel.obtain();
    try {
      remote.transact(code, data, reply, 0);
      // Rethrows any exception the remote side wrote into the reply header.
      reply.readException();
    } finally {
      data.recycle();
      reply.recycle();
    }
  }

  protected final void transactOneway(int code, Parcel data) {
    try {
      try {
        // A one-way call has no reply parcel and returns without waiting for the remote side.
        remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
      } finally {
        data.recycle();
      }
    } catch (RemoteException e) {
      throw sneakyThrow(e);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The type parameter is inferred as RuntimeException at the call site and the cast is erased,
    // so the original RemoteException propagates unchanged.
    throw (T) thrown;
  }
}
