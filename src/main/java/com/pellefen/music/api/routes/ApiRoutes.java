/*
 * Retrofit turns these methods into HTTP calls relative to the base URL of the Retrofit instance
 * that creates them. Each method returns a Call, which sends nothing until it is executed or
 * enqueued. Search and autocomplete send their text as query parameter q, while data, details and
 * playlistDetails send an id parameter. The two POST routes send a caller-built RequestBody as it
 * is and get back only success and message.
 */
package com.pellefen.music.api.routes;

import com.pellefen.music.api.responses.AutoCompleteResponse;
import com.pellefen.music.api.responses.ConfigResponse;
import com.pellefen.music.api.responses.DetailsResponse;
import com.pellefen.music.api.responses.DownloadDataRespone;
import com.pellefen.music.api.responses.MessageResponse;
import com.pellefen.music.api.responses.PlaylistDetailsResponse;
import com.pellefen.music.api.responses.PlaylistsResponse;
import com.pellefen.music.api.responses.SearchResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiRoutes {
    @GET("search")
    Call<SearchResponse> getSearchResults(@Query("q") String query);

    @GET("data")
    Call<DownloadDataRespone> getDownloadDataResults(@Query("id") String videoId);

    @GET("details")
    Call<DetailsResponse> getDetails(@Query("id") String videoId);

    @GET("autocomplete")
    Call<AutoCompleteResponse> getSuggestions(@Query("q") String query);

    /**
     * Takes no parameters, so the listing returned is chosen entirely by the server.
     */
    @GET("playlists")
    Call<PlaylistsResponse> getPlaylistResults();

    @GET("playlistDetails")
    Call<PlaylistDetailsResponse> getPlaylistDetails(@Query("id") String id);

    @GET("config")
    Call<ConfigResponse> getConfig();

    @POST("copyright/insert")
    Call<MessageResponse> sendCopyright(@Body RequestBody body);

    @POST("feedback/insert")
    Call<MessageResponse> sendFeedback(@Body RequestBody body);
}
