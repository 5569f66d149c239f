package dalteza

import java.io.Serializable

/**
 * An expandable group of the sync screen's list: a title and its child items (SyncGroupBO and
 * its tables). Transient: the subclass holds and persists the same values.
 */
open class ChildItem<T>(@Transient @JvmField var title: String?, @Transient @JvmField var items: List<T>?) : Serializable {
    fun getItemCount(): Int = items?.size ?: 0
}
