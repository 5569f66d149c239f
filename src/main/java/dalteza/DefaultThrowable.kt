package dalteza

/** The open root that ResponseBase extends: a throwable, so that responses can be thrown. */
open class DefaultThrowable : Throwable()
