package com.zennoria.meeting.call.request

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

import org.json.JSONObject

import base.AppContext
import com.galvonex.meeting.common.request.MeetingCallback

import meeting.R

/**
 * Requests to the meeting server over HTTP, one after another off the main thread. Each answer
 * reaches its callback on the main thread: onSuccess with the parsed reply, or onFail when the
 * server can't be reached or refuses the request.
 *
 * The server's address is the setting [SERVER_KEY] in the app's [PREFS] preferences, else
 * R.string.meeting_server_url.
 */
class MeetingRequests private constructor() {

    companion object {
        const val PREFS = "meeting"
        const val SERVER_KEY = "meeting_server"

        const val PHONE_ACCEPT = "accept"
        const val PHONE_REJECT = "reject"
        const val PHONE_HANG_UP = "hangup"

        @JvmStatic
        val instance = MeetingRequests()
    }

    private val executor = Executors.newSingleThreadExecutor()

    /** The room's banned (muted) users. */
    fun requestMuteUsers(roomId: String, callback: MeetingCallback<MeetingUserStatusListModel>) {
        request("GET", roomId, "banned", null, callback) { json ->
            val array = json.getJSONArray("list")
            MeetingUserStatusListModel((0 until array.length()).map {
                val user = array.getJSONObject(it)
                MeetingUserStatusModel(
                    user.getString("userId"),
                    user.optString("personName", null),
                    user.optString("personAvatar", null)
                )
            })
        }
    }

    /** Bans (operate true) or unbans one user of the room. */
    fun requestMuteUser(roomId: String, operate: Boolean, userId: String, callback: MeetingCallback<String>) {
        val body = JSONObject().put("userId", userId).put("mute", operate)
        request("POST", roomId, "ban", body, callback) { it.toString() }
    }

    fun requestMuteAll(roomId: String, mute: Boolean, callback: MeetingCallback<String>) {
        request("POST", roomId, "mute-all", JSONObject().put("mute", mute), callback) { it.toString() }
    }

    fun requestPrivacy(roomId: String, callback: MeetingCallback<MeetingPrivacyModel>) {
        request("GET", roomId, "privacy", null, callback, ::toPrivacy)
    }

    /** Changes the settings given (not null); the answer is the room's privacy after the change. */
    fun requestSetPrivacy(
        roomId: String,
        allCanLook: Boolean? = null,
        forward: Int? = null,
        displayConnect: Int? = null,
        callback: MeetingCallback<MeetingPrivacyModel>
    ) {
        val body = JSONObject().put("allCanLook", allCanLook).put("forward", forward)
            .put("displayConnect", displayConnect)
        request("POST", roomId, "privacy", body, callback, ::toPrivacy)
    }

    private fun toPrivacy(json: JSONObject) = MeetingPrivacyModel(
        json.getBoolean("allCanLook"),
        if (json.isNull("forward")) null else json.getInt("forward"),
        if (json.isNull("displayConnect")) null else json.getInt("displayConnect")
    )

    /**
     * The room's phone call as userId sees it: the caller is the other member, and the call waits
     * until it is answered.
     */
    fun requestPhoneRoom(roomId: String, userId: String, callback: MeetingCallback<MeetingPhoneModel>) {
        request("GET", roomId, "phone", null, callback) { json ->
            val members = json.getJSONArray("members")
            val caller = (0 until members.length()).map { members.getJSONObject(it) }
                .firstOrNull { it.getString("userId") != userId }
            MeetingPhoneModel(
                json.optString("creatorId") == userId,
                json.getString("state") == "waiting",
                caller?.let {
                    MeetingUserStatusModel(
                        it.getString("userId"),
                        it.optString("personName", null),
                        it.optString("personAvatar", null),
                        it.optString("departmentName", null)
                    )
                })
        }
    }

    /** Answers the room's ringing call (PHONE_ACCEPT, PHONE_REJECT) or ends it (PHONE_HANG_UP). */
    fun requestPhoneAction(roomId: String, action: String, callback: MeetingCallback<String>) {
        request("POST", roomId, "phone", JSONObject().put("action", action), callback) { it.toString() }
    }

    private fun <T> request(
        method: String,
        roomId: String,
        action: String,
        body: JSONObject?,
        callback: MeetingCallback<T>,
        parse: (JSONObject) -> T
    ) {
        val context = AppContext.getContext()
        val server = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(SERVER_KEY, null) ?: context.getString(R.string.meeting_server_url)
        val url = "$server/rooms/${Uri.encode(roomId)}/$action"
        executor.execute {
            val answer = try {
                val result = parse(JSONObject(call(method, url, body)))
                Runnable { callback.onSuccess(result) }
            } catch (e: Exception) {
                Runnable { callback.onFail(e.message ?: e.toString()) }
            }
            Handler(Looper.getMainLooper()).post(answer)
        }
    }

    private fun call(method: String, url: String, body: JSONObject?): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                val error = connection.errorStream?.bufferedReader()?.use { it.readText() }
                throw IOException("meeting server: ${connection.responseCode} $error")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
