/*
 * Presents an ActiveListNode as a never-ready Resultable, printing its state labelled New.
 */
package dalteza

class ItemListWrapper(val list:ActiveListNode):Resultable
{
    override val isReady: Boolean
        get() = false
    override val result: ActiveListNode
        get() = list

    override fun toString(): String {
      return  result.describeState("New")
    }
}
