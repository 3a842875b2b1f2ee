package gms.dynamic;

import X0.a_2;

import android.os.IBinder;

/**
 * Client side of a binder from another process. It uses the same descriptor as ObjectWrapper.Stub.
 */
public final class ObjectWrapperProxy extends a_2 implements ObjectWrapper
{
	ObjectWrapperProxy(IBinder binder) {
		super(binder, "com.google.android.gms.dynamic.IObjectWrapper");
	}
}
