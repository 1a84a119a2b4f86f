/*
 * Exercises the login screen opened by sqSDKPresentLoginView. open checks that an SDKLoginActivity
 * intent was started and builds that activity with Robolectric; type and click then drive its
 * account and password fields and its buttons by resource name. Each open replaces result, so
 * every screen reports to a fresh Result and the assertions see only that screen's answer.
 */
package com.lanrato.riversdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.model.SdkInformation;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * sqSDKPresentLoginView: the login screen and what each of its buttons does.
 */
public class GlobalLoginViewTest extends LoginTestBase {

    private Result result;

    private SDKLoginActivity open() {
        result = new Result();
        api.sqSDKPresentLoginView(activity, result);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SDKLoginActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the recorded intent, so any extras the API set reach the
        // screen.
        return Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
    }

    private void type(SDKLoginActivity screen, String account, String password) {
        ((EditText) screen.findViewById(id("r1_login_account"))).setText(account);
        ((EditText) screen.findViewById(id("r1_login_password"))).setText(password);
    }

    private void click(SDKLoginActivity screen, String button) {
        screen.findViewById(id(button)).performClick();
    }

    private String message(SDKLoginActivity screen) {
        return ((TextView) screen.findViewById(id("r1_login_msg"))).getText().toString();
    }

    @Test
    public void registerAccountGuestAndPlatformButtonsLogIn() {
        SDKLoginActivity screen = open();
        // Registering alice answers isRegister "1" and closes the screen. A second screen with a
        // wrong password shows the server's message and stays open, and the right password then
        // logs back into the same userId.
        type(screen, "alice", "secret");
        click(screen, "r1_login_register");
        await(result);
        assertEquals(1, result.code);
        assertEquals("1", result.map.get("isRegister"));
        assertTrue(screen.isFinishing());
        String alice = result.map.get("userId");

        final SDKLoginActivity second = open();
        type(second, "alice", "wrong");
        click(second, "r1_login_submit");
        // The error arrives in the background, so the test waits until the message view is filled.
        await(() -> !message(second).isEmpty());
        assertEquals("wrong password", message(second));
        assertFalse(second.isFinishing());
        type(second, "alice", "secret");
        click(second, "r1_login_submit");
        await(result);
        assertEquals(alice, result.map.get("userId"));

        // The guest and Google buttons each log in with code 1 and close their own screen.
        String[] buttons = {"r1_login_guest", "r1_login_google"};
        for (String button : buttons) {
            SDKLoginActivity s = open();
            click(s, button);
            await(result);
            assertEquals(button, 1, result.code);
            assertTrue(s.isFinishing());
        }
        assertTrue(api.sqSDKhasLogin());
    }

    @Test
    public void emptyFieldsAreRefusedAndBackHonoursLoginClose() {
        SDKLoginActivity screen = open();
        // An empty password is refused on the screen itself: the r1_login_empty message shows, no
        // answer is sent and the screen stays open.
        type(screen, "bob", "");
        click(screen, "r1_login_submit");
        assertEquals(string("r1_login_empty"), message(screen));
        settle();
        assertNull(result.map);
        assertFalse(screen.isFinishing());

        // Without LoginClose, back cancels with -1 and closes the screen. Once RiverSDK.LoginClose
        // is set to true in the data bundle, back sends nothing and the screen stays.
        screen.onBackPressed();
        assertEquals(-1, result.code);
        assertEquals(string("r1_user_cancel"), result.map.get("msg"));
        assertTrue(screen.isFinishing());

        SdkInformation.getInstance().getDataBundle().putBoolData("RiverSDK.LoginClose", true);
        screen = open();
        screen.onBackPressed();
        assertNull(result.map);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aViewClassThatCannotBeBuiltClosesTheScreen() {
        // A view class path that cannot be loaded makes the screen finish during setup.
        Intent intent = new Intent(activity, SDKLoginActivity.class)
                .putExtra(SDKLoginActivity.IVIEW_CLASS_PATH, "com.example.game.LoginView");
        assertTrue(Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get().isFinishing());
    }
}
