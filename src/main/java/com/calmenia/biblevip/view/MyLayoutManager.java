package com.calmenia.biblevip.view;

import com.calmenia.biblevip.utils.FlowLayoutManager;

/**
 * Layout manager of the web pages' more-actions menu: the actions flow left to right and wrap
 * into rows.
 */
public class MyLayoutManager extends FlowLayoutManager {
}
