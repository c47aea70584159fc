/*
 * Supplies a default avatar based on gender, and fills in the looking-for preference from the
 * logged-in user's profile when the saved settings have none.
 */
package com.sellalin.playboytvchat.utils

import android.content.Context
import com.sellalin.playboytvchat.base.BaseActivity
import com.sellalin.playboytvchat.model.ApplicationModel
import com.sellalin.xpandedlibrary.DrawableIds

object ProfileDefaultsHelper {

    fun avatarForGender(gender: String?): Int =
            when {
                // Only a case-insensitive "male" picks the male avatar. Any other non-empty value,
                // including "man", falls through to the female one.
                gender.isNullOrEmpty() -> DrawableIds.default_unisex
                gender.equals("male", true) ->
                    DrawableIds.avatar_male_thumbnail
                else -> DrawableIds.avatar_female_thumbnail
            }

    fun setDefaultLookingFor(context: Context) {

        val settingsModel = BaseActivity.getSavedSettingsModel(context)
        if (settingsModel.lookingFor != null)
            return

        if (!BaseActivity.isLoggedIn2())
            return

        val lookingFor = ApplicationModel.getInstance().loginModel.userModel.genderPreference

        // The prefix test is case-sensitive, so "M" is saved unchanged. A null preference is saved
        // as null, which leaves lookingFor unset for the next call.
        val pref = when {
            lookingFor?.startsWith("m") == true -> "male"
            lookingFor?.startsWith("f") == true -> "female"
            else -> lookingFor
        }

        settingsModel.lookingFor = pref
        BaseActivity.saveSettingsModel(context, settingsModel)
    }
}
