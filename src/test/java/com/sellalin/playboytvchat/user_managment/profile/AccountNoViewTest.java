package com.sellalin.playboytvchat.user_managment.profile;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.xpandedlibrary.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountNoViewTest extends AppTest
{
    /** Job 76: the account number and PIN screen (nothing opens it: started by its intent). */
    @Test
    public void showsAccountNumberAndPin()
    {
        loginAs("anna", "anna123");
        AccountNoView view = Robolectric.buildActivity(AccountNoView.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountNoView.class)).setup().get();
        String pin = ApplicationModel.getInstance().getLoginModel().getUserModel().getAccountPin();
        assertTrue(pin.matches("[0-9]{4}"));
        assertTrue(texts(view).contains("Account no. 101"));
        assertTrue(texts(view).contains("PIN " + pin));
    }
}
