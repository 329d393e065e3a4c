/*
 * Sends each newly selected page's title to the tracker and remembers it in lastPage, so the same
 * page is never recorded twice in a row.
 */
package app.dalvorix

import androidx.viewpager.widget.ViewPager

/**
 * Records a page view each time a pager in a tracked activity shows another page, named by its title.
 */
class PageChangeTracker(
    private var lastPage: String?,
    private val viewPager: ViewPager,
    private val tracker: AdPageTracker,
) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        val page = viewPager.adapter?.getPageTitle(position)?.toString() ?: return
        // A lastPage passed in at construction also counts, so the first selection of that page
        // records nothing.
        if (page == lastPage) return
        lastPage = page
        tracker.recordPageView(page)
    }
}
