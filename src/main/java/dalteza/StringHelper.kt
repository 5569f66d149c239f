/*
 * Open subclass of StringSearch that adds no members of its own.
 */
package dalteza

open class StringHelper : StringSearch() {

}
