package dalteza

public abstract class ArityLambda : ContinuationImpl, ArityFunction<Any?> {
    public constructor(arity: Int, completion: Dispatcher<Any?>?) : super(completion) {
        this.arity = arity
    }

    override val arity: Int

    /**
     * With a completion, the superclass rendering is used instead.
     */
    override fun toString(): String {
        if (completion !== null)
            return super.toString()

        // Without a completion it is rendered as a plain lambda
        return ReflectionUtils.renderLambdaToString(this)
    }
}
