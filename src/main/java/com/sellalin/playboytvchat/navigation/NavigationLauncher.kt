/*
 * Opens the dashboard activity that matches the configured UI style and forwards any extras to it.
 */
package com.sellalin.playboytvchat.navigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sellalin.playboytvchat.NavigationDrawerActivity
import com.sellalin.playboytvchat.utils.UIStyle
import com.sellalin.playboytvchat.utils.UiStyleConfig

class NavigationLauncher{
    fun startNavigation(context: Context , extra : Bundle?) {
        // This when is used as an expression with no else branch, so a new UIStyle value fails to
        // compile until it is given its own activity here.
        val dashboardIntent : Intent = when (UiStyleConfig.INSTANCE.style) {
            UIStyle.SLIDE_MENU -> {
                Intent(context, NavigationDrawerActivity::class.java)
            }
            UIStyle.BOTTOM_NAV -> {
                Intent(context, NavigationBottomActivity::class.java)
            }
        }
        // A null bundle simply starts the activity without extras.
        extra?.let {
            dashboardIntent.putExtras(it)
        }
        context.startActivity(dashboardIntent)

    }
}
