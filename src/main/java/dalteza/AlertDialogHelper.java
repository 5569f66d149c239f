/*
 * Concrete BaseDialogFragment2 subclass that adds no members of its own.
 */
package dalteza;

public  class
    AlertDialogHelper extends BaseDialogFragment2 {
}
