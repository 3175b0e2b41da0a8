// Stand-in for the Linphone SDK's CoreListener: the events the stand-in core sends.
package org.linphone.core;

public interface CoreListener {
    void onCallStateChanged(Core core, Call call, Call.State state, String message);

    void onAccountRegistrationStateChanged(Core core, Account account, RegistrationState state, String message);
}
