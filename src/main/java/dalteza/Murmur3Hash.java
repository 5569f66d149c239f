package dalteza;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * Murmur3-style scrambling of hash codes.
 */
public final class Murmur3Hash {

  private static final long C1 = 0xFFFFFFFFCC9E2D51L;

  private static final long C2 = 0x1B873593L;

  /**
   * Returns the scrambled hash code of the given object, treating null as 0.
   */
  public static int hash(@NullableDecl Object o) {
    return scramble(o == null ? 0 : o.hashCode());
  }

  /**
   * Multiplies, rotates left by 15 bits and multiplies again.
   */
  public static int scramble(int hashCode) {
    // The product is taken in long and truncated to int before rotating. Null and hash 0 both give
    // 0, since every step keeps zero.
    return (int) (Integer.rotateLeft((int) (hashCode * C1), 15) * C2);
  }
}
