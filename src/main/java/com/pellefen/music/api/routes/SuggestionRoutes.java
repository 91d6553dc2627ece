/*
 * A Retrofit route to an external completion endpoint. It returns the raw ResponseBody, so the
 * caller must read it, parse it and close it.
 */
package com.pellefen.music.api.routes;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SuggestionRoutes {
    @GET("complete/search")
    Call<ResponseBody> getAutoComplete(
            @Query("client") String client,
            @Query("hl") String language,
            @Query("ds") String ds,
            @Query("q") String query
    );
}
