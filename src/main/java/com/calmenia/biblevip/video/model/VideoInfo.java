/*
 * Declares an empty class with no fields or methods.
 */
package com.calmenia.biblevip.video.model;

public class VideoInfo {
}
