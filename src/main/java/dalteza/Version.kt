/*
 * Immutable three-part version whose major, minor and patch, each in 0..255, are packed into one
 * Int used for equality, hashing and ordering.
 */
package dalteza

class Version(val major: Int, val minor: Int, val patch: Int) : Comparable<Version> {

    val packed: Int = pack(major, minor, patch)

    fun pack(major: Int, minor: Int, patch: Int): Int {
        if (major !in 0..255 || minor !in 0..255 || patch !in 0..255) {
            throw IllegalArgumentException("Version components are out of range: $major.$minor.$patch")
        }

        // For example, 1.3.61 packs to 65536 + 768 + 61 = 66365; the packed value never exceeds
        // 0xFFFFFF, so the subtraction in compareTo cannot overflow.
        return major.shl(16) + minor.shl(8) + patch
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val e = other as? Version ?: return false
        return packed == e.packed
    }

    override fun hashCode(): Int = packed

    override fun toString(): String = "$major.$minor.$patch"

    override fun compareTo(other: Version): Int = packed - other.packed

    companion object {
        @JvmField
        val CURRENT = Version(1, 3, 61)
    }
}
