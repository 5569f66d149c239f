package dalteza

/**
 * Class checks of ClassReference: classOf gives the boxed class, so a primitive and its wrapper
 * compare equal.
 */
internal object ArgumentChecks {
    fun classOf(reference: JavaClassProvider): Class<*> = reference.getJavaClass().kotlin.javaObjectType
}
