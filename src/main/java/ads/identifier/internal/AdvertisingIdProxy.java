/*
 * Client side of the advertising-id service: each call builds a request parcel headed by the
 * service descriptor, sends it through the inherited transactAndRead with a fixed command code (1
 * for the id, 2 to set the flag, 6 to read it) and reads a single result from the reply.
 */
package ads.identifier.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends BinderProxy implements AdvertisingIdInterface {
	AdvertisingIdProxy(IBinder binder) {
		super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
	}

	@Override
	public final boolean setAdTrackingLimited(boolean value) throws RemoteException {
		Parcel data = newRequestParcel();
		ParcelUtils.writeBoolean(data, value);
		Parcel reply = transactAndRead(2, data);
		boolean returnValue = ParcelUtils.readBoolean(reply);
		// transactAndRead has already recycled the request parcel, but the reply belongs to this
		// method, so it is recycled here once its value is read.
		reply.recycle();
		return returnValue;
	}

	@Override
	public final String getAdvertisingId() throws RemoteException {
		Parcel data = newRequestParcel();
		Parcel reply = transactAndRead(1, data);
		String returnValue = reply.readString();
		reply.recycle();
		return returnValue;
	}

	@Override
	public final boolean isAdTrackingLimited() throws RemoteException {
		Parcel data = newRequestParcel();
		Parcel reply = transactAndRead(6, data);
		boolean returnValue = ParcelUtils.readBoolean(reply);
		reply.recycle();
		return returnValue;
	}
}
