/*
 * Binder proxy for the same IObjectWrapper descriptor, created only by
 * ObjectWrapper.Stub.asInterface.
 */
package gms.dynamic;

import app.ipc.AbstractBinderProxy;

import android.os.IBinder;

public final class ObjectWrapperProxy extends AbstractBinderProxy implements ObjectWrapper
{
	ObjectWrapperProxy(IBinder binder) {
		super(binder, "com.google.android.gms.dynamic.IObjectWrapper");
	}
}
