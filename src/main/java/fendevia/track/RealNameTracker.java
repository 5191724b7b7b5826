package fendevia.track;

import com.ss.union.game.sdk.core.base.event.PageStater;

/**
 * Events of the real-name pages.
 */
public class RealNameTracker {
    private static void event(String action) {
        PageStater.V1.onEvent("real_name", action);
    }

    private static void event(String action, String value) {
        PageStater.V1.onEvent("real_name", action, value);
    }

    public static void onShow() { event("show"); }
    public static void onCardFocus() { event("card_focus"); }
    public static void onNameFocus() { event("name_focus"); }
    public static void onCloseClick() { event("close_click"); }
    public static void onSubmitClick() { event("submit_click"); }
    public static void onVerifyFail(int code) { event("verify_fail", String.valueOf(code)); }
    public static void onVerifySuccess(boolean whiteList) { event("verify_success", String.valueOf(whiteList)); }
    public static void onLinkPageShow() { event("link_show"); }
    public static void onWriteClick() { event("write_click"); }
    public static void onQuickAuthClick() { event("quick_auth_click"); }
    public static void onLinkCloseClick() { event("link_close_click"); }
    public static void onAuthSuccess(boolean quickAuth) { event("auth_success", String.valueOf(quickAuth)); }
    public static void onAuthFail(int code) { event("auth_fail", String.valueOf(code)); }
    public static void onRetentionShow() { event("retention_show"); }
    public static void onRetentionExitClick() { event("retention_exit_click"); }
    public static void onRetentionContinueClick() { event("retention_continue_click"); }
}
