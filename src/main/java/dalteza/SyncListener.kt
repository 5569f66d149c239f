package dalteza

/**
 * SyncHomeFragment's name for its host, the sync screen.
 */
typealias SyncListener = FragmentInteractionListener
