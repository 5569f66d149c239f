/*
 * Appends one element to an Appendable, using the optional transform, or the element's own char,
 * text or toString form.
 */
package dalteza

open class CharSequenceAppender : RangeHelperBase(){


    companion object{
        @JvmStatic
        fun <T> appendElement(sb: Appendable, element: T, transform: ((T) -> CharSequence)?) {
            if (transform != null)
                sb.append(transform(element))
            else {
                // Passing null as a CharSequence makes Appendable append the four characters
                // "null".
                if (element == null || element is CharSequence)
                    sb.append(element as CharSequence?)
                else if (element is Char)
                    sb.append(element as Char)
                else
                    sb.append(element.toString())
            }
        }
    }
}
