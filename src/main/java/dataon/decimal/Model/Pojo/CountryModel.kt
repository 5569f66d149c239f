/*
 * Holds one country entry whose length limits and REGEX are strings.
 */
package dataon.decimal.Model.Pojo

data class CountryModel(
    var NAME: String,
    var CODE: String,
    var MIN_LNGTH: String,
    var MAX_LNGTH: String,
    var REGEX: String
)
