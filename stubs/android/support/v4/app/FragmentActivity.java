// Stand-in for the support library's FragmentActivity (not served): only the type, so that
// Glide 3's with(...) overloads resolve; the SDK never hands Glide a FragmentActivity.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
