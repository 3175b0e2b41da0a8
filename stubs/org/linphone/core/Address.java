// Stand-in for the Linphone SDK's Address: the parts of a SIP address that the module reads.
package org.linphone.core;

public class Address {
    private final String displayName;
    private final String username;

    Address(String displayName, String username) {
        this.displayName = displayName;
        this.username = username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUsername() {
        return username;
    }
}
