package dalteza

/**
 * Loads what the sync screen's home shows.
 */
interface SyncHomePresenter {
    fun loadCounts()
    fun loadLastSyncInfo()
    fun loadGroups()
}
