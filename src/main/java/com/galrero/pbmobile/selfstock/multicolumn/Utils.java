/*
 * Null-safe emptiness check: a null collection counts as empty, the same as one with no elements.
 */
package com.galrero.pbmobile.selfstock.multicolumn;

import java.util.Collection;

public class Utils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
