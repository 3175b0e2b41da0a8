/*
 * Listener that drives CallService through the service's public fields and methods. It also copies
 * call and registration state into CallService's static fields, which MainActivity displays.
 */
package servicecore;

import android.app.Service;

import exchange.mizban.superapp_call.service.CallService;

import notifications.NotificationHelper;

import org.linphone.core.Account;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.RegistrationState;
import org.linphone.core.tools.Log;
import org.linphone.core.tools.service.CoreManager;

/**
 * CallService's listener: rings for an incoming call, stops ringing once the call leaves ringing,
 * and leaves the foreground when no call is left.
 */
public class ServiceCoreListener extends CoreListenerStub {
    private final CallService service;

    public ServiceCoreListener(CallService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        Log.i("[Core Service] Call state changed to " + state);
        CallService.callState = state;
        // Only IncomingReceived starts ringing. IncomingEarlyMedia counts as still ringing and
        // changes nothing, and every other state stops the ringing.
        if (state == Call.State.IncomingReceived) {
            service.startForegroundNotification();
            // startForegroundNotification runs on every IncomingReceived, even when this check
            // skips the incoming-call notification.
            if (call.getDir() == Call.Dir.Incoming && core.isVibrationOnIncomingCallEnabled())
                service.showIncomingCallNotification(call.getRemoteAddress());
        } else if (state != Call.State.IncomingEarlyMedia) {
            // Cancels only a vibration this service started. Resetting the flag means later states
            // skip the cancel.
            if (service.vibrating) {
                service.vibrator.cancel();
                service.vibrating = false;
            }
            // Id 100 with a null tag is the incoming-call notification; it is cancelled on every
            // non-ringing state, whether or not it is posted.
            new NotificationHelper(service).cancel(100, null);
            // A connected call still counts, so answering keeps the foreground. In
            // CallServiceTest, terminate reaches End with the call still counted and Released with
            // zero, so only Released leaves the foreground. foregroundActive ensures this runs
            // once.
            if (core.getCallsNb() == 0 && service.foregroundActive) {
                Log.i("[Core Service] No call left, stopping foreground");
                // STOP_FOREGROUND_REMOVE also removes the foreground notification.
                service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                service.foregroundActive = false;
                CoreManager.instance().setServiceRunningAsForeground(false);
            }
        }
    }

    @Override
    public void onAccountRegistrationStateChanged(Core core, Account account, RegistrationState state, String message) {
        // Only stored; MainActivity shows it on its next resume.
        CallService.registrationState = state;
    }
}
