package com.jaldalix.sdk.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Gson type adapter for java.util.Date. Dates are written as UTC text in Helper.SERVER_DATE_FORMAT,
 * e.g. 2024-03-05T14:30:00.000Z, whatever the device's time zone, and read back with
 * Helper.getDateFromString. Register it with GsonBuilder.registerTypeAdapter(Date.class, ...).
 * Gson itself skips null dates, so neither method sees null.
 */
public class GsonUTCDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    public GsonUTCDateAdapter() {
    }

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(Helper.getString(date));
    }

    /**
     * Text that is not an ISO 8601 date throws JsonParseException, as Gson's own date adapter does.
     */
    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        Date date = Helper.getDateFromString(json.getAsString());
        if (date == null) {
            throw new JsonParseException("Unparseable date: " + json);
        }
        return date;
    }
}
