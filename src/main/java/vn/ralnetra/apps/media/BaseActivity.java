package vn.ralnetra.apps.media;

import android.app.Activity;

/**
 * Base of the app's screens; each screen lays out its own title bar.
 */
public class BaseActivity extends Activity {
}
