/*
 * Joins _3pXo and wBO7 into one type with a constant, false assertionsDisabled.
 */
package jaltebex;

public interface Flagged extends _3pXo, wBO7
{
	static final boolean assertionsDisabled = false;
}
