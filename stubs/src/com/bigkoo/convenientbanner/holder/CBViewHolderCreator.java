/* Stand-in for the unserved ConvenientBanner library: gives ConvenientBanner a new Holder for each
   page it makes. */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator {
    /** A new Holder. */
    Object createHolder();
}
