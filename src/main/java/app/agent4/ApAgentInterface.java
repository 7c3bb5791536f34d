/*
 * Defines a binder interface of seven calls, each paired with a transaction code, and the code
 * that carries those calls between processes. On the serving side, ApAgentStub.onTransact checks
 * the interface token, reads the arguments from the incoming Parcel in parameter order, calls the
 * abstract method, and writes an exception-free header followed by the result. On the calling
 * side, asInterface returns either the local stub or an ApAgentProxy. The proxy's sendRequest
 * writes arguments in the same order that the stub reads them. ParcelUtils frames each nullable
 * Parcelable with an int presence marker, so both sides agree on which values are null.
 */
package app.agent4;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ApAgentInterface
	extends IInterface {

	 int getVersion() throws RemoteException;

	 /**
	  * Codes are offsets from FIRST_CALL_TRANSACTION, so these seven take the values 1 to 7, and
	  * caller and stub must use the same value for each call.
	  */
	 int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 0;

	 String getAgentName() throws RemoteException;

	 int TRANSACTION_getAgentName = IBinder.FIRST_CALL_TRANSACTION + 1;

	 Bundle startSession(String first, String second,
	                             String third, Messenger messenger);

	 int TRANSACTION_startSession = IBinder.FIRST_CALL_TRANSACTION + 2;

	 Bundle connectMessenger(Messenger messenger, int code) throws RemoteException;

	 int TRANSACTION_connectMessenger = IBinder.FIRST_CALL_TRANSACTION + 3;

	 Bundle disconnectMessenger(Messenger messenger);

	 int TRANSACTION_disconnectMessenger = IBinder.FIRST_CALL_TRANSACTION + 4;

	 Bundle sendRequest(String first, String second,
	                            String third, Bundle extras, Messenger replyTo) throws RemoteException;

	 int TRANSACTION_sendRequest = IBinder.FIRST_CALL_TRANSACTION + 5;

	 Bundle updateSession(Bundle extras,
	                              Messenger replyTo) throws RemoteException;

	 int TRANSACTION_updateSession = IBinder.FIRST_CALL_TRANSACTION + 6;

	/**
	 * Parcel conversion utilities for .aidl stub.
	 */
	class ParcelUtils {
		/**
		 * Reads the int marker written by writeParcelable: 0 yields null without touching the
		 * creator, and any other value makes the creator read the object that follows.
		 */
		private static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> parcelableCreator) {
			return parcel.readInt() != 0 ? parcelableCreator.createFromParcel(parcel) : null;
		}

		/**
		 * Writes 1 followed by the object's own fields, or a lone 0 for null; readParcelable
		 * depends on this exact framing.
		 */
		private static <T extends Parcelable> void writeParcelable(Parcel parcel, T item, int flags) {
			if (item != null) {
				parcel.writeInt(1);
				item.writeToParcel(parcel, flags);
			} else {
				parcel.writeInt(0);
			}
		}
	}

	abstract class ApAgentStub
		extends Binder
		implements ApAgentInterface {
		/**
		 * The caller writes this token and enforceInterface checks it, so a caller and a stub
		 * holding different strings fail every call in the checked range.
		 */
		private static final String DESCRIPTOR = "com.lannotia.apagent.IApAgent";

		public ApAgentStub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder. Returns the stub itself when the binder lives in this
		 * process and was attached with DESCRIPTOR, and otherwise returns a proxy that wraps the
		 * remote binder.
		 */
		public static ApAgentInterface asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}

			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null && iInterface instanceof ApAgentInterface) {
				return (ApAgentInterface) iInterface;
			}

			return new ApAgentProxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
			// 16777215 is LAST_CALL_TRANSACTION, so only user call codes must carry the interface
			// token; INTERFACE_TRANSACTION lies outside this range and is answered without one.
			if (code >= 1 && code <= 16777215) {
				data.enforceInterface(DESCRIPTOR);
			}

			Bundle result;
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_getVersion: {
					int i = getVersion();
					reply.writeNoException();
					reply.writeInt(i);
					return true;
				}
				case TRANSACTION_getAgentName: {
					String s = getAgentName();
					reply.writeNoException();
					reply.writeString(s);
					return true;
				}
				// Arguments are read in the same order the caller wrote them, and the Messenger
				// comes back null when its marker is 0.
				case TRANSACTION_startSession: {
					result = startSession(data.readString(),
						data.readString(),
						data.readString(),
						ParcelUtils.readParcelable(data, Messenger.CREATOR));
					reply.writeNoException();
					// Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the Bundle as a
					// return value; a null result is sent as a lone 0 marker.
					ParcelUtils.writeParcelable(reply, result, 1);
					return true;
				}
				case TRANSACTION_connectMessenger: {
					// The Messenger is read before the int, matching the parameter order the
					// caller writes.
					result = connectMessenger((Messenger) ParcelUtils.readParcelable(data, Messenger.CREATOR), data.readInt());
					reply.writeNoException();
					ParcelUtils.writeParcelable(reply, result, 1);
					return true;
				}
				case TRANSACTION_disconnectMessenger: {
					result = disconnectMessenger(ParcelUtils.readParcelable(data, Messenger.CREATOR));
					reply.writeNoException();
					ParcelUtils.writeParcelable(reply, result, 1);
					return true;
				}
				case TRANSACTION_sendRequest: {
					result = sendRequest(data.readString(),
						data.readString(),
						data.readString(),
						ParcelUtils.readParcelable(data, Bundle.CREATOR),
						ParcelUtils.readParcelable(data, Messenger.CREATOR));
					reply.writeNoException();
					ParcelUtils.writeParcelable(reply, result, 1);
					return true;
				}
				case TRANSACTION_updateSession: {
					result = updateSession(ParcelUtils.readParcelable(
						data, Bundle.CREATOR),
						ParcelUtils.readParcelable(data, Messenger.CREATOR));
					reply.writeNoException();
					ParcelUtils.writeParcelable(reply, result, 1);
					return true;
				}
			}

			// Codes not matched above go to Binder's default handling, which serves the
			// framework's own codes and returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Only {@link #sendRequest} is forwarded to the remote binder.
		 */
		private static class ApAgentProxy
			implements ApAgentInterface {
			private IBinder mRemote;

			ApAgentProxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public int getVersion() {
				throw new UnsupportedOperationException();
			}

			@Override
			public String getAgentName() {
				throw new UnsupportedOperationException();
			}

			@Override
			public Bundle startSession(String first, String second, String third, Messenger messenger) {
				throw new UnsupportedOperationException();
			}

			@Override
			public Bundle connectMessenger(Messenger messenger, int code) {
				throw new UnsupportedOperationException();
			}

			@Override
			public Bundle disconnectMessenger(Messenger messenger) {
				throw new UnsupportedOperationException();
			}

			@Override
			public Bundle updateSession(Bundle extras, Messenger replyTo) {
				throw new UnsupportedOperationException();
			}

			@Override
			public Bundle sendRequest(String first, String second, String third, Bundle extras,
			                          Messenger messenger)
				throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				Bundle result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(first);
					data.writeString(second);
					data.writeString(third);
					ParcelUtils.writeParcelable(data, extras, 0);
					ParcelUtils.writeParcelable(data, messenger, 0);

					// Flags 0 makes the call synchronous, so this blocks until the remote
					// onTransact has filled _reply.
					mRemote.transact(ApAgentStub.TRANSACTION_sendRequest, data, _reply, 0);
					// Rethrows any exception the remote side wrote in place of writeNoException,
					// before any result is read.
					_reply.readException();
					result = ParcelUtils.readParcelable(_reply, Bundle.CREATOR);
				} finally {
					_reply.recycle();
					data.recycle();
				}

				return result;
			}
		}
	}
}
