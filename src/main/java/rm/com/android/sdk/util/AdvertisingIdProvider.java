/*
 * Binds to the advertising id service by explicit package and waits for its binder through a
 * one-slot queue. It then reads the id and the limit flag with raw binder transactions.
 * ServiceConnection callbacks arrive on the main thread, which is why a main-thread caller is
 * refused: the poll would block the thread that has to deliver the binder. After a successful
 * bind, the finally block always unbinds.
 */
package rm.com.android.sdk.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asks the device's advertising id service for the id and the limit-tracking flag. Returns null
 * where no such service answers: on the main thread (the wait would block it), on a device without
 * the service, or after a two second wait.
 */
public class AdvertisingIdProvider {
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static AdvertisingIdInfo getAdvertisingIdInfo(Activity activity) throws Exception {
        if (activity == null || SdkUtils.isMainThread()) {
            return null;
        }
        Context context = activity.getApplicationContext();
        // setPackage makes the intent explicit, which bindService needs for services, and pins it
        // to that one package.
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // resolveService returns null when no matching service is installed, so binding is never
        // attempted in that case.
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            return null;
        }
        // Capacity 1 holds the single binder handed over. offer never blocks the callback thread;
        // a second delivery would simply be dropped.
        final BlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        try {
            // Waits at most 2 seconds. A binder that arrives later is not used, and the unbind
            // below drops the connection.
            IBinder binder = binders.poll(2, TimeUnit.SECONDS);
            if (binder == null) {
                return null;
            }
            // Both reads run while still bound. A RemoteException or an exception from the service
            // passes to the caller after the unbind.
            return new AdvertisingIdInfo(readId(binder), readLimitFlag(binder));
        } finally {
            context.unbindService(connection);
        }
    }

    private static String readId(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token must match what the service expects. readException then rethrows
            // any exception the service wrote into the reply before the result is read.
            data.writeInterfaceToken(SERVICE_INTERFACE);
            binder.transact(1, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels go back to the pool on every path, even when transact or readException
            // throws.
            reply.recycle();
            data.recycle();
        }
    }

    private static boolean readLimitFlag(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_INTERFACE);
            data.writeInt(1);
            binder.transact(2, data, reply, 0);
            reply.readException();
            // Any non-zero int counts as true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public static class AdvertisingIdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        AdvertisingIdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
