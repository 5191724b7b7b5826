/*
 * Buffers trace events in a synchronized list capped at maxTraceSize and counts every accepted
 * add. reportAll then drains the list on an IO coroutine, sending each event with report(false),
 * and finally sends one CompensationCountTrace carrying the running count with report(true).
 */
package com.torbedor.app.tech.trace.api

import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.LinkedList

object CompensationLogic {

    @Volatile
    private var totalCompensatedCount = 0

    class CompensationCountTrace(
        @SerializedName("compensationCount") val compensationCount: Int
    ) : TraceEvent("tech_trace_compensation_logic")

    private val compensationTrace: MutableList<TraceEvent> = Collections.synchronizedList(LinkedList())

    // 对 compensationTrace 设置最大阈值，<= 0 时不再收集。
    var maxTraceSize: Int = 1000

    fun addTrace(trace: TraceEvent) {
        if (maxTraceSize <= 0) return
        // The count includes events that are later dropped: with maxTraceSize 2, three adds keep
        // two events but leave the count at 3.
        synchronized(this) { totalCompensatedCount++ }
        // 超过阈值时进行丢弃最旧日志
        if (compensationTrace.size >= maxTraceSize) {
            compensationTrace.removeFirstOrNull()
        }
        compensationTrace.add(trace)
    }

    fun clearTraces() {
        compensationTrace.clear()
    }

    fun reportAll() {
        GlobalScope.launch(Dispatchers.IO) {
            while (compensationTrace.isNotEmpty()) {
                compensationTrace.removeFirstOrNull()?.report(false)
            }
            // Neither reportAll nor clearTraces resets the count, so each report carries the
            // cumulative total of all adds.
            if (totalCompensatedCount > 0) {
                val countTrace = CompensationCountTrace(totalCompensatedCount)
                countTrace.report(true)
            }
        }
    }

}
