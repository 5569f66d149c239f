/*
 * Enumerates three log categories: debug, object and error entries.
 */
package dalteza

enum class LogType {
    DEBUG, OBJECT, ERROR
}
