/*
 * Empty marker interface in the app package; declares no members.
 */
package com.calmenia.biblevip;

public interface AppConfig {
}
