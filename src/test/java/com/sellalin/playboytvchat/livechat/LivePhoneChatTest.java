/*
 * Drives the hub's live chat section on the UK phone that UkPhone sets up. A logged-in member
 * opens the section from the drawer, and each of its buttons is tapped in turn. Each outcome is
 * read back from what Robolectric recorded: the started VoIP screen and the number
 * VoipServiceModel holds, the last text the SmsManager shadow sent, the tel: intents that nextCall
 * returns, and the texts of the charges view.
 */
package com.sellalin.playboytvchat.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.sellalin.nas.model.NasResourceIds;
import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.model.VoipServiceModel;
import com.sellalin.playboytvchat.user_managment.calls.CallChargesView;
import com.sellalin.playboytvchat.voip.VoipPhoneActivity;
import com.sellalin.xpandedlibrary.IdIds;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LivePhoneChatTest extends UkPhone
{
    /**
     * Job 71: the hub's Live chat section: call now connects an internet call to the live chat
     * line, a day pass is bought by SMS or by call and then called with, and the call charges are
     * the plan's tariffs.
     */
    @Test
    public void liveChatSection()
    {
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        NavigationView drawer = hub.findViewById(IdIds.nav_view);
        drawer.getMenu().performIdentifierAction(IdIds.drawer_menu_maleforce_live_chat, 0);
        // The drawer's fragment replacement is not done the moment the menu action returns, so
        // reading the container earlier could still give the previous section.
        waitFor("live chat", () -> hub.getSupportFragmentManager().findFragmentById(IdIds.inner_content_frame) instanceof LivePhoneChatFragment);
        Fragment section = hub.getSupportFragmentManager().findFragmentById(IdIds.inner_content_frame);
        // A fragment has no view until its view is created, and that can come after it is in the
        // container.
        waitFor("live chat view", () -> section.getView() != null);
        View chat = section.getView();

        tap(chat.findViewById(IdIds.call_now_button));
        // The latest dialog is the one the call-now tap opened; its standard-call button takes the
        // internet route asserted below.
        tap(ShadowDialog.getLatestDialog().findViewById(NasResourceIds.btn_standard_call));
        // Idles the main looper and drops queued permission-request intents, so the next started
        // activity read below is the VoIP screen.
        skipPermissionRequests();
        assertEquals(VoipPhoneActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertEquals("9606", VoipServiceModel.getInstance().getPhoneNumber());

        tap(chat.findViewById(IdIds.step1_button));
        tap(ShadowDialog.getLatestDialog().findViewById(IdIds.text_button));
        SmsManager sms = SmsManager.getDefault();
        // The SmsManager shadow keeps the parameters of the last text sent, so only the day-pass
        // purchase made by this tap is checked.
        assertEquals("60999", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("DAYPASS", shadowOf(sms).getLastSentTextMessageParams().getText());

        tap(chat.findViewById(IdIds.use_daypass_btn));
        tap(ShadowDialog.getLatestDialog().findViewById(NasResourceIds.btn_call_to_buy));
        // Confirms the alert the call-to-buy choice raises; the tel: intent is started only after
        // this positive button.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // nextCall waits for the next started intent, asserts the tel scheme and returns the
        // number after "tel:".
        assertEquals("01632960102", nextCall());

        tap(chat.findViewById(IdIds.step2_button));
        assertEquals("01632960103", nextCall());

        tap(chat.findViewById(IdIds.call_charge_info_button));
        // texts() collects the charges view's text, and contains() checks that one tariff line
        // appears anywhere in it.
        assertTrue(texts(next(CallChargesView.class)).toString().contains("Text DAYPASS to 60999, £5 per message"));
    }
}
