/*
 * Hosts a purchase screen whose content is an IView built by reflection from the class path in the
 * launching intent's "IVIEW_CLASS_PATH" extra. The view is constructed with this activity and a
 * copy of all intent extras, set as the content view, and then gets every lifecycle call, activity
 * result and back press forwarded from here. Each forwarding method checks iView for null, because
 * it stays null when no view was set.
 */
package com.lanrato.riversdk.core.purchase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.util.ReflectUtils;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.data.annotation.RiverLogger;

@RiverLogger
public class GooglePlayV3Activity extends BaseActivity{

    public static final String TAG = "GooglePlayV3Activity";

    /**
     * Null until init() assigns it, and stays null when the intent has no class path.
     */
    private IView iView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreate" +
                " savedInstanceState=" + savedInstanceState);
        super.onCreate(savedInstanceState);
        // Android only accepts window features before content is set, so this must stay ahead of
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // init() builds iView, so it has to run before iView is passed to setContentView. Without
        // a view (no class path, or one that could not be built) the activity only finishes.
        init();
        if (iView == null) {
            finish();
            return;
        }

        setContentView(iView);

        iView.onCreate(this);

    }

    /**
     * Reads the class path that PurchaseManager.openPurchase puts in the intent. On an empty path
     * it logs and finishes, and onCreate then finishes again because iView is still null.
     */
    private void init() {
        LogHelper.d();
        String iviewClassPath = this.getIntent().getStringExtra("IVIEW_CLASS_PATH");
        if(StringUtils.isNotEmpty(iviewClassPath)) {
            Bundle extras = new Bundle();
            // The copy carries every launching extra, such as PURCHASEINFO and PURCHASE_PLATFORM,
            // to the view's constructor.
            extras.putAll(this.getIntent().getExtras());
            // the view is created by reflection from the class path passed in the intent
            iView = (IView) ReflectUtils.newInstance(iviewClassPath, new Class[] {Activity.class, Bundle.class}, new Object[] {this, extras});
        } else {
            LogHelper.w(TAG, "the class path is empty!");
            finish();
        }
    }

    @Override
    protected void onStart() {
        LogHelper.d();
        super.onStart();
        if(iView != null) {
            iView.onStart(this);
        }
    }

    @Override
    protected void onPause() {
        LogHelper.d();
        super.onPause();
        if(iView != null) {
            iView.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        LogHelper.d();
        super.onStop();
        if(iView != null) {
            iView.onStop(this);
        }
    }

    @Override
    protected void onResume() {
        LogHelper.d();
        super.onResume();
        if(iView != null) {
            iView.onResume(this);
        }
    }

    @Override
    protected void onRestart() {
        LogHelper.d();
        super.onRestart();
        if(iView != null) {
            iView.onRestart(this);
        }
    }

    /**
     * Results of activities the view starts come back through this activity, so they are handed to
     * the view after the framework handles them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult" +
                " requestCode=" + requestCode +
                " resultCode=" + resultCode +
                " data="+ data);
        super.onActivityResult(requestCode, resultCode, data);
        if(iView != null) {
            iView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        LogHelper.d();
        super.onDestroy();
        if(iView != null) {
            iView.onDestroy(this);
        }
    }

    /**
     * super is not called, so back does not close the activity by itself; the view decides what
     * back does, and with no view back does nothing.
     */
    @Override
    public void onBackPressed() {
        LogHelper.d();
        if(iView != null) {
            iView.onBackPressed();
        }
    }
}
