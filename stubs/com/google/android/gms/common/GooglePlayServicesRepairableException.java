// Stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException (Play services
// can't be had here): the checked exception ProviderInstaller declares; nothing throws it here.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
