package com.lordemex.helper;

/**
 * Predicate over two ints. The implementer decides what a match means.
 */
public interface IntPairMatcher {
    boolean matches(int a, int b);
}
