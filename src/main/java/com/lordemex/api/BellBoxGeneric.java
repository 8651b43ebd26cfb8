package com.lordemex.api;

/**
 * Common type of the one-setting bodies sent to a legacy bellbox (siren when tampered,
 * confirmation signal, walk-in signal, learn mode).
 */
public abstract class BellBoxGeneric {
}
