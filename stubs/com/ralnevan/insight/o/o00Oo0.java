// Stand-in for the crash SDK (not available here): adds what the info collector gathers to a
// report, the process in its header and the rest as the report's "info".
package com.ralnevan.insight.o;

import com.ralnevan.insight.entity.Header;
import com.ralnevan.insight.entity.OooO00o;
import com.ralnevan.insight.runtime.InfoCollector;

import org.json.JSONException;

public class o00Oo0 {
    public static void OooO00o(OooO00o report, Header header, InfoCollector collector) {
        try {
            header.OooOOoo().put("process", collector.getProcessName());
        } catch (JSONException ignored) {
        }
        report.put("info", collector.collect());
    }
}
