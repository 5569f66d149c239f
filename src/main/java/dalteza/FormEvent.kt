/*
 * Kinds of form event: control visibility, loader show/hide, and outcomes.
 */
package dalteza

enum class FormEvent {
    CONTROL_VISIBILITY,
    SHOW_LOADER,
    HIDE_LOADER,
    SUCCESS,
    FAILURE,
    OK
}
