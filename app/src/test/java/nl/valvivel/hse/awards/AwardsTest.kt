/*
 * Checks the awards screen from start to finish. After login, the reports screen's awards tab
 * starts AwardsActivity, and its pager is read page by page once four awards have loaded. A
 * received award shows its status and date with the dim overlay gone. An award not yet received
 * has an empty date and a visible overlay, and its circle is a different colour. Pull-to-refresh
 * must start, finish and leave four pages, and the back control must finish the activity.
 */
package nl.valvivel.hse.awards

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import nl.cura.cursistenapp.R
import nl.valvivel.hse.*
import nl.valvivel.hse.reports.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AwardsTest {
    @Test
    fun awardsShowReceivedWithDateAndOthersDimmedReloadOnPullAndCloseOnBack() {
        // Backend.server is read only for its effect; the value is discarded.
        Backend.server
        logIn()
        val reports = startReports()
        reports.tab(R.id.menuAwards)
        // The activity is built from the intent the reports screen started, so it gets whatever
        // extras the tab passed.
        val awards = Robolectric.buildActivity(AwardsActivity::class.java, shadowOf(reports).nextStartedActivity).setup().get()
        val pager = awards.findViewById<ViewPager>(R.id.viewPager)
        waitFor(30) { pager.adapter!!.count == 4 }
        // Each page becomes title, status, date text and overlay visibility, so one assertEquals
        // checks a whole page.
        val pages = pager.pages().map { page ->
            listOf(R.id.awardTitle, R.id.awardStatus, R.id.awardReceivedDate).map { page.text(it) } + page.findViewById<View>(R.id.disableView).visibility
        }
        assertEquals(listOf("Newbie", "Received", "Received on 08-01-2024", View.GONE), pages[0])
        assertEquals(listOf("NightOwl", "Not received yet", "", View.VISIBLE), pages[2])
        assertEquals(listOf(R.color.award_received, R.color.award_not_received).map { awards.getColor(it) },
                listOf(0, 2).map { (pager.pages()[it].findViewById<View>(R.id.circle).background as GradientDrawable).color!!.defaultColor })

        val refresh = awards.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        pullToRefresh(refresh)
        assertTrue(refresh.isRefreshing)
        waitFor(30) { !refresh.isRefreshing && pager.adapter!!.count == 4 }
        awards.findViewById<View>(R.id.awardsBack).performClick()
        assertTrue(awards.isFinishing)
    }
}
