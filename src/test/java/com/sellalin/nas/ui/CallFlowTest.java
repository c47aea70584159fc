package com.sellalin.nas.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.sellalin.nas.model.NasResourceIds;
import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.livechat.UkPhone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CallFlowTest extends UkPhone
{
    /**
     * Job 70: a host's call flow from the host's profile; a member who does not use points dials
     * the host's premium-rate line of the plan that the server served.
     */
    @Test
    public void premiumRateCallToHost()
    {
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        BaseCallFlowFullActivity flow = callHost(hub, "lola");
        assertTrue(texts(flow).contains("Call our on-screen host"));

        tap(ShadowDialog.getLatestDialog().findViewById(NasResourceIds.btn_bottom_right));
        Dialog withoutPoints = ShadowDialog.getLatestDialog();
        assertTrue(texts(flow).contains("Live TV line £1.50 per minute"));
        tap(withoutPoints.findViewById(NasResourceIds.btn_standard_call));
        assertEquals("01632960106", nextCall());
    }
}
