/*
 * Adapts the base crash reporter to native crashes by passing CrashType.NATIVE to the parent. Its
 * customizeReport runs the parent step first, then applies header steps for stages 0 to 2 and adds
 * no device id. It returns false from the logcat and async-upload hooks, takes its collector id
 * from NativeCrashCollector and leaves the crash-ready callback empty.
 */
package fendevia.crash;

import android.content.Context;

import com.ralnevan.insight.CrashType;
import com.ralnevan.insight.entity.Header;
import com.ralnevan.insight.nativecrash.NativeCrashCollector;
import com.ralnevan.insight.o.o00Oo0;

class NativeCrashReporter extends CrashReporter {

    NativeCrashReporter(Context context, CrashConfig config, CrashListener listener) {
        super(CrashType.NATIVE, context, config, listener);
    }

    @Override
    public com.ralnevan.insight.entity.OooO00o customizeReport(int which, com.ralnevan.insight.entity.OooO00o crash) {
        // Cases edit the parent's result in place; stages outside 0 to 2 return it as the parent
        // left it.
        com.ralnevan.insight.entity.OooO00o result = super.customizeReport(which, crash);
        // which: 0 builds a fresh header, 1 and 2 adjust the existing one
        switch (which) {
            case 0: {
                Header header = Header.OooO00o(config);
                header.OooOO0O();
                result.OooO0o0(header);
                o00Oo0.OooO00o(result, header, collector);
                break;
            }
            case 1: {
                Header header = result.Oooo0O0();
                header.OooOOO0();
                header.OooOOOO();
                break;
            }
            case 2: {
                Header header = result.Oooo0O0();
                Header.OooO0OO(header);
                break;
            }
        }
        return result;
    }

    @Override
    protected boolean shouldCollectLogcat() {
        return false;
    }

    @Override
    protected boolean isAsyncUpload() {
        return false;
    }

    @Override
    public int getCollectorId() {
        return NativeCrashCollector.OooO00o();
    }

    @Override
    protected void onCrashReady(com.ralnevan.insight.entity.OooO00o pack) {

    }
}
