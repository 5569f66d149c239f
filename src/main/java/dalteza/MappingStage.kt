/*
 * Joins a function from T to R and a consumer of R into one type.
 */
package dalteza

import java.util.function.Consumer
import java.util.function.Function as Mapper

interface MappingStage<T,R> : Mapper<T,R>, Consumer<R>
