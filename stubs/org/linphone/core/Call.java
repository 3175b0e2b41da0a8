// Stand-in for the Linphone SDK's Call: its state moves as the real one's does and each change
// tells the core's listeners; no media flows.
package org.linphone.core;

import java.util.ArrayList;

public class Call {
    public enum Dir { Outgoing, Incoming }

    public enum State { IncomingReceived, IncomingEarlyMedia, Connected, StreamsRunning, End, Released }

    private final Core core;
    private final Address remoteAddress;
    private State state;
    private Reason reason = Reason.None;
    private CallParams params;

    Call(Core core, Address remoteAddress) {
        this.core = core;
        this.remoteAddress = remoteAddress;
    }

    /** The stand-in core only receives calls. */
    public Dir getDir() {
        return Dir.Incoming;
    }

    public State getState() {
        return state;
    }

    public Address getRemoteAddress() {
        return remoteAddress;
    }

    public CallParams getParams() {
        return params;
    }

    public Reason getReason() {
        return reason;
    }

    public void accept() {
        setState(State.Connected);
        setState(State.StreamsRunning);
    }

    /**
     * Null until acceptWithParams, unlike the Linphone SDK, whose getParams returns the call's
     * current parameters.
     */
    public void acceptWithParams(CallParams params) {
        this.params = params;
        accept();
    }

    /** Like the real one, it refuses a call that no longer rings. */
    public void decline(Reason reason) {
        if (state != State.IncomingReceived && state != State.IncomingEarlyMedia)
            return;
        this.reason = reason;
        terminate();
    }

    public void terminate() {
        setState(State.End);
        core.calls.remove(this);
        setState(State.Released);
    }

    void setState(State state) {
        this.state = state;
        for (CoreListener listener : new ArrayList<>(core.listeners))
            listener.onCallStateChanged(core, this, state, state.name());
    }
}
