/*
 * Runs as the Android service that keeps Linphone calls alive. On creation it makes a
 * low-importance channel on API 26+, gets the vibrator and audio manager, and tries to register
 * ServiceCoreListener on the core. onStartCommand retries that registration until it succeeds. If
 * calls already exist at registration, the service goes foreground and, for a ringing incoming
 * call, posts the incoming-call notification. That notification (id 100) opens
 * IncomingCallActivity full screen or with the answer flag, sends decline to
 * NotificationBroadcastReceiver, and may start vibration. onDestroy removes the listener and
 * clears the foreground flag in CoreManager.
 */
package exchange.mizban.superapp_call.service;

import notifications.NotificationHelper;
import notifications.PersonInfo;
import notifications.NotificationBuilder;
import notifications.CallStyleBuilder;

import servicecore.ServiceCoreListener;

import app.AppHolder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import exchange.mizban.superapp_call.R;
import exchange.mizban.superapp_call.incoming_call_ui.IncomingCallActivity;
import exchange.mizban.superapp_call.notification.NotificationBroadcastReceiver;

import java.util.Objects;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.RegistrationState;
import org.linphone.core.tools.Log;
import org.linphone.core.tools.compatibility.DeviceUtils;
import org.linphone.core.tools.service.CoreManager;
import org.linphone.mediastream.Version;

public class CallService extends Service {
    public static RegistrationState registrationState;
    public static Call.State callState;
    /**
     * Static, so it is shared across instances. It holds the unformatted name chosen by the last
     * showIncomingCallNotification and is empty when the address gave no name.
     */
    public static String callerName;
    public Vibrator vibrator;
    public AudioManager audioManager;
    /**
     * Set to true whenever DeviceUtils.vibrate is started for an incoming call.
     */
    public boolean vibrating;
    /**
     * Mirrors the value passed to CoreManager.setServiceRunningAsForeground.
     */
    public boolean foregroundActive = false;
    public Notification notification = null;
    public final ServiceCoreListener coreListener = new ServiceCoreListener(this);
    /**
     * Stays false while the core isn't ready, so a later start request retries the registration.
     */
    public boolean listenerAdded = false;

    /**
     * Succeeds only when CoreManager is ready and its core is non-null; in every other case it
     * only logs.
     */
    public final void addCoreListener() {
        Log.i("[Core Service] Trying to add the Service's CoreListener to the Core...");
        if (CoreManager.isReady()) {
            Core core = CoreManager.instance().getCore();
            if (core != null) {
                Log.i("[Core Service] Core Manager found, adding our listener");
                core.addListener(coreListener);
                listenerAdded = true;
                Log.i("[Core Service] CoreListener succesfully added to the Core");

                // Calls that began before registration sent no events to this listener. Foreground
                // mode and the notification are therefore set up here directly.
                if (core.getCallsNb() > 0) {
                    Log.w("[Core Service] Core listener added while at least one call active !");
                    startForegroundNotification();
                    Call call = core.getCurrentCall();
                    if (call != null) {
                        // Notifies only for an incoming call in IncomingReceived, not early media,
                        // and only when the core's vibration-on-incoming-call setting is on.
                        if (call.getDir() == Call.Dir.Incoming && call.getState() == Call.State.IncomingReceived && core.isVibrationOnIncomingCallEnabled())
                            showIncomingCallNotification(call.getRemoteAddress());
                    } else
                        Log.w("[Core Service] Couldn't find current call...");
                }
            } else
                Log.e("[Core Service] CoreManager instance found but Core is null!");
        } else
            Log.w("[Core Service] CoreManager isn't ready yet...");
    }

    public final void startForegroundNotification() {
        Log.i("[Core Service] Starting service as foreground");
        // Built once and cached in the field, so later calls reuse the same notification object.
        if (notification == null) {
            NotificationBuilder builder = new NotificationBuilder(this, "org_linphone_core_service_notification_channel");

            builder.contentTitle = NotificationBuilder.formatText("تماس ارتباط");
            builder.contentText = NotificationBuilder.formatText("تماس ارتباط در جریان است");
            builder.notification.icon = getApplicationInfo().icon;
            builder.setFlag(Notification.FLAG_AUTO_CANCEL, false);
            builder.category = Notification.CATEGORY_SERVICE;
            builder.priority = Notification.PRIORITY_LOW;
            builder.notification.when = System.currentTimeMillis();
            builder.ongoing = true;
            builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
            notification = builder.build();
        }

        // Id 1 keeps the foreground notification apart from the incoming-call notification, which
        // uses id 100.
        DeviceUtils.startCallForegroundService(this, 1, notification);
        foregroundActive = true;
        if (CoreManager.isReady())
            CoreManager.instance().setServiceRunningAsForeground(foregroundActive);
    }

    /**
     * Builds and posts the ringing notification under id 100, then decides whether to vibrate.
     */
    public final void showIncomingCallNotification(Address address) {
        // Determine display name
        String displayName = "";
        if (address != null) {
            String username = address.getUsername();
            if (username != null && !username.isEmpty()) {
                displayName = username;
            } else {
                String name = address.getDisplayName();
                if (name != null && !name.isEmpty()) {
                    displayName = name;
                }
            }
        }
        callerName = displayName;


        // The notification uses the formatted name, while the static callerName keeps the raw one.
        String formattedName = AppHolder.components.nameFormatter.format(displayName);

        // Pending Intents
        Context context = AppHolder.components.contextHolder.context;
        Intent fullscreenIntent = new Intent(context, IncomingCallActivity.class);
        fullscreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fullscreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Tapping the notification and a full-screen launch both use this intent, which has no
        // answer flag, so they only show the screen.
        PendingIntent fullscreenIntentPI = PendingIntent.getActivity(
                context,
                0,
                fullscreenIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        IconCompat placeholderIcon = IconCompat.createWithResource(context, R.drawable.call_notification_placeholder);
        PersonInfo caller = new PersonInfo();
        caller.name = formattedName;
        caller.icon = placeholderIcon;
        caller.uri = null;
        caller.key = null;
        caller.bot = false;
        caller.important = false;

        // Decline Intent
        Intent declineIntent = new Intent(context,
                NotificationBroadcastReceiver.class);
        declineIntent.setAction("org.linphone.HANGUP_CALL_ACTION");
        // The value is only checked for non-null by the receiver, so an empty displayName still
        // lets the action run.
        declineIntent.putExtra("REMOTE_ADDRESS", displayName);
        PendingIntent declineIntentPi = PendingIntent.getBroadcast(
                context,
                50,
                declineIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Answer Intent
        Intent answerIntent = new Intent(context,
                IncomingCallActivity.class);
        // Read in IncomingCallActivity.onCreate, which then answers immediately.
        answerIntent.putExtra("org.linphone.ANSWER_CALL_ON_LAUNCH", true);
        answerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        answerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        answerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request codes 0 and 1 keep this and the full-screen PendingIntent apart. Both target
        // IncomingCallActivity, and Intent matching ignores extras. With equal codes,
        // FLAG_UPDATE_CURRENT would merge them and the full-screen launch would also answer.
        PendingIntent answerIntentPi = PendingIntent.getActivity(
                context,
                1,
                answerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Call Style için Actions
        Objects.requireNonNull(declineIntentPi, "declineIntent is required");
        Objects.requireNonNull(answerIntentPi, "answerIntent is required");

        CallStyleBuilder style = new CallStyleBuilder();
            style.callType = 1; // incoming call
            // If the formatter returns an empty or null name, this throws
            // IllegalArgumentException. Nothing is then posted and no vibration starts, and the
            // exception reaches the caller.
            if (TextUtils.isEmpty(formattedName)) {
                throw new IllegalArgumentException("person must have a non-empty a name");
            }
            style.person = caller;
            style.answerIntent = answerIntentPi;
            style.declineIntent = declineIntentPi;
            style.hangupIntent = null;
            style.declineColor = Color.parseColor("#D32F2F");
            style.answerColor = Color.parseColor("#388E3C");
            style.answerButtonText = "ارتباط";

        // The caller name goes into the content text only below 31.
        boolean isCallStyleNotification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S; // Use build version S and above for call style and legacy notification otherwise
        String channel = "exchange_mizban_incoming_call";
        NotificationBuilder builder = new NotificationBuilder(context, channel);
        builder.notification.icon = R.drawable.ic_phone;
        builder.contentTitle = NotificationBuilder.formatText("ارتباط");
        builder.category = Notification.CATEGORY_CALL;
        builder.priority = Notification.PRIORITY_HIGH;
        builder.number = 1;
        builder.notification.when = System.currentTimeMillis();
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, false);
        builder.ongoing = true;
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.contentIntent = fullscreenIntentPI;
        builder.color = Color.parseColor("#E7A31B"); // Amber color
        builder.fullScreenIntent = fullscreenIntentPI;
        builder.setFlag(Notification.FLAG_HIGH_PRIORITY, true);
        builder.setStyle(style);

        PersonInfo person = new PersonInfo();
        person.name = formattedName;
        person.icon = placeholderIcon;
        person.uri = null;
        person.key = null;
        person.bot = false;
        person.important = false;
        builder.people.add(person);

        builder.showWhen = true;
        // Reposting under the same id updates the notification without alerting again.
        builder.onlyAlertOnce = true;
        if (!isCallStyleNotification)
            builder.contentText = NotificationBuilder.formatText(formattedName);


        Notification notification = builder.build();
        NotificationHelper notif = new NotificationHelper(context);
        // Id 100 is the one that IncomingCallActivity.answerCall and NotificationBroadcastReceiver
        // cancel.
        notif.notify(null,  100, notification);

        // --- Vibration Logic ---
        if (vibrator != null && vibrator.hasVibrator()) {
            // In silent mode the phone vibrates only if Do Not Disturb makes an exception for
            // favorites and the caller is a favorite contact. In vibrate or normal ringer mode it
            // always vibrates.
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                if (DeviceUtils.checkIfDoNotDisturbAllowsExceptionForFavoriteContacts(this)) {
                    if (DeviceUtils.checkIfIsFavoriteContact(this, address)) {
                        Log.i("[Core Service] Ringer mode is set to silent unless for favorite contact, which seems to be the case here, so starting vibrator");
                        DeviceUtils.vibrate(vibrator);
                        vibrating = true;
                    } else
                        Log.i("[Core Service] Do not vibrate as ringer mode is set to silent and calling username / SIP address isn't part of a favorite contact");
                } else
                    Log.i("[Core Service] Do not vibrate as ringer mode is set to silent");
            } else {
                Log.i("[Core Service] Starting vibrator");
                DeviceUtils.vibrate(vibrator);
                vibrating = true;
            }
        } else
            Log.e("[Core Service] Device doesn't have a vibrator");
    }
    @Override
    public final void onCreate() {
        super.onCreate();
        Factory.instance();
        // Create the notification channel on Android 8.0 and above
        if (Version.sdkAboveOrEqual(26)) {
            Log.i("[Core Service] Android >= 8.0 detected, creating notification channel");
            NotificationHelper notif = new NotificationHelper(this);
            int importance = NotificationManager.IMPORTANCE_LOW;
            // The channel id matches the one used by startForegroundNotification, so the
            // foreground notification is posted to this channel.
            NotificationChannel channel = new NotificationChannel("org_linphone_core_service_notification_channel", "Linphone Core Service", importance);
            channel.setDescription("Used to keep the call(s) alive");
            // Disable vibration and lights
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setShowBadge(false);
            notif.createChannel(channel);
        }
        // Try to obtain the vibrator
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Does nothing useful if the core isn't ready yet; onStartCommand tries again while
        // listenerAdded is false.
        addCoreListener();

        Log.i("[Core Service] Created");
    }
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.i("[Core Service] Started");
        if (!listenerAdded) {
            addCoreListener();
        }
        // START_STICKY asks the system to recreate the service after it is killed. The recreated
        // service runs onCreate again and with it the listener registration.
        return START_STICKY;
    }
    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        Log.i("[Core Service] Task removed");
        super.onTaskRemoved(rootIntent);
    }
    @Override
    public final synchronized void onDestroy() {
        Log.i("[Core Service] Stopping");
        if (CoreManager.isReady()) {
            Core core = CoreManager.instance().getCore();
            if (core != null) {
                Log.i("[Core Service] Core Manager found, removing our listener");
                core.removeListener(coreListener);
            }
            CoreManager.instance().setServiceRunningAsForeground(false);
        }

        super.onDestroy();
    }
    @Override
    public final IBinder onBind(Intent intent) {
        // Binding isn't supported, so the service runs only through start requests.
        return null;
    }


}
