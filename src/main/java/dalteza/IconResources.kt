package dalteza

import dataon.decimal.jsfconnectorapp.connector_prod.R

/** The floating menu's icons by button row; the app ships one placeholder icon, which every row gets. */
object IconResources {
    val icons: List<Int> = object : AbstractList<Int>() {
        override val size: Int get() = Int.MAX_VALUE
        override fun get(index: Int): Int = R.drawable.plus_math
    }
}
