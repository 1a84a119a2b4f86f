/*
 * Hosts a login screen whose view class is chosen at run time. The class name comes from the
 * launching Intent, and the class is built by reflection with this activity and a Bundle that
 * carries the close flag. The result is then installed as the content view. Lifecycle callbacks,
 * back presses and activity results are each forwarded to that view, but only when it was created.
 * The close flag comes from the SDK data bundle key "RiverSDK.LoginClose". When it is set, back
 * presses are ignored entirely.
 */
package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.util.ReflectUtils;
import com.lanrato.riversdk.core.view.IView;

public class SDKLoginActivity extends BaseActivity {
    
    public static final String TAG = "SDKLoginActivity";
    
    /**
     * 传递iView的参数名字
     */
    public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";
    
    /**
     * Key in the Bundle passed to the view's constructor. It holds the value of mIsClose so the
     * view can adapt to a screen that can't be backed out of.
     */
    public static final String IS_CLOSE = "IS_CLOSE";
    
    // 实际显示iView对象
    private IView iView = null;
    
    /**
     * Set once in init() from SDK data and defaults to false. When true, onBackPressed does
     * nothing at all.
     */
    private boolean mIsClose = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // init() must run before setContentView because it creates iView. On an empty class path,
        // or a view class that can't be built, iView stays null and the activity finishes here.
        init();
        
        if (iView == null) {
            finish();
            return;
        }
        
        // The reflected IView is used directly as the content view. It is installed before
        // iView.onCreate, so the view receives onCreate only after it is attached.
        setContentView(iView);
        
        iView.onCreate(this);
    }
    
    /**
     * 初始化信息
     */
    private void init() {
        // Read before the view is built, because the flag is passed into the view's constructor
        // through initExtraParam.
        mIsClose = SdkInformation.getInstance().getDataBundle().getBoolData("RiverSDK.LoginClose", false);
        String iViewClassPath = getIntent().getStringExtra(IVIEW_CLASS_PATH);
        if (StringUtils.isNotEmpty(iViewClassPath)) {
            // The named class needs a constructor taking (Activity, Bundle) in this order to match
            // initParams.
            Class<?>[] parameterTypes = new Class[] {Activity.class, Bundle.class};
            Bundle initExtraParam = new Bundle();
            initExtraParam.putBoolean(IS_CLOSE, mIsClose);
            Object[] initParams = new Object[] {this, initExtraParam};
            iView = (IView) ReflectUtils.newInstance(iViewClassPath, parameterTypes, initParams);
        } else {
            LogHelper.w(TAG, "init the class path is empty!");
            finish();
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        if (iView != null) {
            iView.onStart(this);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (iView != null) {
            iView.onPause(this);
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if (iView != null) {
            iView.onStop(this);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (iView != null) {
            iView.onResume(this);
        }
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        if (iView != null) {
            iView.onRestart(this);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (iView != null) {
            iView.onDestroy(this);
        }
    }
    
    @Override
    public void onBackPressed() {
        // With the close flag set, back is swallowed: neither the view nor the default handling
        // runs.
        if (mIsClose) {
            return;
        }
        if (iView != null) {
            iView.onBackPressed();
        } else {
            // Without a view, the default back handling runs.
            super.onBackPressed();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (iView != null) {
            // Results are forwarded after super, so the view sees every result this activity
            // receives.
            iView.onActivityResult(this, requestCode, resultCode, data);
        }
    }
    
}
