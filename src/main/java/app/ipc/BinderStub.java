/*
 * Base for the receiving side of a binder interface. The constructor registers the object under
 * its descriptor, and onTransact checks the token on application call codes before passing every
 * unhandled code to the subclass's onRemoteTransact.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {
  protected BinderStub(String descriptor) {
    attachInterface(this, descriptor);
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // Codes up to LAST_CALL_TRANSACTION are application calls, and enforceInterface throws
    // SecurityException on a token mismatch.
    if (code <= LAST_CALL_TRANSACTION) {
      data.enforceInterface(getInterfaceDescriptor());
    } else if (super.onTransact(code, data, reply, flags)) {
      return true;
    }
    return onRemoteTransact(code, data, reply, flags);
  }

  protected abstract boolean onRemoteTransact(int code, Parcel data, Parcel reply, int flags);
}
