/*
 * Wraps the app's HTTP calls. It lazily builds Retrofit clients for the main API, the suggestion
 * service and the convert service, each with an OkHttp interceptor that logs full bodies. Static
 * methods each enqueue one request and translate the reply into a callback. Every main-API method
 * follows the same path: a null body goes to onError with the HTTP reason phrase, a body whose
 * success flag is false goes to onError with its message, and otherwise selected content fields go
 * to onResult. getData and getDownloadDataForListen keep their last Call in a static field so that
 * a newer request cancels the older one.
 */
package com.pellefen.music.api;

import com.pellefen.music.Config;
import com.pellefen.music.api.callbacks.AutoCompleteCallback;
import com.pellefen.music.api.callbacks.ConfigCallback;
import com.pellefen.music.api.callbacks.DataCallback;
import com.pellefen.music.api.callbacks.DetailsCallback;
import com.pellefen.music.api.callbacks.DownloadDataCallback;
import com.pellefen.music.api.callbacks.PlaylistDetailsCallback;
import com.pellefen.music.api.callbacks.PlaylistsCallback;
import com.pellefen.music.api.callbacks.SearchCallback;
import com.pellefen.music.api.responses.ConfigResponse;
import com.pellefen.music.api.responses.DataRespone;
import com.pellefen.music.api.responses.DetailsResponse;
import com.pellefen.music.api.responses.DownloadDataRespone;
import com.pellefen.music.api.responses.PlaylistDetailsResponse;
import com.pellefen.music.api.responses.PlaylistsResponse;
import com.pellefen.music.api.responses.SearchResponse;
import com.pellefen.music.api.routes.ApiRoutes;
import com.pellefen.music.api.routes.ConvertRoutes;
import com.pellefen.music.api.routes.SuggestionRoutes;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Must stay declared above apiRoutes. Static initializers run in text order, so if this null
     * assignment came later it would wipe the client built while initializing apiRoutes, and a
     * second client would be created on the next getApiClient call.
     */
    private static Retrofit apiClient = null;
    private static Retrofit convertClient = null, tubClient = null, recClient = null;
    private static Retrofit suggestionClient = null;

    /**
     * Built eagerly when the class loads, so the first touch of ApiClient already fixes the base
     * URL from Config.API_BASE_URL. convertRoutes instead waits for getData, because its base URL
     * arrives at runtime.
     */
    private static ApiRoutes apiRoutes = ApiClient.getApiClient().create(ApiRoutes.class);
    private static ConvertRoutes convertRoutes = null;
    private static SuggestionRoutes suggestionRoutes = ApiClient.getSuggestionClient().create(SuggestionRoutes.class);
    /**
     * The most recent convert and listen-download calls. Holding them lets the next request cancel
     * the previous one, so only the latest reply can reach onResult.
     */
    private static Call<DataRespone> dataResponeCall;
    private static Call<DownloadDataRespone> downloadDataCallForListen;

    public static ApiRoutes apiRoutes() {
        return apiRoutes;
    }

    /**
     * Lazy, cached builder: the first call creates the client and later calls return the same
     * object, so the logging and Gson setup below runs once.
     */
    public static Retrofit getApiClient() {

        if (apiClient != null) {
            return apiClient;
        }

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BODY level logs the headers and full request and response bodies of every call made
        // through this client.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        apiClient = new Retrofit.Builder()
                .baseUrl(Config.API_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        return apiClient;
    }

    private static Retrofit getSuggestionClient() {
        if (suggestionClient != null) {
            return suggestionClient;
        }

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        suggestionClient = new Retrofit.Builder()
                .baseUrl(Config.SUGGESTION_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        return suggestionClient;
    }

    /**
     * Returns null while Config.CONVERT_BASE_URL is unset, without caching anything, so a call
     * made after the URL arrives builds the client. Once built, the cached client keeps its
     * original URL.
     */
    private static Retrofit getConvertClient() {
        if (convertClient != null) {
            return convertClient;
        }

        if (Config.CONVERT_BASE_URL == null) {
            return null;
        }

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();


        convertClient = new Retrofit.Builder()
                .baseUrl(Config.CONVERT_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        return convertClient;
    }

    /**
     * Asks the convert service for a downloadable link for a video id. convertRoutes is built on
     * first use after the convert URL is known. With no URL, it reports an error at once and makes
     * no network call.
     */
    public static void getData(final String videoId, final DataCallback dataCallback) {

        // getConvertClient is called twice here. The second call returns the instance cached by
        // the first, so only one client is built.
        if (convertRoutes == null && getConvertClient() != null) {
            convertRoutes = getConvertClient().create(ConvertRoutes.class);
        }

        if (convertRoutes == null) {
            dataCallback.onError("Şarkı kaydedilemiyor.");
            return;
        }

        // An enqueued call counts as executed, so a request still in flight is cancelled. Its
        // onFailure then sees isCanceled and calls onCancel on the callback supplied with that
        // older request, not this one.
        if (dataResponeCall != null && dataResponeCall.isExecuted()) {
            dataResponeCall.cancel();
        }

        // The convert service receives "JSON" plus a full watch-page address built by appending
        // the video id.
        dataResponeCall = convertRoutes.getData("JSON", "https://www.youtube.com/watch?v=" + videoId);
        dataResponeCall.enqueue(new Callback<DataRespone>() {
            @Override
            public void onResponse(Call<DataRespone> call, Response<DataRespone> response) {
                // A null body, a null link and an empty link all count as failure. On success, the
                // link and the length field are passed on together.
                if (response.body() != null && response.body().link != null && response.body().link.length() > 0) {
                    dataCallback.onResult(response.body().link, response.body().length);
                } else {
                    dataCallback.onError("Şarkı kaydedilemiyor.");
                }
            }

            @Override
            public void onFailure(Call<DataRespone> call, Throwable t) {
                // Separates a cancellation triggered by the guard above from a real network error,
                // so only the latter reaches onError.
                if (call.isCanceled()) {
                    dataCallback.onCancel();
                } else {
                    dataCallback.onError(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Only cancels. The field keeps pointing at the cancelled call, and its callback stays silent
     * because onFailure skips cancelled calls.
     */
    public static void cancelDownloadDataForListen() {
        if (downloadDataCallForListen != null && !downloadDataCallForListen.isCanceled()) {
            downloadDataCallForListen.cancel();
        }
    }

    /**
     * Uses the same route as getDownloadData but remembers the call, so a newer request or
     * cancelDownloadDataForListen can abort it. A cancelled request never reports back, neither
     * through onResult nor through onError.
     */
    public static void getDownloadDataForListen(String id, final DownloadDataCallback downloadDataCallback) {

        if (downloadDataCallForListen != null && downloadDataCallForListen.isExecuted()) {
            downloadDataCallForListen.cancel();
        }

        downloadDataCallForListen = apiRoutes.getDownloadDataResults(id);
        downloadDataCallForListen.enqueue(new Callback<DownloadDataRespone>() {
            @Override
            public void onResponse(Call<DownloadDataRespone> call, Response<DownloadDataRespone> response) {
                // Retrofit leaves the body null for non-2xx replies, so the HTTP reason phrase is
                // reported instead.
                if (response.body() == null) {
                    downloadDataCallback.onError(response.message());
                    return;
                }

                if (response.body().success) {
                    // Reads content.urls whenever success is true, so a successful reply is
                    // expected to carry content. Only the urls are forwarded, alongside the
                    // message.
                    downloadDataCallback.onResult(response.body().message, response.body().content.urls);
                } else {
                    downloadDataCallback.onError(response.body().message);
                }
            }

            @Override
            public void onFailure(Call<DownloadDataRespone> call, Throwable t) {
                if (!call.isCanceled()) {
                    downloadDataCallback.onError(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * An independent one-off request. Nothing is stored, so concurrent calls all complete, none
     * cancels another, and every failure reaches onError.
     */
    public static void getDownloadData(String id, final DownloadDataCallback downloadDataCallback) {
        apiRoutes.getDownloadDataResults(id).enqueue(new Callback<DownloadDataRespone>() {
            @Override
            public void onResponse(Call<DownloadDataRespone> call, Response<DownloadDataRespone> response) {
                if (response.body() == null) {
                    downloadDataCallback.onError(response.message());
                    return;
                }

                if (response.body().success) {
                    downloadDataCallback.onResult(response.body().message, response.body().content.urls);
                } else {
                    downloadDataCallback.onError(response.body().message);
                }
            }

            @Override
            public void onFailure(Call<DownloadDataRespone> call, Throwable t) {

                downloadDataCallback.onError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Forwards only the song list from content. Envelope handling matches the other main-API
     * calls.
     */
    public static void getPlaylistDetails(String playlistId, final PlaylistDetailsCallback playlistDetailsCallback) {
        apiRoutes.getPlaylistDetails(playlistId).enqueue(new Callback<PlaylistDetailsResponse>() {
            @Override
            public void onResponse(Call<PlaylistDetailsResponse> call, Response<PlaylistDetailsResponse> response) {
                if (response.body() == null) {
                    playlistDetailsCallback.onError(response.message());
                    return;
                }

                if (response.body().success) {
                    playlistDetailsCallback.onResult(response.body().message, response.body().content.songs);
                } else {
                    playlistDetailsCallback.onError(response.body().message);
                }
            }

            @Override
            public void onFailure(Call<PlaylistDetailsResponse> call, Throwable t) {
                playlistDetailsCallback.onError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Unpacks the whole remote configuration into one long positional onResult call. Argument
     * order is the only link between the content fields and the callback's parameters, so a field
     * added or moved must be changed in both places.
     */
    public static void getConfig(final ConfigCallback configCallback) {
        apiRoutes.getConfig().enqueue(new Callback<ConfigResponse>() {
            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
                if (response.body() == null) {
                    configCallback.onError(response.message());
                    return;
                }

                if (response.body().success) {
                    configCallback.onResult(
                            response.body().message,
                            response.body().content.playMode,
                            response.body().content.bannerAdStatus,
                            response.body().content.interstitialAdStatus,
                            response.body().content.proNotificationStatus,
                            response.body().content.dialogNotificationStatus,
                            response.body().content.bannerNotificationStatus,
                            response.body().content.dataFromApiStatus,
                            response.body().content.dialogNotification,
                            response.body().content.bannerNotification,
                            response.body().content.proPackage,
                            response.body().content.rewardedAdStatus,
                            response.body().content.rewardedAdTitle,
                            response.body().content.socialMediaStatus,
                            response.body().content.facebook,
                            response.body().content.instagram,
                            response.body().content.youtube,
                            response.body().content.convertBaseUrl,
                            response.body().content.tubUrl,
                            response.body().content.recUrl,
                            response.body().content.isTubEnabled,
                            response.body().content.isOnlyTub
                    );
                } else {
                    configCallback.onError(response.body().message);
                }
            }

            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable t) {
                configCallback.onError(t.getMessage());
            }
        });
    }

    /**
     * Copies each element's string form into a list. A null array gives an empty list, and
     * non-string elements such as numbers become their toString text.
     */
    private static ArrayList<String> GetAutocompleteOptions(JSONArray jsonArray) throws JSONException {
        ArrayList<String> result = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(jsonArray.get(i).toString());
            }
        }

        return result;
    }

    /**
     * Calls the suggestion service with three fixed arguments ahead of the user query. It echoes
     * the original query back in onResult alongside the options, which lets a caller match a reply
     * to the input that produced it.
     */
    public static void getSuggestions(final String query, final AutoCompleteCallback autoCompleteCallback) {
        suggestionRoutes.getAutoComplete("firefox", "tr", "yt", query).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Non-2xx replies stop here, before the body is read.
                if (!response.isSuccessful()) {
                    autoCompleteCallback.onError("Response is not successfull");
                    return;
                }

                String json;
                JSONArray jsonArray;
                JSONArray resultArray;

                try {
                    json = response.body().string();
                    // The reply is a bare JSON array, so it is parsed by hand instead of by Gson.
                    // For a body like ["ab",["abc","abd"]], index 1 yields the list abc, abd.
                    resultArray = new JSONArray(json);
                    // the second element holds the suggestion strings
                    jsonArray = resultArray.getJSONArray(1);

                    autoCompleteCallback.onResult("Success", query, GetAutocompleteOptions(jsonArray));
                }
                catch (IOException e1) {
                    e1.printStackTrace();
                    autoCompleteCallback.onError("IO exception occured");
                }
                catch (JSONException e2) {
                    e2.printStackTrace();
                    autoCompleteCallback.onError("Json parse is not successfull");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                autoCompleteCallback.onError(t.getMessage());
            }

        });
    }

    /**
     * Forwards five content fields as separate arguments, in this order: channel title, title,
     * duration, low art, high art.
     */
    public static void getDetails(String songId, final DetailsCallback detailsCallback) {
        apiRoutes.getDetails(songId).enqueue(new Callback<DetailsResponse>() {
            @Override
            public void onResponse(Call<DetailsResponse> call, Response<DetailsResponse> response) {
                if (response.body() == null) {
                    detailsCallback.onError(response.message());
                    return;
                }

                if (response.body().success) {
                    detailsCallback.onResult(
                            response.body().message,
                            response.body().content.channelTitle,
                            response.body().content.title,
                            response.body().content.duration,
                            response.body().content.artLow,
                            response.body().content.artHigh);
                } else {
                    detailsCallback.onError(response.body().message);
                }
            }

            @Override
            public void onFailure(Call<DetailsResponse> call, Throwable t) {
                detailsCallback.onError(t.getMessage());
            }
        });
    }

    /**
     * Passes content.query, the query as returned by the server rather than the one sent, together
     * with the song list.
     */
    public static void getSearchResult(String query, final SearchCallback searchCallback) {
        apiRoutes.getSearchResults(query).enqueue(new Callback<SearchResponse>() {
            @Override
            public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                if (response.body() == null) {
                    searchCallback.onError(response.message());
                    return;
                }

                if (response.body().success) {
                    searchCallback.onResult(response.body().message, response.body().content.query, response.body().content.songs);
                } else {
                    searchCallback.onError(response.body().message);
                }
            }

            @Override
            public void onFailure(Call<SearchResponse> call, Throwable t) {
                searchCallback.onError(t.getMessage());
            }
        });
    }

    /**
     * Takes no request parameters. On success, it forwards the playlist list from content.
     */
    public static void getPlaylists(final PlaylistsCallback playlistsCallback) {
        apiRoutes.getPlaylistResults().enqueue(new Callback<PlaylistsResponse>() {
            @Override
            public void onResponse(Call<PlaylistsResponse> call, Response<PlaylistsResponse> response) {
                if (response.body() == null) {
                    playlistsCallback.onError(response.message());
                    return;
                }

                if (response.body().success) {
                    playlistsCallback.onResult(response.body().message, response.body().content.playlists);
                } else {
                    playlistsCallback.onError(response.body().message);
                }
            }

            @Override
            public void onFailure(Call<PlaylistsResponse> call, Throwable t) {
                playlistsCallback.onError(t.getMessage());
            }
        });
    }

}
