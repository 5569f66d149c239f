package dalteza

/**
 * This class represents an empty base structure that can be extended by other classes.
 * It does not contain any fields, methods, or functionalities on its own.
 * Subclasses can inherit from this class and define their own content as needed.
 */
open class EmptyBase
