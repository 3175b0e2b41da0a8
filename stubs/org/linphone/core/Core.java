// Stand-in for the Linphone SDK's Core (a VoIP engine, not rebuilt): it holds calls and listeners;
// receiveCall and setRegistrationState play the network's side.
package org.linphone.core;

import org.linphone.core.tools.service.CoreManager;

import java.util.ArrayList;
import java.util.List;

public class Core {
    final List<CoreListener> listeners = new ArrayList<>();
    final List<Call> calls = new ArrayList<>();
    private final Account account = new Account();
    private boolean vibrationOnIncomingCallEnabled;

    public void start() {
        CoreManager.start(this);
    }

    public void addListener(CoreListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListener listener) {
        listeners.remove(listener);
    }

    public int getCallsNb() {
        return calls.size();
    }

    public Call getCurrentCall() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /**
     * Ignores its call argument and returns new default params, unlike the Linphone SDK, which
     * builds them from the core's settings and the call's state.
     */
    public CallParams createCallParams(Call call) {
        return new CallParams();
    }

    public boolean isVibrationOnIncomingCallEnabled() {
        return vibrationOnIncomingCallEnabled;
    }

    public void setVibrationOnIncomingCallEnabled(boolean enabled) {
        vibrationOnIncomingCallEnabled = enabled;
    }

    public Call receiveCall(Address from) {
        Call call = new Call(this, from);
        calls.add(call);
        call.setState(Call.State.IncomingReceived);
        return call;
    }

    public void setRegistrationState(RegistrationState state) {
        for (CoreListener listener : new ArrayList<>(listeners))
            listener.onAccountRegistrationStateChanged(this, account, state, state.name());
    }
}
