// Stand-in for the Linphone SDK's CoreListenerStub: a CoreListener that ignores every event.
package org.linphone.core;

public class CoreListenerStub implements CoreListener {
    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }

    @Override
    public void onAccountRegistrationStateChanged(Core core, Account account, RegistrationState state, String message) {
    }
}
