/*
 * Turns an integer screen id into the Activity class that should be launched, so callers can pass
 * plain ids around and resolve a class only when they start a screen. Id 6 is the one case that
 * depends on runtime state. It reads the shared UI style setting on every call, so it can return a
 * different class if that style changes between calls.
 */
package com.sellalin.playboytvchat.utils;

import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.browse.MemberProfileActivity;
import com.sellalin.playboytvchat.livechat.LivePhoneChatActivity;
import com.sellalin.playboytvchat.login.LoginActivity;
import com.sellalin.playboytvchat.navigation.NavigationBottomActivity;
import com.sellalin.playboytvchat.points.BuyPointsActivity;
import com.sellalin.playboytvchat.psychics.PsychicsOnlineView;
import com.sellalin.playboytvchat.registration.RegistrationActivity;
import com.sellalin.playboytvchat.splash.SplashActivity;
import com.sellalin.playboytvchat.user_managment.albums.MyAlbumsActivity;
import com.sellalin.playboytvchat.user_managment.chat.MessageActivity;
import com.sellalin.playboytvchat.user_managment.premium.PremiumUpgradeActivity;
import com.sellalin.playboytvchat.voip.VoipPhoneActivity;

public class ActivityRouter {

    // Maps a numeric activity id to its activity class; unknown ids give null.
    public static Class<?> getActivityClass(int activityId){
        Class<?> activityClass = null;
        // The ids are sparse and unordered; for example 7, 8 and 10 fall through to default. A
        // caller must check for null before building an Intent from the result.
        switch (activityId){
            case 4:
                activityClass = LoginActivity.class;
                break;
            case 5:
                activityClass = RegistrationActivity.class;
                break;
            case 9:
                activityClass = SplashActivity.class;
                break;
            case 6:
                // SLIDE_MENU selects the drawer-based screen, and every other UIStyle value
                // selects the bottom-navigation screen.
                if (UiStyleConfig.INSTANCE.getStyle() == UIStyle.SLIDE_MENU ) {
                    activityClass = NavigationDrawerActivity.class;
                } else {
                    activityClass = NavigationBottomActivity.class;
                }
                break;
            case 11:
                activityClass = MemberProfileActivity.class;
                break;
            case 18:
                activityClass = BuyPointsActivity.class;
                break;
            case 13:
                activityClass = PremiumUpgradeActivity.class;
                break;
            case 24:
                activityClass = VoipPhoneActivity.class;
                break;
            case 12:
                activityClass = MessageActivity.class;
                break;
            case 33:
                activityClass = LivePhoneChatActivity.class;
                break;
            case 34:
                activityClass = PsychicsOnlineView.class;
                break;
            case 35:
                activityClass = MyAlbumsActivity.class;
                break;
            // This matches leaving activityClass at its initial null, so both paths give the same
            // answer for an unknown id.
            default : return null;
        }
        return  activityClass;
    }
}
