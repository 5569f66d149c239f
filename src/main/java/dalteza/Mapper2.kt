/*
 * Declares one abstract conversion from any nullable value to another.
 */
package dalteza

abstract class Mapper2() {
	abstract fun map(`input`: Any?): Any?
}
