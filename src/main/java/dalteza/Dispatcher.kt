package dalteza

/** The name the coroutine copies give the library's continuation. */
typealias Dispatcher<T> = kotlin.coroutines.Continuation<T>
