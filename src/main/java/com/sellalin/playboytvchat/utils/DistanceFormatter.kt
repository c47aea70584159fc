/*
 * Measures the straight-line distance in metres between the location held by ApplicationModel and
 * another user's coordinates, and turns it into a localized metric or imperial phrase.
 * distanceFromUser reports failure as -1f, and formatDistance turns -1f into an empty string, so
 * the two work as a pair. The unit system comes from the saved settings.
 */
package com.sellalin.playboytvchat.utils

import android.content.Context
import android.location.Location
import com.sellalin.playboytvchat.base.BaseActivity
import com.sellalin.playboytvchat.model.ApplicationModel
import com.sellalin.playboytvchat.model.UserModel
import com.sellalin.xpandedlibrary.StringIds
import kotlin.math.roundToInt

object DistanceFormatter {
    // Java callers reach the object as .instance
    @JvmField val instance = this


    /**
     * Any exception raised while reading or converting the coordinates yields -1f instead of a
     * distance.
     */
    fun distanceFromUser(user: UserModel): Float? =
        try {
            val friendLocation = Location(user.profileName)
            friendLocation.latitude = user.latitude.toDouble()
            friendLocation.longitude = user.longitude.toDouble()

            val myLocation = Location("me")
            myLocation.latitude = ApplicationModel.getInstance().latitude.toDouble()
            myLocation.longitude = ApplicationModel.getInstance().longitude.toDouble()

            myLocation.distanceTo(friendLocation)
        } catch (ex: Exception) {
            -1f
        }

    fun formatDistance(context: Context, distance: Float): String {

        if (distance == -1f)
            return ""

        val settings = BaseActivity.getSavedSettingsModel(context)

        return if (!settings.isImperial) {
            val kilometresAway = context.resources.getString(StringIds.kilometres_away)
            val kilometreAway = context.resources.getString(StringIds.kilometre_away)
            val metresAway = context.resources.getString(StringIds.metres_away)

            // Only values strictly above 1000 m switch to kilometres, rounded half up: 1499 m
            // gives 1 and the singular string, 1500 m gives 2, and exactly 1000 m stays as 1000
            // metres.
            if (distance > 1000) {
                val kilometres = (distance / 1000.0f).roundToInt()
                if (kilometres != 1)
                    "$kilometres $kilometresAway"
                else
                    "$kilometres $kilometreAway"
            } else
                "${distance.roundToInt()} $metresAway"
        } else {
            val milesAway = context.resources.getString(StringIds.miles_away)
            val mileAway = context.resources.getString(StringIds.mile_away)
            val yardsAway = context.resources.getString(StringIds.yards_away)

            // 0.9144 metres per yard
            val yards = distance / 0.9144f

            // For 2000 m: 2000 / 0.9144 is about 2187 yards, which is above 1760, and 2187 / 1760
            // rounds to 1 mile.
            if (yards > 1760) {
                val miles = (yards / 1760).roundToInt()
                if (miles != 1)
                    "$miles $milesAway"
                else
                    "$miles $mileAway"
            } else
                "${yards.roundToInt()} $yardsAway"
        }
    }
}
