/*
 * Base contract whose nested callback receives a fetched result of type T.
 */
package com.ixnoza.onyxproxy.abstraction;

public interface IDataProvider {

    interface onFetchCompleteListener<T>{
        void onFetchComplete(T result);
    }

}
