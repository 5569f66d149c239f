/*
 * Singleton whose toString gives the same text as Kotlin's Unit.
 */
package dalteza

object UnitObject{
    override fun toString() :String {
        return "kotlin.Unit"
    }
}
