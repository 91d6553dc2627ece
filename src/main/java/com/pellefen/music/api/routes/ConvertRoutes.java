/*
 * A Retrofit GET to fetch with format and video query parameters, answered with a link and a
 * length.
 */
package com.pellefen.music.api.routes;

import com.pellefen.music.api.responses.DataRespone;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ConvertRoutes {
    @GET("fetch")
    Call<DataRespone> getData(@Query("format") String videoFormat, @Query("video") String videoUrl);
}
