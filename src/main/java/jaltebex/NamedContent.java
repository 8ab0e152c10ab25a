/*
 * Declares accessors for a String name and a Content value.
 */
package jaltebex;

public interface NamedContent {
	String getName();

	Content getContent();
}
