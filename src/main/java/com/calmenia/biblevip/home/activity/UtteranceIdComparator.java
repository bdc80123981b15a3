/*
 * Sorts speech items by the integer before the first underscore of their utterance id, so "2_x"
 * comes before "10_x", unlike plain string order.
 */
package com.calmenia.biblevip.home.activity;

import com.calmenia.httplib.dto.SpeechSynthesizeBag;

import java.util.Comparator;

class UtteranceIdComparator implements Comparator<SpeechSynthesizeBag> {
     @Override
     public int compare(SpeechSynthesizeBag sort1, SpeechSynthesizeBag sort2) {
         int first = Integer.parseInt(sort1.getUtteranceId().split("_")[0]);
         int second = Integer.parseInt(sort2.getUtteranceId().split("_")[0]);
         return first- second;
     }
 }
