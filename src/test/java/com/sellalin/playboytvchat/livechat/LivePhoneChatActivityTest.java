package com.sellalin.playboytvchat.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.sellalin.playboytvchat.browse.HostInfoActivity;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.points.BuyPointsActivity;
import com.sellalin.playboytvchat.user_managment.profile.AccountNoViewTest;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.StringIds;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

public class LivePhoneChatActivityTest extends UkPhone
{
    /**
     * Job 72: the live phone chat screen (destination 33) calls the flirt hosts' points line with
     * the member's account number and PIN, and tells who the hosts are.
     */
    @Test
    public void callHostsWithPoints()
    {
        loginAs("anna", "anna123");
        LivePhoneChatActivity chat = destination(33, LivePhoneChatActivity.class);
        waitFor("the roulette service", () -> Backend.get().requests.stream().anyMatch(r -> r.endsWith("/services/voip?service_type=roulette")));

        tap(chat.findViewById(IdIds.call_now_button));
        Dialog popup = ShadowDialog.getLatestDialog();
        UserModel me = ApplicationModel.getInstance().getLoginModel().getUserModel();
        assertTrue(texts(chat).contains("Account no. " + me.getAccountId()));
        tap(popup.findViewById(IdIds.call_now_button));
        assertEquals("01632960122;101," + me.getAccountPin(), nextCall());

        tap(chat.findViewById(IdIds.more_info_button));
        tap(chat.findViewById(IdIds.who_are_flirt_hosts_button));
        HostInfoActivity info = next(HostInfoActivity.class);
        assertTrue(texts(info).containsAll(java.util.Arrays.asList(info.getString(com.sellalin.xpandedlibrary.R.string.who_are_flirt_hosts), info.getString(StringIds.our_flirt_hosts_are_always_ready))));
    }

    /**
     * Job 72, the sub-navigation: Member chat shows the member voice-message exchange, Host chat the
     * hosts again, each in place of the other, so that the live chat that shows dials its own line.
     */
    @Test
    public void memberAndHostChatTabs()
    {
        loginAs("anna", "anna123");
        String pin = ApplicationModel.getInstance().getLoginModel().getUserModel().getAccountPin();
        LivePhoneChatActivity chat = destination(33, LivePhoneChatActivity.class);
        tap(AccountNoViewTest.tab(chat, StringIds.member_chat));
        LivePhoneChatActivity member = next(LivePhoneChatActivity.class);
        assertEquals(member.getString(StringIds.member_chat_uc), ((TextView) member.findViewById(IdIds.title_text)).getText().toString());
        assertEquals(member.getString(StringIds.voice_message_exchange_uc), ((TextView) member.findViewById(IdIds.info_title_text)).getText().toString());
        assertEquals("01632960125;101," + pin, callNow(member));

        tap(AccountNoViewTest.tab(member, StringIds.host_chat));
        LivePhoneChatActivity host = next(LivePhoneChatActivity.class);
        assertEquals(host.getString(StringIds.chat_with_out_flirt_hosts_uc), ((TextView) host.findViewById(IdIds.title_text)).getText().toString());
        assertEquals("01632960122;101," + pin, callNow(host));
        // Back leaves the live chat: no screen of the other mode is left behind the one that showed
        host.onBackPressed();
        assertTrue(chat.isFinishing() && member.isFinishing() && host.isFinishing());
    }

    /** Taps Call now and the popup's call: the number dialled. */
    private static String callNow(LivePhoneChatActivity chat)
    {
        tap(chat.findViewById(IdIds.call_now_button));
        tap(ShadowDialog.getLatestDialog().findViewById(IdIds.call_now_button));
        return nextCall();
    }

    /** Job 72, top up: a member without points is offered to buy some. */
    @Test
    public void topUpWithoutPoints()
    {
        Backend.get().member(104).wallet = 0;
        loginAs("dan", "dan123");
        LivePhoneChatActivity chat = destination(33, LivePhoneChatActivity.class);
        tap(chat.findViewById(IdIds.call_now_button));
        tap(ShadowDialog.getLatestDialog().findViewById(IdIds.buy_points_button));
        next(BuyPointsActivity.class);
    }
}
