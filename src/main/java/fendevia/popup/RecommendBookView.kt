/*
 * Builds a popup around a NovelRecommendView and wires its close and view-more buttons when it is
 * shown. It sends tracking events for exposure and for clicks. Set pageInfo before showing so
 * those events carry page and page_type. source picks the title, is passed to
 * NovelRecommendActivity, and is recorded when the popup closes.
 */
package fendevia.popup

import android.content.Context
import android.content.Intent
import android.view.View
import com.torbedor.iReader.plugin.MineRely
import com.torbedor.iReader.recommend.NovelRecommendActivity
import org.json.JSONObject
import fendevia.guide.GuideStatistics
import fendevia.tip.NovelRecommendView

class RecommendBookView : BasePopup {
    private val context: Context
    private var recommendView: NovelRecommendView? = null
    private val source: Int
    var pageInfo: Pair<String, String>? = null

    constructor(context: Context, source: Int) : this(context, source, -1L)

    constructor(context: Context, source: Int, mDuration: Long) : super(context, mDuration) {
        this.context = context
        this.source = source
        // The listener gets the shown view, and onRecommendClick acts only if it is the view built
        // by createView.
        addShowListener { view -> onRecommendClick(view) }
        addVisibilityListener(object : BasePopup.VisibilityListener {
            override fun onShow() {
                reportExposure()
            }

            override fun onHide() = Unit
        })
    }

    override fun createView(): View {
        // Reusing the cached view keeps it the same instance, so the identity check in
        // onRecommendClick keeps matching.
        recommendView?.view?.let { return it }
        val newView = NovelRecommendView(context)
        recommendView = newView
        return newView.view
    }

    private fun onRecommendClick(view: View?) {
        // This skips setup when no view has been built yet or when the shown view is a different
        // one.
        if (recommendView == null || recommendView?.view != view) {
            return
        }
        recommendView?.let { recommend ->
            recommend.initView()
            // A source of 1 gives the first title; any other value gives the second.
            recommend.setTitle(if (source == 1) "热门小说推荐" else "大家都在看这些书")
            recommend.setOnCloseClickListener {
                reportClick("关闭")
                dismissWithRecord()
            }
            recommend.setOnViewMoreClickListener {
                reportClick("去看看")
                // source goes along as the from_source extra so the activity gets the same value.
                val intent = Intent(context, NovelRecommendActivity::class.java).apply {
                    putExtra("from_source", source)
                }
                context.startActivity(intent)
                dismissWithRecord()
            }
        }
    }

    private fun reportClick(content: String) {
        try {
            val obj = JSONObject()
            obj.put("pointId", "7630")
            // The page fields are added only when pageInfo is set; otherwise the event is sent
            // without them.
            pageInfo?.first?.let { obj.put("page", it) }
            pageInfo?.second?.let { obj.put("page_type", it) }
            obj.put("content", content)
            MineRely.sensorsTrack("click_mod_guidebar", obj)
        } catch (ignored: Exception) {

        }
    }

    private fun reportExposure() {
        try {
            val obj = JSONObject()
            obj.put("pointId", "7631")
            pageInfo?.first?.let { obj.put("page", it) }
            pageInfo?.second?.let { obj.put("page_type", it) }
            MineRely.sensorsTrack("get_mod_guidebar", obj)
        } catch (ignored: Exception) {

        }
    }

    private fun dismissWithRecord() {
        // Both buttons come here, so each close or view-more records the source before hiding.
        GuideStatistics.Companion.recordClose(source)
        hide()
    }
}
