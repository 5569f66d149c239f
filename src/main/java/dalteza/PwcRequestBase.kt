/*
 * Declares an open subclass of EmptyHolder2 with no members, for extension.
 */
package dalteza

open class PwcRequestBase : EmptyHolder2() {}
