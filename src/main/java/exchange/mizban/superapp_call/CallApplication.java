/*
 * The order of steps matters. AppHolder must be filled before any component reads it. The channel
 * must exist before the service posts to it. The core is started, with incoming-call vibration on,
 * before CallService is started.
 */
package exchange.mizban.superapp_call;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import app.AppHolder;

import exchange.mizban.superapp_call.service.CallService;

import notifications.NotificationHelper;

import org.linphone.core.Core;
import org.linphone.core.Factory;

/**
 * Sets up AppHolder and the incoming-call channel, starts the core, then CallService.
 */
public class CallApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppHolder.components = new AppHolder.Components(new AppHolder.ContextHolder(getApplicationContext()), new AppHolder.NameFormatter());
        // CallServiceTest looks up this channel id and expects high importance; on Android 8 and
        // later, a notification posted to a channel that does not exist is not shown.
        new NotificationHelper(this).createChannel(new NotificationChannel("exchange_mizban_incoming_call", "تماس ورودی", NotificationManager.IMPORTANCE_HIGH));
        Core core = Factory.instance().createCore(null, null, this);
        // ServiceCoreListener shows the incoming-call notification only while this option is on,
        // so turning it off silences every call.
        core.setVibrationOnIncomingCallEnabled(true);
        core.start();
        // A plain startService; CallServiceTest builds the service from this queued intent and
        // expects it to ring for a call that arrived earlier.
        startService(new Intent(this, CallService.class));
    }
}
