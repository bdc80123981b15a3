/*
 * Declares an activity that adds nothing to BaseBibleActivity.
 */
package com.calmenia.biblevip.mine;

import com.calmenia.biblevip.base.BaseBibleActivity;

public class FunctionSearchActivity extends BaseBibleActivity {
}
