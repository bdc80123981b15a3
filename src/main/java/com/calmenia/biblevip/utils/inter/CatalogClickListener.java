/*
 * Callbacks for a book click with bId, and a catalog click with bID, cId and vIds.
 */
package com.calmenia.biblevip.utils.inter;

import java.util.List;

public interface CatalogClickListener {
    void onBookClick(int bId);

    void onCatalogClick(int bID, int cId, List<Integer> vIds);
}
