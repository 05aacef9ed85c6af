/*
 * Defines a one-method binder callback that carries an int print result across processes. Stub is
 * the receiving side: it unpacks incoming transactions and calls the implementer's onFinish. Proxy
 * is the sending side: it packs the int into a Parcel and transacts it to a remote Stub.
 * asInterface chooses between them, so a caller in the same process gets the object itself and any
 * other caller gets a Proxy.
 */
package com.landicorp.pos.device.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPrintCallback extends IInterface{
    /**
     * 打印状态回调函数
     */
    void onFinish(int result) throws RemoteException;

    public abstract static class Stub extends Binder implements IPrintCallback
    {
        /**
         * Proxy writes this token first, and onTransact checks it before reading arguments, so the
         * two strings must stay identical.
         */
        private static final String DESCRIPTOR = "com.landicorp.pos.device.service.IPrintCallback";
        static final int TRANSACTION_onFinish = 1;
        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }
        /**
         * 调用本服务，获得aidl接口实例
         */
        public static IPrintCallback asInterface(IBinder obj)
        {
            if (obj == null) {
                return null;
            }
            // A non-null local interface means the binder lives in this process, so calls go
            // straight to the object without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && ((iin instanceof IPrintCallback))) {
                return (IPrintCallback)iin;

            }
            return new Proxy(obj);
        }
        /**
         * 实例化aidl接口内容，实现接口的方法
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                default:
                    return super.onTransact(code, data, reply, flags);
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onFinish:
                    // Verifies the token the Proxy wrote first; the int can only be read correctly
                    // after this step has consumed the token.
                    data.enforceInterface(DESCRIPTOR);
                    onFinish(data.readInt());
                    reply.writeNoException();
                    return true;
            }
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        private static class Proxy implements IPrintCallback
        {
            private IBinder mRemote;
            Proxy(IBinder inbinder)
            {
                mRemote = inbinder;
            }
            /**
             * 返回远程接口
             */
            public IBinder asBinder()
            {
                return mRemote;
            }
            /**
             * 打印状态回调函数
             */
            public void onFinish(int nResult)
                    throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    // Spelled out instead of using DESCRIPTOR; if one changes without the other,
                    // enforceInterface on the receiving side rejects the call.
                    _data.writeInterfaceToken("com.landicorp.pos.device.service.IPrintCallback");
                    _data.writeInt(nResult);
                    mRemote.transact(TRANSACTION_onFinish, _data, _reply, 0);
                    // Rethrows any exception that the receiving side recorded in the reply instead
                    // of writeNoException.
                    _reply.readException();
                }
                finally
                {
                    // Both Parcels go back to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor(){
                return DESCRIPTOR;
            }
        }
    }
}
