/*
 * Pairs a LANGUAGE with its VALUE, and both fields decide equality.
 */
package dataon.decimal.Model.Pojo

data class LanguageModel(
    val LANGUAGE: String,
    val VALUE: String
)
