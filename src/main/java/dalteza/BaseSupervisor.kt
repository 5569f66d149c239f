/*
 * An empty abstract base that adds nothing to AbstractBaseView.
 */
package dalteza

abstract class BaseSupervisor : AbstractBaseView() {

}
