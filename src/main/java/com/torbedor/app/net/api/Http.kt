package com.torbedor.app.net.api

import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** GETs the url off the main thread and returns the answer's text. */
suspend fun fetchText(url: String): String = withContext(Dispatchers.IO) {
    val conn = URL(url).openConnection() as HttpURLConnection
    try {
        conn.connectTimeout = 15000
        conn.readTimeout = 15000
        conn.inputStream.bufferedReader().use { it.readText() }
    } finally {
        conn.disconnect()
    }
}

/** The answer's text (T is String). */
suspend inline fun <reified T> http(url: String): T = fetchText(url) as T

/** The answer's "body" as T; a code other than 0 or no body throws HttpParseException. */
suspend inline fun <reified T> httpGeneric(url: String): T {
    val root = JSONObject(fetchText(url))
    val code = root.optInt("code", -1)
    if (code != 0) throw HttpParseException(code, root.optString("msg"))
    val body = root.opt("body") ?: throw HttpParseException(code, "no body")
    return Gson().fromJson(body.toString(), T::class.java)
}
