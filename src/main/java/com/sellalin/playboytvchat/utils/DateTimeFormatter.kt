/*
 * Turns millisecond timestamps and Date values into whole seconds, elapsed time and
 * locale-formatted strings. The four DateFormat instances are built once, using the default locale
 * at the time the object is first used, and every formatDate call shares them. formatDate picks a
 * format by its flags number; for flag 4 it asks isToday whether to show a time of day or a full
 * date.
 */
package com.sellalin.playboytvchat.utils

import android.content.Context
import com.sellalin.xpandedlibrary.StringIds
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

object DateTimeFormatter {
    // Java callers reach the object as .instance
    @JvmField val instance = this


    private val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
    private val shortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
    private val longDateFormat = DateFormat.getDateInstance(DateFormat.LONG)
    private val fullDateFormat = DateFormat.getDateInstance(DateFormat.FULL)

    /**
     * Truncates toward zero: 1999 ms gives 1.999 and then 1, and -1500 ms gives -1.
     */
    fun millisToSeconds(millis: Long): Long {
        val seconds = millis * 0.001
        return seconds.toLong()
    }

    /**
     * Positive for past timestamps, negative for future ones.
     */
    fun elapsedSince(millis: Long): Long {
        val now = System.currentTimeMillis()
        return now - millis
    }

    fun isToday(date: Date?): Boolean {
        var isToday = false

        if (date == null)
            return isToday

        // DAY_OF_YEAR goes up to 366, so this gives one key per day
        val todayCalendar = Calendar.getInstance()
        val today =  todayCalendar.get(Calendar.YEAR) * 366 + todayCalendar.get(Calendar.DAY_OF_YEAR)

        val compareCalendar = Calendar.getInstance()
        compareCalendar.time = date
        val compare = compareCalendar.get(Calendar.YEAR) * 366 + compareCalendar.get(Calendar.DAY_OF_YEAR)

        // Both keys use the device's default calendar and time zone, so a date just after local
        // midnight counts as the next day.
        if (today == compare)
            isToday = true

        return isToday
    }

    /**
     * A null date gives an empty string, while a flags value outside 0 to 4 gives null.
     */
    fun formatDate(context: Context, date: Date?, flags: Int): String? {

        if (date == null)
            return ""

        val builder = StringBuilder()

        var formattedDate: String? = null
        when (flags) {
            0 -> formattedDate = timeFormat.format(date)
            1 -> formattedDate = shortDateFormat.format(date)
            2 -> formattedDate = longDateFormat.format(date)
            3 -> formattedDate = fullDateFormat.format(date)
            4 -> {
                // For a date today the result is the localized today text, a comma and the short
                // time.
                if (isToday(date)) {
                    builder.append(context.resources.getText(StringIds.today))
                    builder.append(", ")
                    builder.append(timeFormat.format(date))
                    formattedDate = builder.toString()
                } else
                    formattedDate = fullDateFormat.format(date)
            }
        }


        return formattedDate
    }
}
