/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.calmenia.biblevip.test;

public class NeedChange {
}
