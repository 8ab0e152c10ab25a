/*
 * Declares an annotation with no elements; with default retention it is not visible through
 * reflection.
 */
package jaltebex;

public @interface Marker {
}
