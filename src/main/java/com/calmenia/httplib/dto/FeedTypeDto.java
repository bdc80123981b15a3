package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * An entry of a feed's body; nothing in the app reads its fields.
 */
public class FeedTypeDto extends BaseDto {
}
