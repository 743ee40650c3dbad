package com.priderex.caesar.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder side of IMyAidlInterface. Subclasses supply getResult, which answers transaction code 1.
 */
public abstract class IMyAidlInterface$Stub extends Binder
  implements IMyAidlInterface
{
  public IMyAidlInterface$Stub()
  {
    attachInterface(this, "com.priderex.caesar.sdk.IMyAidlInterface");
  }

  public static IMyAidlInterface asInterface(IBinder paramIBinder)
  {
    if (paramIBinder == null)
      return null;
    // A caller in the same process gets the local object back and skips Parcel marshalling. Other
    // processes get a Proxy.
    IInterface localIInterface = paramIBinder.queryLocalInterface("com.priderex.caesar.sdk.IMyAidlInterface");
    if ((localIInterface != null) && ((localIInterface instanceof IMyAidlInterface)))
      return (IMyAidlInterface)localIInterface;
    return new IMyAidlInterface$Stub$Proxy(paramIBinder);
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  @Override
  public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
    throws RemoteException
  {
    switch (paramInt1)
    {
    default:
      return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
    // This is Binder's INTERFACE_TRANSACTION. It replies with the descriptor so a caller can check
    // what it bound to.
    case 1598968902:
      paramParcel2.writeString("com.priderex.caesar.sdk.IMyAidlInterface");
      return true;
    case 1:
    }
    // This throws if the caller wrote a different descriptor token, so a mismatched client fails
    // before getResult runs.
    paramParcel1.enforceInterface("com.priderex.caesar.sdk.IMyAidlInterface");
    String str = getResult();
    paramParcel2.writeNoException();
    paramParcel2.writeString(str);
    return true;
  }
}
