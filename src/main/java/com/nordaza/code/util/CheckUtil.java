/*
 * A single null-or-empty test used for strings, collections, maps, numbers and arrays.
 */
package com.nordaza.code.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class CheckUtil {

    /** True for null, "", an empty collection, map or array, and a number equal to 0. */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        if (o instanceof Number) {
            // Numbers are compared as doubles, so Integer 0, 0L and -0.0 count as empty but NaN
            // does not; the string "0" has length 1 and is not empty.
            return ((Number) o).doubleValue() == 0;
        }
        // Reflection covers primitive arrays too, such as new int[0]; any other object is not
        // empty.
        return o.getClass().isArray() && Array.getLength(o) == 0;
    }
}
