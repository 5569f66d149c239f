package dalteza

/**
 * A stage both maps T to R and consumes the resulting R.
 */
interface MappingStage<T,R> : Mapper<T,R>, Consumer<R>
