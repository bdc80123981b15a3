/*
 * Declares an empty package-private class with no members.
 */
package com.calmenia.biblevip;

class NeedChange {
}
