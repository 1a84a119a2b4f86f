/*
 * Shows the account login screen and sends each button press to the login handler from
 * GlobalLoginManager. Submit and register first read the account and password fields and refuse to
 * send anything while either is empty. Guest and each platform button send only a UserType. The
 * outcome arrives through one callback: a success is passed to
 * GlobalLoginManager.onLoginViewResult and the activity finishes, while a failure or error is
 * written to the message line. Any edit to either field clears that line, and the back key reports
 * code -1 before finishing.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.api.LoginHandler;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.view.IView;

import java.util.HashMap;
import java.util.Map;

/**
 * The login screen shown by SDKLoginActivity: account and password, register, guest and one
 * button per platform, all going through the LoginHandler. A login closes the screen.
 */
public class GlobalLoginView extends IView {

    /**
     * Kept parallel with PLATFORM_TYPES: the button at index i logs in with the type at the same
     * index, so both arrays must keep the same order and length, or onClick will pick the wrong
     * type or index past the end.
     */
    private static final String[] PLATFORM_BUTTONS = {"r1_login_google", "r1_login_facebook",
            "r1_login_twitter", "r1_login_line", "r1_login_naver", "r1_login_huawei"};
    /**
     * Index-matched to PLATFORM_BUTTONS; for example, index 3 pairs "r1_login_line" with
     * LINE_TYPE.
     */
    private static final UserType[] PLATFORM_TYPES = {UserType.GOOGLE_TYPE, UserType.FACEBOOK_TYPE,
            UserType.TWITTER_TYPE, UserType.LINE_TYPE, UserType.NAVER_TYPE, UserType.HUAWEI_TYPE};

    /**
     * Taken once when the view is built, so every button on this screen and every forwarded
     * activity result reach the same handler object.
     */
    private final LoginHandler loginHandler = GlobalLoginManager.getInstance();

    private EditText etAccount;
    private EditText etPassword;
    private TextView tvMsg;

    public GlobalLoginView(Activity activity, Bundle bundle) {
        super(activity, bundle);
    }

    @Override
    public void onCreate(Activity activity) {
        // The layout is inflated straight into this view (attachToRoot is true), which is why
        // findViewById on this view finds the fields below.
        LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_login_view"), this, true);
        etAccount = (EditText) findViewById(ResourceUtils.getResourceId(activity, "r1_login_account"));
        etPassword = (EditText) findViewById(ResourceUtils.getResourceId(activity, "r1_login_password"));
        tvMsg = (TextView) findViewById(ResourceUtils.getResourceId(activity, "r1_login_msg"));
        // Applied before the listeners are added, so setting the password input type cannot clear
        // a message.
        setEditTextPwdInputType(etPassword);
        // This view is the TextWatcher for both fields, so typing in either one runs
        // onTextChanged.
        etAccount.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        String[] buttons = {"r1_login_submit", "r1_login_register", "r1_login_guest"};
        for (String name : buttons) {
            findViewById(ResourceUtils.getResourceId(activity, name)).setOnClickListener(this);
        }
        for (String name : PLATFORM_BUTTONS) {
            findViewById(ResourceUtils.getResourceId(activity, name)).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the branches below only start login requests.
        super.onClick(v);
        int id = v.getId();
        // Ids are resolved from resource names on every click rather than kept in fields, so each
        // branch compares against the id of that name.
        if (id == ResourceUtils.getResourceId(mActivity, "r1_login_submit")
                || id == ResourceUtils.getResourceId(mActivity, "r1_login_register")) {
            // The account is trimmed, so " bob " is sent as "bob" and an account of only spaces
            // counts as empty; the password is sent exactly as typed.
            String account = etAccount.getText().toString().trim();
            String password = etPassword.getText().toString();
            // Both submit and register stop here on an empty field, so the handler is never called
            // with a blank account or password.
            if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
                tvMsg.setText(ResourceUtils.getString(mActivity, "r1_login_empty"));
                return;
            }
            if (id == ResourceUtils.getResourceId(mActivity, "r1_login_submit")) {
                loginHandler.login(mActivity, UserType.NORMAL_TYPE, account, password, resultCallback());
            } else {
                loginHandler.register(mActivity, account, password, resultCallback());
            }
        } else if (id == ResourceUtils.getResourceId(mActivity, "r1_login_guest")) {
            // Guest login sends no credentials; only the UserType tells the handler which path to
            // take.
            loginHandler.login(mActivity, UserType.ANYNOMOUS_TYPE, null, null, resultCallback());
        } else {
            // Looks up which platform button was pressed by its position and sends the type at the
            // same position; an id that matches no name starts nothing.
            for (int i = 0; i < PLATFORM_BUTTONS.length; i++) {
                if (id == ResourceUtils.getResourceId(mActivity, PLATFORM_BUTTONS[i])) {
                    loginHandler.login(mActivity, PLATFORM_TYPES[i], null, null, resultCallback());
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Any edit clears the last error, so a stale message never stays next to changed input.
        tvMsg.setText("");
    }

    /** A login closes the screen and goes to the game; a failure is shown and the screen stays. */
    private RequestCallback<Map<String, String>> resultCallback() {
        return new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                // The manager receives the code and map before the activity finishes; after finish
                // the screen can no longer report anything.
                GlobalLoginManager.getInstance().onLoginViewResult(code, result);
                mActivity.finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                // The fields keep their text, so the player can correct the input and try again.
                tvMsg.setText(msg);
            }

            @Override
            public void onError(int code, String msg) {
                tvMsg.setText(msg);
            }
        };
    }

    /** Back closes the screen (unless the activity swallows it) and tells the game -1. */
    @Override
    public void onBackPressed() {
        // The map carries one entry, "msg", set to the localized r1_user_cancel string.
        Map<String, String> result = new HashMap<String, String>();
        result.put("msg", ResourceUtils.getString(mActivity, "r1_user_cancel"));
        GlobalLoginManager.getInstance().onLoginViewResult(-1, result);
        mActivity.finish();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Platform sign-in screens report back through the activity, so the result is forwarded
        // here to the handler that started them.
        loginHandler.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * The remaining lifecycle hooks are empty; this screen does no work on start, resume, pause,
     * stop, destroy or restart.
     */
    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }
}
