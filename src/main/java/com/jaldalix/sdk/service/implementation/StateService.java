/*
 * Loads state or province records from the states endpoint and turns the JSON reply into a list of
 * State objects. toList and toObject do the parsing: a reply that is not an object with a "states"
 * array becomes an error callback, while array entries that are not objects are skipped. The
 * labelled variants choose Canada or the default list and put a placeholder entry first.
 * getPosition maps a stored region code back to its index in such a list. The single shared
 * instance gets a rebuilt api on every getInstance call.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import com.jaldalix.sdk.android.LoxaBeautySdk;
import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.State;
import com.jaldalix.sdk.utils.Helper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

public class StateService {
    /**
     * Keys of the reply: the array of regions and, in each entry, the code and label.
     */
    public static final String KEY_STATES = "states";
    public static final String KEY_REGION_CODE = "region_code";
    public static final String KEY_REGION_LABEL = "region_label";

    public static StateService instance;

    public ServerApi api = init();

    /**
     * Synchronized so concurrent first calls share one instance; the client is rebuilt on every
     * call.
     */
    public static synchronized StateService getInstance() {
        if (instance == null) {
            instance = new StateService();
        }

        instance.api = instance.init();

        return instance;
    }

    private ServerApi init() {
        return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
    }

    /**
     * Returns null, not an empty list, when the reply has the wrong shape, so callers can tell a
     * bad reply from an empty one; {"states": []} gives an empty list and still counts as success.
     */
    private List<State> toList(JsonElement input) {
        if (!(input instanceof JsonObject)) {
            return null;
        }

        JsonObject jsonObject = (JsonObject) input;
        if (!jsonObject.has(KEY_STATES) || !jsonObject.get(KEY_STATES).isJsonArray()) {
            return null;
        }

        JsonArray jsonArray = jsonObject.get(KEY_STATES).getAsJsonArray();
        int size = jsonArray.size();
        // Capacity is the array size, but skipped entries can leave the list shorter.
        List<State> states = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            State state = toObject(jsonArray.get(index));
            if (state != null) {
                states.add(state);
            }
        }

        return states;
    }

    /**
     * Returns null for non-object entries so that toList drops them; both fields are read through
     * Helper.getString.
     */
    private State toObject(JsonElement input) {
        if (!(input instanceof JsonObject)) {
            return null;
        }

        JsonObject value = (JsonObject) input;
        State state = new State();
        state.setRegionCode(Helper.getString(value, KEY_REGION_CODE));
        state.setRegionLabel(Helper.getString(value, KEY_REGION_LABEL));
        return state;
    }

    public void getList(final Response<List<State>> callback) {
        // Retrofit leaves out a null @Query value, so no country filter is sent.
        api.getAll(null, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement value) {
                List<State> states = StateService.this.toList(value);
                if (states == null) {
                    callback.onError("We are unable to connect to the Brightline servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                } else {
                    callback.onSuccess(states);
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Only the exact string "Canada" selects country code CA and the "Province" placeholder; any
     * other name, including "canada", sends no country and uses "State".
     */
    public void getListWithLabel(final String countryName, final Response<List<State>> callback) {
        String countryCode = null;
        final String prefix;
        if (countryName.equals("Canada")) {
            countryCode = "CA";
            prefix = "Province";
        } else {
            prefix = "State";
        }

        api.getAll(countryCode, new com.jaldalix.sdk.callback.Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement value) {
                List<State> states = StateService.this.toList(value);
                if (states == null) {
                    callback.onError("We are unable to connect to the Brightline servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                } else {
                    // Inserted at index 0 so the placeholder built from the prefix comes before
                    // every parsed region.
                    states.add(0, new State(prefix));
                    callback.onSuccess(states);
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Same as the named-country variant, but the Canada choice comes from
     * LoxaBeautySdk.isCanadaFlavor().
     */
    public void getListWithLabel(final Response<List<State>> callback) {
        String countryCode = null;
        final String prefix;
        if (LoxaBeautySdk.isCanadaFlavor()) {
            countryCode = "CA";
            prefix = "Province";
        } else {
            prefix = "State";
        }

        api.getAll(countryCode, new com.jaldalix.sdk.callback.Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement value) {
                List<State> states = StateService.this.toList(value);
                if (states == null) {
                    callback.onError("We are unable to connect to the Brightline servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                } else {
                    states.add(0, new State(prefix));
                    callback.onSuccess(states);
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Returns the index of the first entry whose region code equals regionCode, else 0. Example:
     * for [placeholder, ON, QC], "QC" gives 2, and "BC", a null code or a null or empty list gives
     * 0, which is the placeholder in the labelled lists.
     */
    public int getPosition(String regionCode, List<State> states) {
        if (regionCode != null && states != null && !states.isEmpty()) {
            for (int index = 0; index < states.size(); index++) {
                if (regionCode.equals(states.get(index).getRegionCode())) {
                    return index;
                }
            }
        }

        return 0;
    }

    /**
     * countryCode becomes the "country" query parameter and is left out when null.
     */
    public interface ServerApi {
        @Headers("Accept:application/json")
        @GET("/states/v1")
        void getAll(@Query("country") String countryCode, Callback<retrofit.client.Response> callback);
    }
}
