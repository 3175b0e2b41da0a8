package base;

import android.app.Activity;

/**
 * Base of the module's screens.
 */
public class BaseActivity extends Activity {
}
