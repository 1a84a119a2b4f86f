/*
 * Abstract FrameLayout base for screens tied to an Activity. It declares abstract hooks named
 * after each Activity lifecycle step and result delivery, plus empty onBackPressed and onNewIntent
 * hooks. Only the Activity-taking constructors record the activity and bundle; the XML-style
 * constructors leave both null. Clicks are reported to RiverDataMonitor, and the TextWatcher
 * methods are empty.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

public abstract class IView extends FrameLayout implements TextWatcher, View.OnClickListener {
    protected Activity mActivity;
    protected Bundle mBundle;

    public IView(Activity activity) {
        // Supplies an empty Bundle, so mBundle is never null on this path.
        this(activity, new Bundle());
    }

    public IView(Activity activity, Bundle bundle) {
        super(activity);
        mActivity = activity;
        mBundle = bundle;
    }

    /**
     * Leaves mActivity and mBundle null, so getActivity() returns null for views built through
     * this and the next two constructors.
     */
    public IView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * FrameLayout's four-argument constructor exists only from API level 21.
     */
    public IView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public abstract void onCreate(Activity activity);
    public abstract void onStart(Activity activity);
    public abstract void onResume(Activity activity);
    public abstract void onPause(Activity activity);
    public abstract void onStop(Activity activity);
    public abstract void onDestroy(Activity activity);
    public abstract void onRestart(Activity activity);
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    public void onBackPressed() {}

    public void onNewIntent(Intent intent) {}

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Keeps the default typeface and masks typed characters through PasswordTransformationMethod.
     * The field's input type is left unchanged.
     */
    public void setEditTextPwdInputType(EditText edittext) {
        edittext.setTypeface(Typeface.DEFAULT);
        edittext.setTransformationMethod(new PasswordTransformationMethod());
    }
}
