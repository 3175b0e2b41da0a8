// Stand-in for the Linphone SDK's Factory (the SDK is served by no registry here).
package org.linphone.core;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Factory {
    private static final Factory factory = new Factory();
    private static final Pattern ADDRESS = Pattern.compile("\\s*(?:\"([^\"]*)\"\\s*<)?sip:(?:([^@>]*)@)?[^@>]+>?\\s*");

    public static Factory instance() {
        return factory;
    }

    /**
     * All three arguments are ignored, whereas the SDK builds its core from these configuration
     * paths.
     */
    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        return new Core();
    }

    /** Parses "Name" <sip:user@host> or sip:user@host; null when it is neither. */
    public Address createAddress(String address) {
        Matcher m = ADDRESS.matcher(address);
        return m.matches() ? new Address(m.group(1), m.group(2)) : null;
    }
}
