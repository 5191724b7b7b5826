/*
 * Fetches two remote trace settings: a config object parsed generically from one URL, and a
 * blacklist of string keys to integers read from another URL's JSON response.
 */
package com.torbedor.app.tech.trace

import com.torbedor.app.net.api.HttpParseException
import com.torbedor.app.net.api.http
import com.torbedor.app.net.api.httpGeneric
import org.json.JSONObject

class RequestProviderImpl internal constructor() : RequestProvider {

    override suspend fun fetchSlsConfig(): SlsConfig {
        return httpGeneric<SlsConfig>(TraceUrls.slsConfigUrl())
    }

    override suspend fun fetchBlackList(): Map<String, Int> {
        val blist = mutableMapOf<String, Int>()
        // A failed request or unparsable text only logs and returns an empty map, while a nonzero
        // code or missing body below throws HttpParseException.
        val root = try {
            JSONObject(http<String>(TraceUrls.blackListUrl()))
        } catch (e: Exception) {
            SlsTechTraceReporter.log(msg = "【黑名单】初始化失败 $e")
            return blist
        }
        SlsTechTraceReporter.log(msg = "【黑名单】服务端 $root")
        val code = root.optInt("code", -1)
        if (code != 0) {
            throw HttpParseException(code, "服务端返回code错误，code = $code，msg = ${root.optString("msg")}")
        }
        val body = root.optJSONObject("body") ?: throw HttpParseException(code, "服务端返回body错误，body = null")
        // A missing config_data object yields an empty map, not an error.
        val kv = body.optJSONObject("config_data")
        if (kv != null) {
            val keys = kv.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Entries whose value is not an integer are skipped
                kotlin.runCatching {
                    // optString renders numbers as text, so JSON 3 becomes "3" and stores 3, while
                    // 3.5 fails toInt and is skipped.
                    val value = kv.optString(key)
                    blist[key] = value.toInt()
                }
            }
        }
        return blist
    }

}
