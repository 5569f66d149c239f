package dalteza

/**
 * A control view that is enabled and disabled as a whole (FormsActivity.setControlEnabled), not
 * through its children.
 */
interface EnableableView
