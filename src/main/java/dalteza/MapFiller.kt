/*
 * Adds each PicDetail path as a key with value 1; a null list adds nothing.
 */
package dalteza

class MapFiller constructor(val map: LinkedHashMap<String,Int>) : (ArrayList<PicDetail>?) ->Unit
{
    override fun invoke(p1: ArrayList<PicDetail>?) {
        fillMap(p1)
    }

    fun fillMap(list:ArrayList<PicDetail>?)
    {
        // A repeated path keeps one entry at its first position.
        list?.forEach { fk ->
            map.put(fk.path,1)
        }
    }
}
