/*
 * Contract for fetching a configuration of type T through a completion callback.
 */
package com.ixnoza.onyxproxy.abstraction;

public interface IConfigProvider<T> extends IDataProvider {
    void fetchConfigFromDb(onFetchCompleteListener<T> complete);
}
