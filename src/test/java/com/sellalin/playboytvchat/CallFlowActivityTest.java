package com.sellalin.playboytvchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sellalin.playboytvchat.browse.BrowseTest;
import com.sellalin.playboytvchat.livechat.UkPhone;
import com.sellalin.playboytvchat.model.VoipServiceModel;
import com.sellalin.playboytvchat.voip.VoipPhoneActivity;
import com.sellalin.xpandedlibrary.IdIds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

public class CallFlowActivityTest extends UkPhone
{
    /**
     * Job 73: the operator call options screen (nothing opens it: started by its intent with the
     * host) calls the host's line by phone and connects an internet call to the host.
     */
    @Test
    public void callOptionsForHost()
    {
        NavigationDrawerActivity hub = loginAs("ben", "ben123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallFlowActivity.class).putExtra("USER", member(hub, "lola"));
        long asked = System.currentTimeMillis();
        CallFlowActivity options = Robolectric.buildActivity(CallFlowActivity.class, intent).setup().get();
        waitFor("the VoIP service", () -> Backend.get().requests.stream().anyMatch(r -> r.endsWith("/services/voip?service_type=cust2op")));
        // the connect button starts the call only once the service's answer has been read
        waitFor("the VoIP service's answer", () -> VoipServiceModel.getInstance().getLastUpdate() >= asked);

        tap(options.findViewById(IdIds.call_flow_activity_btn_call_phone));
        assertEquals("016329601077700900201", nextCall());

        tap(options.findViewById(IdIds.call_flow_activity_with_points_connect_voip_btn));
        BrowseTest.started(VoipPhoneActivity.class);
    }
}
