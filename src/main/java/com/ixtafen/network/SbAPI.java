/*
 * A Retrofit interface with eight methods. Each one POSTs a Gson JsonObject as the request body to
 * its path and passes the parsed answer, or a RetrofitError, to the callback. Callers get an
 * implementation from the application's restAdapter.
 */
package com.ixtafen.network;

import com.google.gson.JsonObject;
import com.ixtafen.model.GetFavoritePins;
import com.ixtafen.model.GetMapPinDetails;
import com.ixtafen.model.GetNearPins;
import com.ixtafen.model.GetSettings;
import com.ixtafen.model.PinResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * The backend's JSON calls. Each answer comes back through its Callback on the main thread.
 */
public interface SbAPI {

    /**
     * LocationUpdateService also uses this call to report the device's position, and it ignores
     * the answer.
     */
    @POST("/getNearPins")
    void getNearPins(@Body JsonObject body, Callback<GetNearPins> callback);

    @POST("/getMapPinDetailsById")
    void getMapPinDetailsById(@Body JsonObject body, Callback<GetMapPinDetails> callback);

    @POST("/setFavoritePin")
    void setFavoritePin(@Body JsonObject body, Callback<PinResponse> callback);

    @POST("/verifyPin")
    void verifyPin(@Body JsonObject body, Callback<PinResponse> callback);

    @POST("/createPin")
    void createPin(@Body JsonObject body, Callback<PinResponse> callback);

    @POST("/getFavoritePinDetails")
    void getFavoritePinDetails(@Body JsonObject body, Callback<GetFavoritePins> callback);

    @POST("/getSettings")
    void getSettings(@Body JsonObject body, Callback<GetSettings> callback);

    @POST("/updateSetting")
    void updateSetting(@Body JsonObject body, Callback<PinResponse> callback);
}
