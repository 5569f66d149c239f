/*
 * An abstract JobNode tied to a CoroutineJob subtype, passing the job straight to JobNode.
 */
package dalteza

abstract class JobBoundAdapter<J : CoroutineJob>(job: J) : JobNode<J>(job)
