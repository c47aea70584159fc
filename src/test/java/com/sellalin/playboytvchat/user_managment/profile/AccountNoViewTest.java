/*
 * A Robolectric test logs in, starts the account number screen directly by its intent, and checks
 * that it shows account number 101 and the four-digit PIN from the logged-in user model before
 * following its Settings tab. The public tab helper finds a sub-navigation tab by its label.
 */
package com.sellalin.playboytvchat.user_managment.profile;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellalin.playboytvchat.SettingsActivity;

import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.R;
import com.sellalin.xpandedlibrary.StringIds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountNoViewTest extends AppTest
{
    /** Job 76: the account number and PIN screen (nothing opens it: started by its intent); its Settings tab. */
    @Test
    public void showsAccountNumberAndPin()
    {
        loginAs("anna", "anna123");
        // Built with an explicit intent because the test starts the screen directly; setup takes
        // it through create, start and resume.
        AccountNoView view = Robolectric.buildActivity(AccountNoView.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountNoView.class)).setup().get();
        String pin = ApplicationModel.getInstance().getLoginModel().getUserModel().getAccountPin();
        // The PIN comes from the app's own user model and must be four digits before the screen's
        // text is compared with it.
        assertTrue(pin.matches("[0-9]{4}"));
        assertTrue(texts(view).contains("Account no. 101"));
        assertTrue(texts(view).contains("PIN " + pin));

        tap(tab(view, StringIds.settings));
        next(SettingsActivity.class);
    }

    /** The tab of a screen's sub-navigation with the given text. */
    public static View tab(Activity screen, int text)
    {
        // The sub-navigation's children are scanned in order, and the first whose text equals the
        // string resource is returned. Every child is cast to TextView, so a child of another type
        // would throw ClassCastException, and no match ends in an AssertionError naming the label.
        ViewGroup subnav = screen.findViewById(R.id.scrolling_subnav);
        for (int i = 0; i < subnav.getChildCount(); i++)
        {
            if (((TextView) subnav.getChildAt(i)).getText().toString().equals(screen.getString(text)))
            {
                return subnav.getChildAt(i);
            }
        }
        throw new AssertionError("no tab " + screen.getString(text));
    }
}
