/*
 * Defines a Binder interface with one call, getResult, and its server side. Stub answers a remote
 * call by running getResult and writing the string into the reply. asInterface gives a client
 * either the local object or a Proxy.
 */
package com.priderex.caesar.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A service that hands out one result string (getResult) to other processes.
 */
public interface IMyAidlInterface extends IInterface
{
  String getResult()
    throws RemoteException;

  /**
   * Binder side of IMyAidlInterface. Subclasses supply getResult, which answers transaction code 1.
   */
  public static abstract class Stub extends Binder
    implements IMyAidlInterface
  {
    public Stub()
    {
      // Registers this object under the descriptor, which is what queryLocalInterface in
      // asInterface finds for callers in the same process.
      attachInterface(this, "com.priderex.caesar.sdk.IMyAidlInterface");
    }

    public static IMyAidlInterface asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // A caller in the same process gets the local object back and skips Parcel marshalling. Other
      // processes get a Proxy.
      IInterface iin = binder.queryLocalInterface("com.priderex.caesar.sdk.IMyAidlInterface");
      if ((iin != null) && ((iin instanceof IMyAidlInterface)))
        return (IMyAidlInterface)iin;
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Unknown codes go to Binder's own handling; FIRST_CALL_TRANSACTION, the getResult call,
      // falls out of the switch into the code below.
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // This is Binder's INTERFACE_TRANSACTION. It replies with the descriptor so a caller can check
      // what it bound to.
      case INTERFACE_TRANSACTION:
        reply.writeString("com.priderex.caesar.sdk.IMyAidlInterface");
        return true;
      case FIRST_CALL_TRANSACTION:
      }
      // This throws if the caller wrote a different descriptor token, so a mismatched client fails
      // before getResult runs.
      data.enforceInterface("com.priderex.caesar.sdk.IMyAidlInterface");
      String result = getResult();
      // The reply holds the no-exception marker and then the string, and a reader must take them
      // in that order.
      reply.writeNoException();
      reply.writeString(result);
      return true;
    }
  }
}
