package dalteza

import java.util.Random

internal abstract class RandomBase : RandomSource() {
    abstract val random: Random

    override fun nextInt2(until: Int): Int = random.nextInt(until)


    /**
     * Draws a full 32-bit int, then narrows it to bitCount bits with unsignedMask.
     */
    override fun nextBits(bitCount: Int): Int {
        val result = random.nextInt()
        return unsignedMask(result, bitCount)
    }

    override fun nextInt4(): Int = random.nextInt()
}
