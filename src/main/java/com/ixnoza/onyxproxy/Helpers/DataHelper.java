/*
 * Sorts a proxy list in place: lower priority values come first, and within equal priority the
 * most recent updatedDate comes first.
 */
package com.ixnoza.onyxproxy.Helpers;

import com.ixnoza.onyxproxy.Models.ProxyModel;

import java.util.Collections;
import java.util.List;

public class DataHelper {
    public static void SortProxies(List<ProxyModel> proxies) {

        Collections.sort(proxies, (proxy, other) -> {
            if (proxy.priority == other.priority) {
                // Reversed operands give descending date order.
                return other.updatedDate.compareTo(proxy.updatedDate);
            } else if (proxy.priority > other.priority) {
                return 1;
            } else {
                return -1;
            }
        });
    }
}
