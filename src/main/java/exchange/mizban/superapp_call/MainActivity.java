/*
 * Launcher screen that shows three static fields of CallService, one per line.
 */
package exchange.mizban.superapp_call;

import android.os.Bundle;
import android.widget.TextView;

import base.BaseActivity;

import exchange.mizban.superapp_call.service.CallService;

/**
 * The launcher: shows the last caller, the call state and the registration state.
 */
public class MainActivity extends BaseActivity {
    public TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textView = new TextView(this);
        setContentView(textView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read only on resume, so an open screen does not follow later changes; CallServiceTest
        // expects "sara\nIncomingReceived\nOk" after a call and a registration.
        textView.setText(CallService.callerName + "\n" + CallService.callState + "\n" + CallService.registrationState);
    }
}
