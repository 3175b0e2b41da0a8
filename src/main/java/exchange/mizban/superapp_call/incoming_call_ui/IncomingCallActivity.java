/*
 * Shows the incoming-call screen over the lock screen for the Linphone call that is currently
 * ringing, and closes itself as soon as no such call exists. onCreate and onResume both use
 * getIncomingCall to decide whether the screen should stay. When started with the answer flag from
 * the notification, the activity answers at once. Otherwise it shows the caller name and wires the
 * two swipe views to the answer and decline listeners. answerCall accepts the call, cancels the
 * ringing notification, brings the app's launcher activity forward and finishes. A core listener
 * added in onCreate is removed in onDestroy.
 */
package exchange.mizban.superapp_call.incoming_call_ui;

import notifications.NotificationHelper;

import answer.AnswerSlideListener;

import incoming.IncomingCoreListener;

import decline.DeclineSlideListener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;
import android.widget.TextView;

import base.BaseActivity;

import app.AppHolder;

import window.WindowHelper;

import exchange.mizban.superapp_call.R;

import me.mutasem.slidetoanswer.SwipeToAnswerView;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.tools.service.CoreManager;
import org.linphone.mediastream.Version;

public class IncomingCallActivity extends BaseActivity {
    /**
     * Registered on the core at the end of onCreate and removed through the same reference in
     * onDestroy.
     */
    public IncomingCoreListener coreListener;
    public PowerManager powerManager;
    /**
     * Assigned only in the no-call branch of onCreate; onDestroy releases it only when it is
     * non-null.
     */
    public PowerManager.WakeLock wakeLock;
    public static final int defaultValue = 0;

    /**
     * Returns the current call only while it is still ringing (IncomingReceived or
     * IncomingEarlyMedia). Returns null when the core isn't ready, when there is no current call,
     * or when the call has moved on, for example to connected.
     */
    public static Call getIncomingCall() {
        if (CoreManager.isReady()) {
            Call currentCall = CoreManager.instance().getCore().getCurrentCall();
            if (currentCall != null && (currentCall.getState() == Call.State.IncomingReceived || currentCall.getState() == Call.State.IncomingEarlyMedia)) {
                return currentCall;
            }
        }
        return null;
    }

    /**
     * Accepts whatever call is current, without checking its state. Boolean.TRUE.equals treats a
     * null lowBandwidth setting as false.
     */
    public final void answerCall() {
        if (CoreManager.isReady()) {
            Core core = CoreManager.instance().getCore();
            Call currentCall = core.getCurrentCall();
            if (currentCall != null) {
                CallParams params = core.createCallParams(currentCall);
                if (Boolean.TRUE.equals(AppHolder.lowBandwidth)) {
                    params.setLowBandwidthEnabled(true);
                }
                currentCall.acceptWithParams(params);
            }
        }

        Context context = AppHolder.components.contextHolder.context;
        NotificationHelper notificationHelper = new NotificationHelper(context);
        // 100 is the id CallService.showIncomingCallNotification posts under, so this removes the
        // ringing notification.
        notificationHelper.cancel(100, null);
        // cloneFilter keeps only action, data, type, component and categories, so extras on the
        // launch intent are dropped. NEW_TASK is needed when starting from the application context.
        // CLEAR_TOP, SINGLE_TOP and REORDER_TO_FRONT reuse an existing main activity instead of
        // stacking a new one.
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(getPackageName()).cloneFilter();
        launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getApplicationContext().startActivity(launchIntentForPackage);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        // Below API 27 each screen behaviour is set as a window flag; from 27 on, the first three
        // are handed to WindowHelper.
        if (Version.sdkStrictlyBelow(27)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            WindowHelper.showWhenLocked(this);
        }

        if (Version.sdkStrictlyBelow(27)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } else {
            WindowHelper.turnScreenOn(this);
        }

        if (Version.sdkStrictlyBelow(27)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } else {
            WindowHelper.dismissKeyguard(this);
        }

        if (Version.sdkStrictlyBelow(27)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        Call incomingCall = getIncomingCall();
        // No ringing call, for example because it was answered or ended before the activity
        // started. The activity finishes before any view or listener setup. A failure to get the
        // proximity wake lock is only printed.
        if (incomingCall == null) {
            try {
                @SuppressLint("InvalidWakeLockTag")
                PowerManager.WakeLock myWakelock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                        "mywakelockapp");
                myWakelock.acquire();
                wakeLock = myWakelock;
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            return;
        }

        Intent intent = getIntent();
        // The answer flag is put on the notification's answer intent by CallService. answerCall
        // calls finish, but the rest of onCreate still runs.
        if (intent.getExtras() != null && intent.getExtras().containsKey("org.linphone.ANSWER_CALL_ON_LAUNCH") && intent.getExtras().getBoolean("org.linphone.ANSWER_CALL_ON_LAUNCH"))
            answerCall();

        TextView nameTextView = findViewById(R.id.name);
        String displayName = ""; // Default
        // Example: username "1001" and display name "Front Desk" show "1001". An empty username
        // shows "Front Desk". A null address leaves the text empty.
        Address remoteAddress = incomingCall.getRemoteAddress();

        if (remoteAddress != null) {
            // First, try username
            String username = remoteAddress.getUsername();
            if (username != null && !username.isEmpty()) {
                displayName = username;
            } else {
                // Fallback to display name
                String name = remoteAddress.getDisplayName();
                if (name != null && !name.isEmpty()) {
                    displayName = name;
                }
            }
        }

        nameTextView.setText(displayName);
        SwipeToAnswerView answerView = findViewById(R.id.answer_swipe_view);
        answerView.setSlideListner(new AnswerSlideListener(9, this));
        SwipeToAnswerView declineView = findViewById(R.id.hangup_swipe_view);
        declineView.setSlideListner(new DeclineSlideListener(6, this));
        coreListener = new IncomingCoreListener(this);
        // Guarded like the removal in onDestroy, so the listener is added only when the core
        // exists.
        if (CoreManager.isReady())
            CoreManager.instance().getCore().addListener(coreListener);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (wakeLock != null)
            wakeLock.release();
        if (CoreManager.isReady()) {
            CoreManager.instance().getCore().removeListener(coreListener);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rechecked on every resume, so a call that was answered or ended elsewhere while the
        // screen was paused closes it.
        if (getIncomingCall() == null) {
            finish();
        }
    }
}
