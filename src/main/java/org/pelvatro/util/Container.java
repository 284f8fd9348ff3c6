/*
 * Membership test that the combinators in LogicalContainers build on.
 */
package org.pelvatro.util;

public interface Container<T> {
	boolean contains(T o);
}
