package dalteza

/**
 * Told how many dashboard cards the search filter of DashboardAdapter left, so that the screen
 * (DashboardActivity) shows the cards or its empty-list view.
 */
interface FilterResultListener {
    fun updateFooterVisibility(listSize: Int)
}
