/*
 * Declares an empty class with no fields, methods or state.
 */
package com.lordemex.setup;

public class CameraSurfaceTextureListener {}
