/*
 * Decides whether to offer a "return to reading" float window and its permission prompt, then
 * hands the display work to FloatWindowDispatcher. The ad proxy supplies a daily maximum that
 * gates the window, and shared preferences record how often the permission prompt has been shown.
 * tryShowFloatWindow passes the dispatcher a set of lambdas. Some of them record or check prompt
 * counts, and the rest send analytics and AdJumpOutEvent reports when the window or prompt is
 * shown or clicked.
 */
package com.torbedor.iReader.read.ui.manager

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.adThird.AdStatsTracker
import com.torbedor.iReader.module.proxy.AdProxy
import com.torbedor.iReader.module.proxy.ProxyFactory
import com.torbedor.iReader.tools.DATE
import com.torbedor.iReader.tools.LOG
import org.json.JSONObject
import fendevia.adtrace.AdJumpOutEvent
import fendevia.floatwindow.FloatWindowInvalidEvent
import fendevia.floatwindow.FloatWindowValidEvent
import fendevia.orientation.FloatWindowDispatcher

object JumpAppOutFloatWindowMgr {
    const val TAG = "JumpAppOutFloatWindowMgr"
    private const val totalCountKey = "SP_KEY_SHOW_FLOAT_WINDOW_TIPS_TOTAL_COUNT"
    private const val todayCountKey = "SP_KEY_SHOW_FLOAT_WINDOW_TIPS_TODAY_COUNT"
    private const val tipsTimeKey = "SP_KEY_SHOW_FLOAT_WINDOW_TIPS_TM"

    private const val tryShowAction = "try_show_float_window"

    /**
     * The permission prompt may appear at most this many times in total and at most once per
     * calendar day.
     */
    private const val maxTipsCount = 3
    /**
     * Sent to the ad proxy to select which float window's daily limit is requested.
     */
    private const val floatWindowType = 1
    private const val showTypeOne = 1

    /**
     * The dispatcher receives this instead of the private function, so that prompt records are
     * written to this object's preferences file.
     */
    private val  recordTipsAction : () -> Unit = {
        recordFloatWindowTips()
    }

    /**
     * Each callback sends the same event three ways: an AdStatsTracker event, a log line, and an
     * AdJumpOutEvent whose step name identifies the callback.
     */
    private val floatWindowShowAction : () -> Unit = {
        val contentMap = JSONObject().apply {
            put("page","端外页面")
            put("position","悬浮窗")
            put("page_type","outsidepage")
            put("window_name","返回阅读悬浮窗")
            put("isNotReplacePage___",true)
        }
        AdStatsTracker.trackEvent("pop_window",contentMap)
        LOG.I(TAG,"JumpAppOutFloatWindowMgr#floatWindowShow   悬浮窗曝光埋点:$contentMap")
        AdJumpOutEvent("ad_jump_out_app", tryShowAction, "float_window_show").report(false)
    }

    /**
     * The string the dispatcher passes in is stored as "content" and also forwarded as the event's
     * extra argument.
     */
    private val floatWindowClickAction : (String) -> Unit = {
        val contentMap = JSONObject().apply {
            put("page","端外页面")
            put("position","悬浮窗")
            put("page_type","outsidepage")
            put("window_name","返回阅读悬浮窗")
            put("content",it)
            put("isNotReplacePage___",true)
        }

        AdStatsTracker.trackEvent("click_Window",contentMap)
        LOG.I(TAG,"JumpAppOutFloatWindowMgr#clickFloatWindow   悬浮窗点击埋点:$contentMap")
        AdJumpOutEvent("ad_jump_out_app", tryShowAction, "float_window_click", it).report(false)
    }

    /**
     * The permission-prompt payloads describe the reader page rather than the outside page, and
     * they do not carry the isNotReplacePage___ flag.
     */
    private val permissionTipsShowAction : () -> Unit = {
        val contentMap = JSONObject().apply {
            put("page","阅读器")
            put("position","悬浮窗权限弹窗")
            put("page_type","read")
            put("window_name","悬浮窗权限弹窗")
        }

        AdStatsTracker.trackEvent("pop_window", contentMap)
        LOG.I(TAG, "JumpAppOutFloatWindowMgr#permissionTipsShow   权限弹窗曝光埋点:$contentMap")
        AdJumpOutEvent("ad_jump_out_app", tryShowAction, "permissions_tips_show").report(false)
    }

    private val permissionTipsClickAction : (String) -> Unit = {
        val contentMap = JSONObject().apply {
            put("page", "阅读器")
            put("position", "悬浮窗权限弹窗")
            put("page_type", "read")
            put("window_name", "悬浮窗权限弹窗")
            put("content", it)
        }
        AdStatsTracker.trackEvent("click_Window", contentMap)
        LOG.I(TAG, "JumpAppOutFloatWindowMgr#permissionTipsClick   权限弹窗点击埋点:$contentMap")
        AdJumpOutEvent("ad_jump_out_app", tryShowAction, "permissions_tips_click", it).report(false)
    }

    /**
     * Preferences are read on every invocation, so the result reflects any record written since
     * the previous check.
     */
    private val canShowPermissionTipsAction : () -> Boolean = {
        canShowFloatWindowPermissionTips()
    }

    /** 根据广告策略返回的每日最大展示次数判断是否可展示悬浮窗 */
    private fun canShowFloatWindow(): Boolean {
        // This stays 0 when the proxy is unavailable or transact returns null, which blocks the
        // window.
        var iMaxCount = 0

        val adProxy = ProxyFactory.createProxy(AdProxy::class.java) as AdProxy?

        adProxy?.apply {
            val inputBundle = Bundle()
            inputBundle.putString("transact_command", "COMMAND_GET_FLOAT_WINDOW_MAX_SHOW_COUNT")
            inputBundle.putInt("param_float_window_type", floatWindowType)
            // The callback is a no-op; the limit is read only from the bundle that is returned
            // directly.
            val resultBundle = transact(inputBundle) { _, _ -> }
            resultBundle?.apply {
                // The limit is read back under the same key that carried the window type in the
                // request.
                iMaxCount = getInt("param_float_window_type")
            }
        }

        LOG.I(TAG, "JumpAppOutManager#canShowFloatWindow   【悬浮窗】每日最大展示次数:${iMaxCount}")

        // A limit of 0 or below counts as an invalid strategy. The invalid-event class receives
        // true, and the valid-event class receives false.
        val invalidCondition = iMaxCount <= 0
        if (invalidCondition) {
            AdJumpOutEvent("ad_jump_out_app", tryShowAction, "invalid_strategy").report(false)
            FloatWindowInvalidEvent(invalidCondition)
        } else {
            FloatWindowValidEvent(invalidCondition)
        }
        return iMaxCount > 0
    }

    /**
     * All prompt counters live in one private preferences file named after TAG.
     */
    private fun tipsPreferences(): SharedPreferences =
        APP.getAppContext().getSharedPreferences(TAG, Context.MODE_PRIVATE)

    /** Prompts shown today: the count kept with a time of today, else 0 */
    private fun todayTipsCount(sp: SharedPreferences): Int =
        if (DATE.getDateYMD(sp.getLong(tipsTimeKey, 0)) == DATE.getDateYMD(System.currentTimeMillis()))
            /**
             * If the stored time falls on yesterday and the stored count is 1, this returns 0. A
             * new day therefore reopens the daily slot.
             */
            sp.getInt(todayCountKey, 0) else 0

    /** 悬浮窗权限弹窗最多展示maxTipsCount次，每天一次 */
    private fun canShowFloatWindowPermissionTips(): Boolean {
        val sp = tipsPreferences()
        // With total 2 and nothing shown today, this returns true. With total 3 it returns false,
        // and with total 1 plus one prompt already shown today it also returns false.
        return sp.getInt(totalCountKey, 0) < maxTipsCount && todayTipsCount(sp) == 0
    }

    private fun recordFloatWindowTips() {
        val sp = tipsPreferences()
        // The new today count is computed before the time is overwritten. A stored time of
        // yesterday with count 1 therefore becomes total+1, today 1, and time now, all in a single
        // asynchronous apply.
        sp.edit().putInt(totalCountKey, sp.getInt(totalCountKey, 0) + 1)
            .putInt(todayCountKey, todayTipsCount(sp) + 1)
            .putLong(tipsTimeKey, System.currentTimeMillis()).apply()
    }

    fun clearFloatWindowTips() {
        // TAG is the same key that tryShowFloatWindow gives the dispatcher.
        FloatWindowDispatcher.clearTips(TAG)
    }

    /**
     * 尝试展示返回阅读悬浮窗
     *
     * @param activity 当前activity
     * @param yPos y轴的位置
     * @param xPos x轴的位置
     * @param tips 端外提示信息
     */
    fun tryShowFloatWindow(activity: Activity?, yPos: Int?, xPos: Int?, tips: String?) {
        // The attempt is reported before the strategy check, so rejected calls are counted as
        // well.
        AdJumpOutEvent("ad_jump_out_app", tryShowAction, "try_show_float_window").report(false)
        if (!canShowFloatWindow()) {
            return
        }
        // Null coordinates fall back to 0 and null tips to an empty string. The dispatcher
        // receives x before y, which is the reverse of this method's parameter order.
        FloatWindowDispatcher.tryShow(
            activity,
            xPos ?: 0,
            yPos ?: 0,
            tips ?: "",
            TAG,
            recordTipsAction,
            canShowPermissionTipsAction,
            floatWindowShowAction,
            floatWindowClickAction,
            permissionTipsShowAction,
            permissionTipsClickAction
        )
    }

}
