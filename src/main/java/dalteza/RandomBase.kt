/*
 * Adapts a java.util.Random to RandomSource; nextBits takes one full random int and passes it to
 * unsignedMask with bitCount.
 */
package dalteza

import java.util.Random

internal abstract class RandomBase : RandomSource() {
    abstract val random: Random

    override fun nextInt(until: Int): Int = random.nextInt(until)


    override fun nextBits(bitCount: Int): Int {
        val result = random.nextInt()
        return unsignedMask(result, bitCount)
    }

    override fun nextInt(): Int = random.nextInt()
}
