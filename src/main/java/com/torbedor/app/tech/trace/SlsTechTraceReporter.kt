package com.torbedor.app.tech.trace

import com.google.gson.Gson
import com.torbedor.iReader.tools.LOG
import com.torbedor.app.tech.trace.api.TraceEvent
import java.util.Collections

/**
 * Stand-in for the log service that request traces go to (a third-party log store): it logs what
 * it is given and keeps the sent events in memory (sent); nothing leaves the device.
 */
object SlsTechTraceReporter {

    val sent: MutableList<String> = Collections.synchronizedList(mutableListOf())

    fun log(tag: String = "TechTrace", msg: String) {
        LOG.I(tag, msg)
    }

    fun report(event: TraceEvent, realTime: Boolean) {
        sent.add(event.eventName + (if (realTime) "!" else "") + " " + Gson().toJson(event))
    }
}
