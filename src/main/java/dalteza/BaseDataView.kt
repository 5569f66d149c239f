/*
 * Declares an abstract base that is both an ErrorHandler and a FormControlMarker.
 */
package dalteza

abstract class BaseDataView : ErrorHandler(), FormControlMarker
