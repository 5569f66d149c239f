/*
 * An empty marker interface with no members, so implementing it only tags a type.
 */
package dalteza

interface FormControlMarker
