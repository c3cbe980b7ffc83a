/*
 * Follows the pay flow from MainActivity's unlock gate to the VIP centre and the orders kept by
 * the server from Host. startPaidDownloads writes a pay config naming the download position, and
 * logIn signs in through AccountActions. payDialogsVipCentre calls requireUnlock, confirms the pay
 * dialog and builds the VIP centre from the intent it starts for a result. The tests follow one
 * order from unpaid to paid until the gate's callback runs. They also check that a chosen price
 * survives recreation and that a logged-out user is sent to login with no order made.
 */
package com.callenia.xmr.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.callenia.xmr.font.ui.activity.MainActivity;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.membership.storage.UserPrefs;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.AccountActions;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterPlaceholderFragment;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.VipCenterFragment;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The purchase gate, the VIP centre and the pay service: nothing passes until an order is paid. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * Reassigned in the first test after the user turns VIP, so the action bar is read from a
     * fresh activity.
     */
    private MainActivity main;

    private void startPaidDownloads() throws Exception {
        server = Host.server();
        // The server is shared, so orders are cleared and the size checks count only this test's
        // order.
        server.orders.clear();
        main = Host.startApp();
        // Remote config naming the two paid positions, so requireUnlock on the download position
        // asks for payment; commit() writes it before the next call.
        app.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putString("pay_config", "{\"product_list\":[{\"position\":\"ad_reward_download_font\"},{\"position\":\"remove_ads\"}]}").commit();
    }

    /** Logs in through the app's account calls, with the code the service sent. */
    private void logIn(String phone) throws Exception {
        // The null arguments are the callbacks; the login is awaited through the stored flag
        // instead.
        AccountActions.sendSmsCode(main, phone, null);
        Host.idleUntil(() -> server.smsCode(phone) != null);
        // Logs in with the code the server recorded for this phone.
        AccountActions.login(main, phone, "secret", server.smsCode(phone), null);
        Host.idleUntil(() -> UserPrefs.isLogin(app));
    }

    private ActivityController<SmartFragmentActivity> payDialogsVipCentre(AtomicBoolean passed) throws Exception {
        // The callback sets passed only when the gate lets the download through.
        main.requireUnlock("ad_reward_download_font", () -> passed.set(true));
        shadowOf(main.getMainLooper()).idle();
        DialogFragment pay = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("payDialog");
        assertNotNull(pay);
        pay.requireView().findViewById(R.id.confirm).performClick();
        // Started for a result, which the first test hands back to main by hand.
        Intent vip = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VipCenterFragment.class.getName(), vip.getStringExtra("extra_fragment_class_name"));
        // The controller is returned so a test can recreate the activity.
        return Robolectric.buildActivity(SmartFragmentActivity.class, vip).setup();
    }

    private static Fragment fragment(Activity activity) {
        // The first fragment of the host activity, which holds the page's views.
        return ((SmartFragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void anOrderStaysUnpaidUntilPaidThenThePollMakesTheUserVipAndTheGatePasses() throws Exception {
        startPaidDownloads();
        logIn("13900000001");
        // Before VIP, the last action bar button, remove ads, is shown.
        assertEquals(View.VISIBLE, removeAdsButton(main).getVisibility());
        AtomicBoolean passed = new AtomicBoolean();
        Activity vip = payDialogsVipCentre(passed).get();
        Host.idleUntil(() -> fragment(vip).requireView().findViewById(R.id.payButton) != null);

        // a plan is chosen and paid with Alipay, which this machine doesn't have
        fragment(vip).requireView().findViewById(R.id.payButton).performClick();
        shadowOf(vip.getMainLooper()).idle();
        // Confirms the plan in the confirmation dialog, which places the order.
        choice(vip).requireView().findViewById(R.id.confirm).performClick();
        // The order is made and the alert follows; the order stays unpaid and nothing is unlocked
        // yet.
        Host.idleUntil(() -> server.orders.size() == 1 && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(server.orders.get(0).paid);
        assertFalse(UserPrefs.isVipValid(app));
        assertFalse(passed.get());

        // the order is paid: the VIP centre's query on coming back finds it
        server.markPaid(server.orders.get(0));
        // A new VIP centre from the same intent stands for coming back; its query finds the paid
        // order and it finishes itself.
        Activity back = Robolectric.buildActivity(SmartFragmentActivity.class, vip.getIntent()).setup().get();
        Host.idleUntil(back::isFinishing);
        assertTrue(UserPrefs.isVipValid(app));
        // Robolectric doesn't route results between activities, so the finished page's result is
        // passed to main, which then runs the gate's callback.
        shadowOf(main).receiveResult(vip.getIntent(), shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        Host.idleUntil(passed::get);

        // a VIP passes the gate at once, and sees no remove-ads button
        AtomicBoolean again = new AtomicBoolean();
        main.requireUnlock("ad_reward_download_font", () -> again.set(true));
        // Checked without idling: for a VIP the callback runs within requireUnlock.
        assertTrue(again.get());
        // A new MainActivity builds its action bar from the VIP state now stored.
        main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        assertEquals(View.GONE, removeAdsButton(main).getVisibility());
    }

    @Test
    public void theChosenPlansPriceStaysWhenTheVipCentreIsRecreated() throws Exception {
        startPaidDownloads();
        logIn("13900000002");
        ActivityController<SmartFragmentActivity> controller = payDialogsVipCentre(new AtomicBoolean());
        Host.idleUntil(() -> fragment(controller.get()).requireView().findViewById(R.id.payButton) != null);
        fragment(controller.get()).requireView().findViewById(R.id.payButton).performClick();
        shadowOf(controller.get().getMainLooper()).idle();
        // Read before recreation, to compare with the price afterwards.
        String price = ((TextView) choice(controller.get()).requireView().findViewById(R.id.price)).getText().toString();

        // as after a rotation
        Activity vip = controller.recreate().get();
        shadowOf(vip.getMainLooper()).idle();
        // The restored confirmation dialog shows the same price.
        assertEquals(price, ((TextView) choice(vip).requireView().findViewById(R.id.price)).getText().toString());
    }

    private static DialogFragment choice(Activity vip) {
        // The confirmation dialog lives in the page fragment's child fragment manager, under this
        // tag.
        return (DialogFragment) fragment(vip).getChildFragmentManager().findFragmentByTag("payConfirmDialog");
    }

    /** The online list's last action bar button. */
    private static View removeAdsButton(MainActivity main) {
        // The action bar is found through online_list's parent, and its last child is taken.
        ViewGroup bar = ((View) main.findViewById(R.id.online_list).getParent()).findViewById(R.id.action_bar);
        return bar.getChildAt(bar.getChildCount() - 1);
    }

    @Test
    public void payingWhileLoggedOutAsksForLoginFirst() throws Exception {
        startPaidDownloads();
        Activity vip = payDialogsVipCentre(new AtomicBoolean()).get();
        Host.idleUntil(() -> fragment(vip).requireView().findViewById(R.id.payButton) != null);
        fragment(vip).requireView().findViewById(R.id.payButton).performClick();
        // Tapping pay while logged out starts the login page for a result, and no order reaches
        // the server.
        Intent login = shadowOf(vip).getNextStartedActivityForResult().intent;
        assertEquals(UserCenterPlaceholderFragment.class.getName(), login.getStringExtra("extra_fragment_class_name"));
        assertTrue(server.orders.isEmpty());
    }
}
