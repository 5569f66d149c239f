/*
 * Singleton form-control marker whose printed form is the text Active.
 */
package dalteza

object ActiveState : FormControlMarker{
    override fun toString(): String = "Active"
}
