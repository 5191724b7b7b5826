/*
 * Adapts the base crash reporter to launch crashes by passing CrashType.LAUNCH to the parent. Its
 * customizeReport lets the parent build the report first, then applies header steps chosen by the
 * stage number and returns that same object.
 */
package fendevia.crash;

import android.content.Context;

import com.ralnevan.insight.CrashType;
import com.ralnevan.insight.entity.Header;
import com.ralnevan.insight.o.o00Oo0;

import fendevia.launch.LaunchIdProvider;

class LaunchCrashReporter extends CrashReporter {

    LaunchCrashReporter(Context context, CrashConfig config, CrashListener listener) {
        super(CrashType.LAUNCH, context, config, listener);
    }

    @Override
    public com.ralnevan.insight.entity.OooO00o customizeReport(int which, com.ralnevan.insight.entity.OooO00o crash) {
        // The parent's customization runs first, so every case works on its output; any stage
        // other than 0, 1, 2 or 5 returns it unchanged.
        com.ralnevan.insight.entity.OooO00o result = super.customizeReport(which, crash);
        // which: 0 builds a fresh header, 1, 2 and 5 adjust the existing one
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
                // The device id is added inside a try, so a failure from LaunchIdProvider or the
                // map write is swallowed and stage 2 still returns the report.
                try {
                    result.Oooo0O0().OooOOoo().put("launch_did", LaunchIdProvider.getDeviceId(config));
                } catch (Throwable e) {
                }
                break;
            }
            case 5: {
                Header header = result.Oooo0O0();
                Header.OooO0oo(header);
                break;
            }
        }
        return result;
    }
}
