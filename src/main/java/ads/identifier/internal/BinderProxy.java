package ads.identifier.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {
	private final IBinder binder;
	private final String descriptor;
	
	protected BinderProxy(IBinder binder, String descriptor) {
		this.binder = binder;
		this.descriptor = descriptor;
	}
	
	/**
	 * Always recycles data. The caller owns the returned reply and must recycle it. On a
	 * RuntimeException or RemoteException the reply is recycled here before rethrowing.
	 */
	protected final Parcel transactAndRead(int command, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			this.binder.transact(command, data, reply, 0);
			// Rethrows any exception written by the remote side before a result is read.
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

	/**
	 * Starts each request with the interface token that the receiving side checks before reading
	 * arguments.
	 */
	protected final Parcel newRequestParcel() {
		Parcel parcel = Parcel.obtain();
		parcel.writeInterfaceToken(this.descriptor);
		return parcel;
	}
}
