package com.sellalin.playboytvchat.psychics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalin.nas.model.NasResourceIds;
import com.sellalin.nas.ui.BaseCallFlowFullActivity;
import com.sellalin.playboytvchat.livechat.UkPhone;
import com.sellalin.xpandedlibrary.IdIds;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PsychicsTest extends UkPhone
{
    /** The row of the psychics list that shows the host (after the list came from the server). */
    private static int row(ListView list, String host)
    {
        int[] found = { -1 };
        waitFor(host + " in the psychics list", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++)
            {
                View row = list.getAdapter().getView(i, null, list);
                if (host.equals(((TextView) row.findViewById(IdIds.online_row_info_title)).getText().toString()))
                {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Job 77: the psychics online (destination 34) lists the hosts of the server; calling one
     * with points dials the points line of the served plan.
     */
    @Test
    public void callPsychicFromList()
    {
        loginAs("anna", "anna123");
        PsychicsOnlineView online = destination(34, PsychicsOnlineView.class);
        ListView list = online.findViewById(IdIds.listview);
        View lola = rowAt(list, row(list, "lola"));
        tap(lola.findViewById(IdIds.online_row_call_button));

        BaseCallFlowFullActivity flow = next(BaseCallFlowFullActivity.class);
        assertTrue(texts(flow).contains("Call lola"));
        tap(ShadowDialog.getLatestDialog().findViewById(NasResourceIds.btn_right_tab));
        tap(ShadowDialog.getLatestDialog().findViewById(NasResourceIds.btn_standard_call));
        assertEquals("01632960101", nextCall());
    }

    /**
     * Job 78: a psychic's profile plays the host's audio and calls the host's premium-rate line
     * when the member does not use points.
     */
    @Test
    public void psychicProfile()
    {
        loginAs("anna", "anna123");
        PsychicsOnlineView online = destination(34, PsychicsOnlineView.class);
        ListView list = online.findViewById(IdIds.listview);
        int lola = row(list, "lola");
        list.performItemClick(null, lola, lola);
        PsychicProfileView profile = next(PsychicProfileView.class);

        tap(profile.findViewById(IdIds.psychic_profile_view_audio_profile_image));
        Intent audio = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, audio.getAction());

        tap(profile.findViewById(IdIds.psychic_profile_view_call_me_button));
        BaseCallFlowFullActivity flow = next(BaseCallFlowFullActivity.class);
        tap(ShadowDialog.getLatestDialog().findViewById(NasResourceIds.btn_bottom_right));
        tap(ShadowDialog.getLatestDialog().findViewById(NasResourceIds.btn_standard_call));
        assertEquals("01632960100", nextCall());
    }
}
