// The host's part of a start, which Android does on a device: the server stand-in on this
// machine, the two services created and handed to the app's bindService calls, and the main
// looper run until the app has what it waits for.
package com.norbelor.sixmins.start;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.norbelor.sixmins.models.AudioService;
import com.norbelor.sixmins.models.Mp3Service;
import com.norbelor.sixmins.server.ServerConfigs;
import com.norbelor.sixmins.stub.ServerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {
    private static ServerStandIn server;

    private AppHost() {
    }

    /** Starts the server stand-in once and points the app's server setting at it. */
    public static ServerStandIn server() {
        try {
            if (server == null) server = new ServerStandIn(new File("stubs/server/data"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ServerConfigs.SERVER_URL = server.url();
        return server;
    }

    /** The device's Wi-Fi and mobile networks, both connected or both not. */
    public static void network(boolean connected) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (Object[] type : new Object[][]{{ConnectivityManager.TYPE_WIFI, "WIFI"}, {ConnectivityManager.TYPE_MOBILE, "MOBILE"}}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(null, (Integer) type[0], 0, true,
                    connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", type[1]);
            shadowOf(manager).setNetworkInfo((Integer) type[0], info);
        }
    }

    /** Creates AudioService and Mp3Service and hands their binders to the app's bindService calls. */
    public static void provideServices() {
        Application app = RuntimeEnvironment.getApplication();
        provide(app, Robolectric.setupService(AudioService.class));
        provide(app, Robolectric.setupService(Mp3Service.class));
    }

    private static void provide(Application app, Service service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service.getClass()),
                new ComponentName(app, service.getClass()), service.onBind(null));
    }

    /** Runs the main looper, as the device would, until the condition holds (10 s at most). */
    public static boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
