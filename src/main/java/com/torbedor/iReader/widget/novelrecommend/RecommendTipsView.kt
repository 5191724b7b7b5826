/*
 * Shows a novel-recommendation tip on top of TipsView, with a NovelRecommendView created lazily as
 * its content and set up just before it is shown. Close and the action button both log a click
 * event, mark this type's task complete through RecommendManager and hide the tip. The action
 * button also opens NovelRecommendActivity with the type as from_source. Each show logs a show
 * event, and both events carry page, so set page before the tip appears.
 */
package com.torbedor.iReader.widget.novelrecommend

import android.content.Context
import android.content.Intent
import android.view.View
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.recommend.NovelRecommendActivity
import com.torbedor.iReader.recommend.presenter.RecommendManager
import org.json.JSONObject
import fendevia.recommend.NovelRecommendView

class RecommendTipsView @JvmOverloads constructor(
    private val context: Context,
    private val type: Int,
    delayMillis: Long = -1
) : TipsView(context, delayMillis) {

    private var novelRecommendView: NovelRecommendView? = null

    /**
     * The first value is sent as page and the second as page_type; a null pair, or a null half of
     * it, is left out of the event.
     */
    var page: Pair<String?, String?>? = null

    init {
        addPreShowListener {
            // Only configure the view that is actually about to be shown
            if (novelRecommendView?.view != it) {
                return@addPreShowListener
            }
            novelRecommendView?.apply {
                hideTips()
                // Type 1 gets the first title, and every other type gets the second.
                setTitle(if (type == 1) "热门小说推荐" else "大家都在看这些书")
                setCloseListener {
                    clickEvent("关闭")
                    close()
                }
                setActionListener {
                    clickEvent("去看看")
                    val intent = Intent(context, NovelRecommendActivity::class.java)
                    intent.putExtra("from_source", type)
                    context.startActivity(intent)
                    close()
                }
            }
        }
        addVisibilityChangedListener(object : TipsView.VisibilityListener {
            override fun onShow() {
                showEvent()
            }

            override fun onHide() {}
        })
    }

    /**
     * Tracking errors are caught and ignored, so the close and navigation that follow this call
     * still run.
     */
    private fun clickEvent(content: String) {
        try {
            val params = JSONObject()
            params.put("pointId", "7630")
            page?.apply {
                first?.let {
                    params.put("page", it)
                }
                second?.let {
                    params.put("page_type", it)
                }
            }
            params.put("content", content)
            MineRely.sensorsTrack("click_mod_guidebar", params)
        } catch (_: Exception) {
        }
    }

    private fun close() {
        RecommendManager.completeTask(type)
        hide()
    }

    private fun showEvent() {
        try {
            val params = JSONObject()
            params.put("pointId", "7631")
            page?.apply {
                first?.let {
                    params.put("page", it)
                }
                second?.let {
                    params.put("page_type", it)
                }
            }
            MineRely.sensorsTrack("get_mod_guidebar", params)
        } catch (_: Exception) {
        }
    }

    override fun createView(): View {
        // The existing view is reused, so the pre-show check always compares against the same
        // instance.
        novelRecommendView?.view?.let { return it }
        novelRecommendView = NovelRecommendView(context)
        return novelRecommendView!!.view
    }

}
