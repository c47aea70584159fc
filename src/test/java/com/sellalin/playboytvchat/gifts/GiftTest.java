/*
 * Tests sending gifts in chat against the fake server. One test picks a gift from the gift list
 * reached from a chat thread. The other starts the single-gift screen from an intent that carries
 * serialized models. The thread helper opens a chat through the drawer's inbox, and confirm
 * accepts the latest alert dialog. Both tests then send from the thread and check the last gift
 * the server recorded and the sender's wallet.
 */
package com.sellalin.playboytvchat.gifts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.sellalin.common.dom.DocumentObject;
import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.user_managment.chat.MessageActivity;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.R;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import backend.State;

public class GiftTest extends AppTest
{
    /** The inbox thread with this member, opened from the drawer as a user does. */
    public static MessageActivity thread(NavigationDrawerActivity hub, String name)
    {
        ((NavigationView) hub.findViewById(IdIds.nav_view)).getMenu().performIdentifierAction(IdIds.drawer_menu_inbox, 0);
        // The inbox list exists only after the inbox has loaded, so this polls for both the list
        // and its rows before searching them.
        waitFor("inbox rows", () -> hub.findViewById(R.id.recycleview) != null && ((RecyclerView) hub.findViewById(R.id.recycleview)).getChildCount() > 0);
        RecyclerView list = hub.findViewById(R.id.recycleview);
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View row = list.getChildAt(i);
            // The name is compared without regard to case, so the row matches however the list
            // cases the profile name.
            if (((TextView) row.findViewById(IdIds.profile_name)).getText().toString().equalsIgnoreCase(name))
            {
                tap(row.findViewById(IdIds.chat_row));
                MessageActivity thread = next(MessageActivity.class);
                // Waits until the gift button has a click listener, so the caller's first tap on
                // it is not lost.
                waitFor("the thread", () -> thread.findViewById(IdIds.attach_gift_button).hasOnClickListeners());
                return thread;
            }
        }
        throw new AssertionError("no thread with " + name);
    }

    public static void confirm()
    {
        // Accepts the latest alert dialog through its positive button.
        tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // Idling runs the work that the click posted to the main looper before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 85: in a chat, a gift is chosen, sent, costs its points and reaches the other member. */
    @Test
    public void sendGift()
    {
        NavigationDrawerActivity hub = loginAs("anna", "anna123");
        MessageActivity thread = thread(hub, "ben");
        tap(thread.findViewById(IdIds.attach_gift_button));
        // The request intent is kept so that the gift screen's result can be handed back to the
        // thread below.
        Intent pick = shadowOf(thread).peekNextStartedActivityForResult().intent;
        GiftActivity gifts = next(GiftActivity.class);
        ListView list = gifts.findViewById(IdIds.listview);
        waitFor("the gifts", () -> list.getChildCount() > 0);
        tap(list.getChildAt(1).findViewById(IdIds.gift_left)); // the teddy bear, 50 points
        confirm();
        // Robolectric does not deliver the result between activities by itself, so the gift
        // screen's code and intent are passed to the thread here.
        shadowOf(thread).receiveResult(pick, shadowOf(gifts).getResultCode(), shadowOf(gifts).getResultIntent());

        tap(thread.findViewById(IdIds.send_button));
        confirm();
        State s = Backend.get();
        // Checking for an empty list first avoids reading index -1 while the server has recorded
        // nothing yet. The wait ends once the last gift comes from sender id 101.
        waitFor("the gift on the server", () -> !s.giftsSent.isEmpty() && s.giftsSent.get(s.giftsSent.size() - 1).getFrom() == 101);
        waitFor("the gift in the thread", () -> texts(thread).contains("A teddy bear"));
        // Gift id 3 must go to member 102 and cost 50 points. A wallet of 450 after the 50-point
        // teddy bear means it held 500 before the gift.
        assertEquals(3, s.giftsSent.get(s.giftsSent.size() - 1).getGiftId());
        assertEquals(102, s.giftsSent.get(s.giftsSent.size() - 1).getTo());
        assertEquals(450, s.member("anna").getWallet());
    }

    /** Job 86: the single-gift screen, started by its intent (nothing in the app opens it), shows the gift and sends it through the chat. */
    @Test
    public void viewGift() throws Exception
    {
        loginAs("anna", "anna123");
        GiftModel gift = new GiftModel();
        gift.setId(2L); // no points yet: the screen reads them from the server's gift list
        UserModel ben = new UserModel();
        ben.setId(102L);
        ben.setProfileName("ben");
        // The models travel as the bytes that DocumentObject.write produces, serialized by the
        // bytes helper below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewGiftView.class);
        intent.putExtra("GIFT", bytes(gift));
        intent.putExtra("USER", bytes(ben));
        ViewGiftView view = Robolectric.buildActivity(ViewGiftView.class, intent).setup().get();
        // Name and points appear on two lines of one text. The 25 points come from the server's
        // gift list, because the model was sent without points.
        waitFor("the gift", () -> texts(view).contains("A box of chocolates\n25 points"));

        tap(view.findViewById(IdIds.send_gift_button));
        MessageActivity thread = next(MessageActivity.class);
        waitFor("the thread", () -> thread.findViewById(IdIds.attach_gift_button).getVisibility() == View.VISIBLE);
        tap(thread.findViewById(IdIds.send_button));
        confirm();
        State s = Backend.get();
        waitFor("the gift on the server", () -> s.giftsSent.get(s.giftsSent.size() - 1).getFrom() == 101);
        assertEquals(2, s.giftsSent.get(s.giftsSent.size() - 1).getGiftId());
        // A 25-point gift leaves 475, so the wallet again held 500 before the gift.
        assertEquals(475, s.member("anna").getWallet());
    }

    /**
     * Writes any DocumentObject into memory and returns the bytes, which is the form these intent
     * extras carry.
     */
    static byte[] bytes(DocumentObject document) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.write(out);
        return out.toByteArray();
    }
}
