/*
 * Pushes the coordinates held in ApplicationModel. It first saves them locally as JSON if both
 * parse as doubles, then sends them to the server with one of two request types chosen by
 * NetworkState. Any exception from building or sending the request is printed and swallowed, so
 * the caller gets no sign of failure.
 */
package com.sellalin.playboytvchat.controller

import android.app.Activity
import com.sellalin.playboytvchat.model.ApplicationModel
import com.sellalin.playboytvchat.model.NetworkState
import com.sellalin.playboytvchat.request.ServerRequest
import com.sellalin.playboytvchat.request.SimpleRequest
import com.sellalin.playboytvchat.utils.AppPreferences
import org.json.JSONException
import org.json.JSONObject

object LocationUpdater {
    fun updateLocation(context: Activity) {
        val appModel = ApplicationModel.getInstance()
        val latitude = appModel.latitude
        val longitude = appModel.longitude

        // The local save runs before the network branch, so it happens even if the request later
        // throws.
        sendLocation(context, latitude, longitude)

        try {
            val ns = NetworkState.factory.getInstance(context)
            // Chooses between a path-style URL sent by SimpleRequest and a query-string URL sent
            // by ServerRequest. For example, 35.6 and 139.7 give edit_profile/location/35.6/139.7
            // or mypage/edit/location?latitude=35.6&longitude=139.7. The values are appended as
            // they are, without encoding.
            if (ns.isEnabled()) {
                val apiUrl = StringBuilder("edit_profile/location").append("/")
                    .append(appModel.latitude)
                    .append("/")
                    .append(appModel.longitude)
                val request = SimpleRequest.create(context)
                request.setFullUrl(apiUrl.toString())
                request.send()
            } else {
                val apiUrl = StringBuilder("mypage/edit/location")
                apiUrl.append("?latitude=")
                    .append(appModel.latitude)
                    .append("&longitude=")
                    .append(appModel.longitude)
                val request = ServerRequest.create(context)
                request.setFullUrl(apiUrl.toString())
                request.send()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendLocation(activity: Activity, latitude: String, longitude: String) {
        val dLatitude = latitude.toDoubleOrNull()
        val dLongitude = longitude.toDoubleOrNull()
        if (dLatitude != null && dLongitude != null) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("latitude", dLatitude)
                jsonObject.put("longitude", dLongitude)
                // Stores a JSON object with numeric latitude and longitude fields, for example
                // {"latitude":35.6,"longitude":139.7}.
                AppPreferences.saveCoordinates(activity, jsonObject.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
