package com.calmenia.biblevip;

public final class BuildConfig {
}
