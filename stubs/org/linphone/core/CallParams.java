// Stand-in for the Linphone SDK's CallParams.
package org.linphone.core;

public class CallParams {
    private boolean lowBandwidthEnabled;

    public void setLowBandwidthEnabled(boolean enabled) {
        lowBandwidthEnabled = enabled;
    }

    public boolean isLowBandwidthEnabled() {
        return lowBandwidthEnabled;
    }
}
