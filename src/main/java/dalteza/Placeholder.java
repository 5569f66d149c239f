/*
 * Declares an empty final class with no members or behavior.
 */
package dalteza;

public final class Placeholder {}
