/*
 * Drives a whole internet call as a user would: it logs in, opens a host's call flow and taps the
 * call button in the latest dialog. It then checks that the phone screen holds the member's VoIP
 * username and number and shows Connected after the backend's VoIP service was asked. Last, it
 * checks that hang-up shows Disconnected and closes the screen.
 */
package com.sellalin.playboytvchat.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sellalin.nas.model.NasResourceIds;
import com.sellalin.nas.ui.BaseCallFlowFullActivity;
import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.livechat.UkPhone;
import com.sellalin.playboytvchat.model.VoipServiceModel;
import com.sellalin.xpandedlibrary.IdIds;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

public class VoipPhoneTest extends UkPhone
{
    /**
     * Job 74: the internet call of a host's call flow fetches the member's VoIP credentials,
     * connects through the IAX stand-in and ends with the hang-up button.
     */
    @Test
    public void internetCallToHost()
    {
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        BaseCallFlowFullActivity flow = callHost(hub, "lola");
        tap(ShadowDialog.getLatestDialog().findViewById(NasResourceIds.btn_standard_call));
        // The dialog's button must close the call flow, so that next() below finds the phone
        // screen as the next activity the app started.
        assertTrue(flow.isFinishing());

        VoipPhoneActivity phone = next(VoipPhoneActivity.class);
        assertEquals("102", VoipServiceModel.getInstance().getUsername());
        assertEquals("9601", VoipServiceModel.getInstance().getPhoneNumber());
        TextView status = phone.findViewById(IdIds.voip_phone_view_status);
        // The status changes only after the app's request threads answer, so a plain assert could
        // run too early; waitFor idles the main looper for up to 15 seconds until the text
        // matches.
        waitFor("the call to connect", () -> "Connected".equals(status.getText().toString()));
        // The backend logs each request path, and the call must have asked the VoIP service for
        // target_id A1.
        assertTrue(Backend.get().requests.stream().anyMatch(r -> r.endsWith("/services/voip?target_id=A1")));

        tap(phone.findViewById(IdIds.voip_phone_view_hangup_button));
        // There is no waitFor here, so hang-up must set the status inside the click itself; tap
        // idles only before the click.
        assertEquals("Disconnected", status.getText().toString());
        assertTrue(phone.isFinishing());
    }
}
