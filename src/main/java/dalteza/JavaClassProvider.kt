package dalteza

internal interface JavaClassProvider : DeclarationContainer {
    /**
     * Returns the JVM class backing this declaration container.
     */
    fun getJavaClass(): Class<*>
}
