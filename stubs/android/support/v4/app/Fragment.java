// Stand-in for the support library's Fragment (not served): only the type, so that Glide 3's
// with(...) overloads resolve; the SDK never hands Glide a Fragment.
package android.support.v4.app;

public class Fragment {
}
