// Stand-in for com.google.android.gms.common.GooglePlayServicesNotAvailableException (Play services
// can't be had here): the checked exception ProviderInstaller declares; nothing throws it here.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
