/*
 * Declares a Retrofit call whose GET targets the base URL itself and returns the encoded payload.
 */
package com.ixnoza.onyxproxy.Services;

import com.ixnoza.onyxproxy.Models.GistResponseEncoded;

import retrofit2.Call;
import retrofit2.http.GET;

interface GistService {
    @GET(".")
    Call<GistResponseEncoded> getProxies();
}
