package com.lordemex.helper;

/**
 * Receives a list row's move from one position to another. The implementer decides whether the
 * move is accepted.
 */
public interface IntPairMatcher {
    boolean onItemMove(int fromPosition, int toPosition);
}
