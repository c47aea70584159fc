package ads.identifier.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Holds the binder and descriptor. transactAndRead always recycles data and returns a reply that
 * the caller must recycle.
 */
public class ServiceProxy implements IInterface {
	private final IBinder binder;
	private final String descriptor;
	
	protected ServiceProxy(IBinder binder, String descriptor) {
		this.binder = binder;
		this.descriptor = descriptor;
	}
	
	protected final Parcel transactAndRead(int command, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			this.binder.transact(command, data, reply, 0);
			// Rethrows a remote exception before any result is read. On a RuntimeException the
			// reply is recycled here before rethrowing, as it is on a RemoteException.
			reply.readException();
		} catch (RemoteException | RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}
		return reply;
	}

	@Override
    public IBinder asBinder() {
		return this.binder;
	}

	protected final Parcel newRequestParcel() {
		Parcel parcel = Parcel.obtain();
		parcel.writeInterfaceToken(this.descriptor);
		return parcel;
	}
}
