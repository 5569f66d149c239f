/*
 * Gives RandomBase a separate java.util.Random per thread, created when that thread first asks.
 */
package dalteza

import java.util.Random

internal class PlatformRandom : RandomBase() {
    private class RandomStorage : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }

    private val implStorage = RandomStorage()

    override val random: Random
        get() = implStorage.get()
}
