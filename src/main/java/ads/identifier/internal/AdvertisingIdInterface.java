/*
 * Declares the three binder calls of an advertising-id service: reading the id, reading the
 * tracking-limit flag and setting that flag.
 */
package ads.identifier.internal;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface AdvertisingIdInterface extends IInterface {

	public abstract String getAdvertisingId() throws RemoteException;

	public abstract boolean setAdTrackingLimited(boolean value) throws RemoteException;

	public abstract boolean isAdTrackingLimited() throws RemoteException;
}
