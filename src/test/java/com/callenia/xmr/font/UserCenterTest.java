/*
 * Drives the user-centre pages through their views against the server from Host, which records the
 * SMS code it sent for each phone. openUserCenter builds the page activity from the intent
 * PageNavigator starts, and enterPhone leads on to the register or the login page. register,
 * logIn, logOut and enterTheCode type into fields and tap buttons, then poll with Host.idleUntil
 * until the expected view, alert or login flag appears. The tests cover registration, a login that
 * still needs a code after logout, a wrong password, a reset and a session the server ended.
 */
package com.callenia.xmr.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.PageNavigator;
import com.draveto.module.smartapp.style.defaultstyle.membership.storage.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The user centre against the account service: register with an SMS code, log in and out, reset the password. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * The current user-centre activity; every view lookup goes through it, so openUserCenter must
     * run first.
     */
    private Activity page;

    /** Opens the user centre as the settings list does. */
    private void openUserCenter() throws Exception {
        server = Host.server();
        Activity main = Host.startApp();
        PageNavigator.openUserCenter(main);
        // Robolectric only records the intent PageNavigator starts, so the page activity is built
        // from it here.
        page = Robolectric.buildActivity(SmartFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Idles so the page's fragment is attached before any view is looked up.
        shadowOf(page.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private void click(int id) throws Exception {
        waitFor(id);
        page.findViewById(id).performClick();
    }

    private void waitFor(int id) throws Exception {
        // Being present is not enough: pages swap after the service replies, so the view must also
        // be shown.
        Host.idleUntil(() -> page.findViewById(id) != null && page.findViewById(id).isShown());
    }

    private void enterPhone(String phone) throws Exception {
        waitFor(R.id.phoneInput);
        type(R.id.phoneInput, phone);
        // After this step the page offers register for a new number or login for a known one, as
        // the waits on R.id.register and R.id.loginButton show.
        click(R.id.nextButton);
    }

    /** The code the service sent to the phone after a tap on "send code". */
    private String sendCode(String phone) throws Exception {
        click(R.id.send_code);
        // The code exists only once the server has handled the request, so this polls.
        Host.idleUntil(() -> server.smsCode(phone) != null);
        return server.smsCode(phone);
    }

    private void register(String phone, String password) throws Exception {
        openUserCenter();
        enterPhone(phone);
        waitFor(R.id.register);
        type(R.id.code_input, sendCode(phone));
        type(R.id.password_input, password);
        ((CheckBox) page.findViewById(R.id.agree_checkbox)).setChecked(true);
        click(R.id.register);
        // The logout button showing marks a finished registration with the user logged in.
        waitFor(R.id.logout);
    }

    private AlertDialog latestAlert() throws Exception {
        // Checks the type and showing state because the latest dialog can be a loading dialog
        // rather than the alert.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void logOut() throws Exception {
        click(R.id.logout);
        // Confirms the logout prompt; the wait then runs until the stored login flag is cleared.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> !UserPrefs.isLogin(app));
    }

    private void logIn(String phone, String password) throws Exception {
        openUserCenter();
        enterPhone(phone);
        waitFor(R.id.loginButton);
        type(R.id.password_input, password);
        click(R.id.loginButton);
    }

    /** The SMS code that the service asks for when the install has no device id it knows. */
    private void enterTheCode(String phone) throws Exception {
        // With no known device id the login brings the code field; the freshly sent code is typed,
        // and the wait ends only once logged in.
        waitFor(R.id.code_input);
        type(R.id.code_input, sendCode(phone));
        click(R.id.loginButton);
        Host.idleUntil(() -> UserPrefs.isLogin(app));
    }

    @Test
    public void aNewUserRegistersWithTheCodeAndALoginWithoutADeviceIdNeedsTheRightCode() throws Exception {
        register("13800000001", "secret-1");
        assertTrue(UserPrefs.isLogin(app));
        assertEquals("13800000001", UserPrefs.getPhoneNumber(app));

        // logged out, the install keeps no device id, as a new one
        logOut();
        // Logout clears the stored phone to an empty string.
        assertEquals("", UserPrefs.getPhoneNumber(app));
        logIn("13800000001", "secret-1");
        waitFor(R.id.code_input);
        // A code the service rejects: its message shows in an alert and the login flag stays off.
        type(R.id.code_input, "000000");
        click(R.id.loginButton);
        assertEquals("验证码错误", ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        latestAlert().dismiss();
        assertFalse(UserPrefs.isLogin(app));
        enterTheCode("13800000001");
    }

    @Test
    public void aWrongPasswordShowsTheServicesMessage() throws Exception {
        register("13800000002", "secret-2");
        logOut();
        logIn("13800000002", "not-it");
        TextView message = latestAlert().findViewById(android.R.id.message);
        assertEquals("密码错误", message.getText().toString());
        assertFalse(UserPrefs.isLogin(app));
    }

    @Test
    public void aResetPasswordIsTheOneThatLogsIn() throws Exception {
        register("13800000003", "old-secret");
        logOut();
        openUserCenter();
        enterPhone("13800000003");
        click(R.id.verifyCodeText);
        waitFor(R.id.reset_password);
        type(R.id.code_input, sendCode("13800000003"));
        type(R.id.password_input, "new-secret");
        click(R.id.reset_password);
        // The server's stored code for the phone turns null once the reset is handled; the test
        // waits for that before logging in.
        Host.idleUntil(() -> server.smsCode("13800000003") == null);

        logIn("13800000003", "new-secret");
        // The new password is accepted, yet the code step still follows, as after any logout.
        enterTheCode("13800000003");
    }

    @Test
    public void anEndedSessionAsksForANewLogin() throws Exception {
        register("13800000004", "secret-4");
        // the page's own pay-info query is answered first, or its answer would be the alert
        Host.idleUntil(() -> UserPrefs.getLong(app, "key_server_time", 0) > 0);
        // From here the server refuses the session, so the logout request fails.
        server.expireSessions();
        click(R.id.logout);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog ask = latestAlert();
        assertEquals("登录已失效，请重新登录", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        shadowOf(page.getMainLooper()).idle();
        // Every other dialog shown so far must be closed by now, the failed logout's loading
        // dialog among them.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue("the failed logout's loading dialog is closed", shown == ask || !shown.isShowing());
        }
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(page.getMainLooper()).idle();
        Intent login = shadowOf(page).getNextStartedActivity();
        // Confirming the prompt starts the login page with mode extra 3, and the user is left
        // logged out.
        assertEquals(3, login.getIntExtra("extra_mode", 0));
        assertFalse(UserPrefs.isLogin(app));
    }
}
