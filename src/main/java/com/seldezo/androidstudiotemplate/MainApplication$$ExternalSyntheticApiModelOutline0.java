/*
 * Declares an empty final class with no fields or methods.
 */
package com.seldezo.androidstudiotemplate;

public final class MainApplication$$ExternalSyntheticApiModelOutline0 {}
