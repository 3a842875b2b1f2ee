/*
 * Binder interface for the IObjectWrapper descriptor; Stub.asInterface returns null for a null
 * binder, the local object when it already implements ObjectWrapper, otherwise a proxy.
 */
package gms.dynamic;

import app.ipc.BinderStub;

import android.os.IBinder;
import android.os.IInterface;

public interface ObjectWrapper extends IInterface {
	public static abstract class Stub extends BinderStub implements ObjectWrapper
	{
		public Stub() {
			super("com.google.android.gms.dynamic.IObjectWrapper");
		}

		public static ObjectWrapper asInterface(IBinder binder)
		{
			if(binder == null) {return null;}
			IInterface iface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
			if (iface instanceof ObjectWrapper) {
				return (ObjectWrapper) iface;
			}
			return new ObjectWrapperProxy(binder);
		}
	}
}
