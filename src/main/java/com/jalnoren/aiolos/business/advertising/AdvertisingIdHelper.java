/*
 * Returns the device's advertising ID by binding to the Google Play services advertising-ID
 * service and speaking its binder protocol by hand. AdServiceConnection passes the binder from the
 * connection callback to the waiting caller through a one-slot queue. AdvertisingIdBinderProxy
 * marshals the two calls. The ID is read only when the service reports that ad tracking is not
 * limited, and the service is unbound afterwards.
 */
package com.jalnoren.aiolos.business.advertising;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 使用Google Play Service获取 AdvertisingId
 */
public class AdvertisingIdHelper {
    /**
     * 获取 AdvertisingId
     * 注意：不能在主线程内调用
     */
    public static String fetchAdvertisingId(Context context) {
        // Stays empty when binding fails or ad tracking is limited.
        String advertisingId = "";
        // takeBinder blocks until onServiceConnected runs, and the platform delivers that callback
        // on the main thread, so waiting here would never end; a message text is returned in place
        // of an ID.
        if(Looper.getMainLooper() == Looper.myLooper()){
            advertisingId = "Cannot call in the main thread, You must call in the other thread";
            return advertisingId;
        }
        AdServiceConnection adServiceConnection = new AdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // The unbind in finally happens only when binding succeeded, and it also runs if a binder
        // call throws.
        if (context.bindService(intent, adServiceConnection, Context.BIND_AUTO_CREATE)) {
            try {
                AdvertisingIdBinderProxy adBinder = new AdvertisingIdBinderProxy(adServiceConnection.takeBinder());
                // The ID is queried only when the service reports tracking not limited; otherwise
                // the empty result stands.
                if (!adBinder.isLimitAdTrackingEnabled(true)) {
                    advertisingId = adBinder.getId();
                }
            } finally {
                context.unbindService(adServiceConnection);
            }
        }
        return advertisingId;
    }

    /**
     * 不声明受检异常地将其原样抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(e), so the
        // compiler treats that branch as ending.
        throw (T) throwable;
    }

    /**
     * Wraps the raw binder and writes each request parcel by hand: the interface token first, then
     * any arguments.
     */
    private static final class AdvertisingIdBinderProxy implements IInterface {
        public AdvertisingIdBinderProxy(IBinder binder) {
            this.remote = binder;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        private IBinder remote;

        public String getId() {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                remote.transact(0x01, data, reply, 0);
                // readException rethrows an exception the service wrote into the reply, before the
                // result is read.
                reply.readException();
                id = reply.readString();
            } catch (RemoteException e) {
                throw sneakyThrow(e);
            } finally {
                // Both parcels go back to the pool on every path, including a thrown
                // RemoteException.
                reply.recycle();
                data.recycle();
            }
            return id;
        }

        public boolean isLimitAdTrackingEnabled(boolean paramBoolean) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitAdTracking;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(paramBoolean ? 1 : 0);
                remote.transact(2, data, reply, 0);
                reply.readException();
                // The reply carries the flag as an int; any nonzero value means limited.
                limitAdTracking = 0 != reply.readInt();
            } catch (RemoteException e) {
                throw sneakyThrow(e);
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limitAdTracking;
        }
    }

    /**
     * Hands the binder from the callback thread to the thread blocked in takeBinder.
     */
    private final static class AdServiceConnection implements ServiceConnection {
        boolean retrieved = false;
        /**
         * Capacity one: put waits if a binder is already queued and not yet taken.
         */
        private final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.queue.put(service);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        public IBinder takeBinder() {
            // Single use: a second call throws rather than waiting on a queue that will never be
            // filled again.
            if (this.retrieved) throw new IllegalStateException();
            this.retrieved = true;
            try {
                return this.queue.take();
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            }
        }
    }
}
