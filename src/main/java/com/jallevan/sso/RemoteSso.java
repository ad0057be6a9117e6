/*
 * Binder interface with two calls, each returning a string: a token and a user id. Stub is the
 * service side: onTransact checks the caller's interface token and dispatches by code to the
 * implementation. asInterface returns the local object in the same process, or else a Proxy that
 * writes each call into a Parcel and waits for the reply. Both sides must use the same DESCRIPTOR
 * and transaction codes.
 */
package com.jallevan.sso;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteSso extends IInterface {
	public static abstract class Stub extends Binder implements RemoteSso {
		private static final String DESCRIPTOR = "com.sina.sso.RemoteSSO";

		static final int TRANSACTION_getSsoToken = 1;

		static final int TRANSACTION_getSsoUserId = 2;

		public static com.jallevan.sso.RemoteSso asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// queryLocalInterface finds an object only when the binder lives in this process, and
			// then calls skip parceling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			if (((iin != null) && (iin instanceof com.jallevan.sso.RemoteSso))) {
				return ((com.jallevan.sso.RemoteSso) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			boolean result = true;
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				break;
			case TRANSACTION_getSsoToken:
				// enforceInterface throws if the caller's token differs from DESCRIPTOR, so a
				// mismatched client is rejected before the method runs.
				data.enforceInterface(DESCRIPTOR);
				String _result = getSsoToken();
				// The no-exception header must come before the result, since the proxy's
				// readException reads it first.
				reply.writeNoException();
				reply.writeString(_result);
				break;
			case TRANSACTION_getSsoUserId:
				data.enforceInterface(DESCRIPTOR);
				String _result1 = getSsoUserId();
				reply.writeNoException();
				reply.writeString(_result1);
				break;
			default:
				result = super.onTransact(code, data, reply, flags);
				break;
			}
			return result;
		}

		private static final class Proxy implements com.jallevan.sso.RemoteSso {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final IBinder asBinder() {
				return this.remote;
			}

			@Override
			public final String getSsoToken() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes this a blocking two-way call; readException rethrows an
					// exception written by the remote side.
					this.remote.transact(TRANSACTION_getSsoToken, _data, _reply,
							0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					// Recycled in finally, so both parcels go back to the pool even when transact
					// or readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public final String getSsoUserId() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(TRANSACTION_getSsoUserId, _data,
							_reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}

	public abstract String getSsoToken() throws RemoteException;

	public abstract String getSsoUserId() throws RemoteException;
}
