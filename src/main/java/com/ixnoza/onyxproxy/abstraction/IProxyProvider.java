/*
 * Contract for fetching a list of T, with a forceREfresh flag, through the shared callback.
 */
package com.ixnoza.onyxproxy.abstraction;

import java.util.List;

public interface IProxyProvider<T> extends IDataProvider {
    void fetchProxiesFromDb(boolean forceREfresh, onFetchCompleteListener<List<T>> complete);
}
