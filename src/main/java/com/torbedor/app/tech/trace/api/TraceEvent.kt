package com.torbedor.app.tech.trace.api

import com.torbedor.app.tech.trace.SlsTechTraceReporter

/**
 * One request-tracing event; its fields (besides the name) are its data.
 */
open class TraceEvent(@Transient val eventName: String) {

    /** Sends the event; realTime asks for it to go at once rather than batched. */
    fun report(realTime: Boolean) {
        SlsTechTraceReporter.report(this, realTime)
    }
}
