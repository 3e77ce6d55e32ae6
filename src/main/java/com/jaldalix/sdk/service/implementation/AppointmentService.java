/*
 * Wraps the appointment REST endpoints in callback-style methods and converts between their JSON
 * and the SDK's Appointment and AppointmentMedia objects. Each public operation calls one method
 * of the Retrofit ServerApi held in api. Its anonymous Response handler checks the JSON shape,
 * parses it through toObjectArray, fromJson or toMediaList, and passes either the result or an
 * error string to the caller's callback. Outgoing data goes through toJson for JSON bodies and
 * toMap for multipart fields. addAndLoad chains add and then load, so the second request uses the
 * id that the add response wrote back.
 */
package com.jaldalix.sdk.service.implementation;

import app.util.TextHelper;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Appointment;
import com.jaldalix.sdk.object.AppointmentMedia;
import com.jaldalix.sdk.object.Service;
import com.jaldalix.sdk.object.appointmenthistory.AppointmentHistoryCollection;
import com.jaldalix.sdk.utils.GsonUTCDateAdapter;
import com.jaldalix.sdk.utils.Helper;
import com.jaldalix.sdk.utils.MimeHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public class AppointmentService {

    /**
     * Retrofit proxy used by every request method. getInstance replaces it each time it is called,
     * so later requests through the shared instance use the newest proxy.
     */
    public ServerApi api;
    /**
     * Shared instance, created lazily by getInstance under the class lock; the constructor stays
     * public, so separate instances can also exist.
     */
    public static AppointmentService instance;

    /**
     * These keys serve as JSON field names when responses are parsed and as query or multipart
     * names when requests are sent, so renaming one changes both directions.
     */
    public static final String KEY_APPOINTMENT_ID = "appointmentId";
    public static final String KEY_CLIENT_ID = "clientId";
    public static final String KEY_PAIRED_APPOINTMENT_ID = "pairedAppointmentId";
    public static final String KEY_CREATED_AT = "createdAt";
    public static final String KEY_UPDATED_AT = "updatedAt";
    public static final String KEY_RECURRING_LENGTH = "recurringLength";
    public static final String KEY_CLIENT_NAME = "clientName";
    public static final String KEY_CLIENT_PHOTO = "clientPhoto";
    public static final String KEY_DATE_FROM = "appointmentFrom";
    public static final String KEY_DATE_TO = "appointmentTo";
    public static final String KEY_NOTES = "notes";
    public static final String KEY_FORMULA = "formula";

    public static final String KEY_PAST_APPTS = "previousAppointments";

    public static final String KEY_SERVICE_SUMMARY = "serviceSummary";
    public static final String KEY_NO_SHOW = "noShow";
    /**
     * The server field named here is read as a boolean into the appointment's paid flag.
     */
    public static final String KEY_PAID = "posTransactionStatus";

    public static final String KEY_PAGINATION = "pagination";
    public static final String KEY_PAGESIZE = "pageSize";
    public static final String KEY_PAGES = "page";

    //Appointment Media Related Keys
    public static final String KEY_MEDIA_ID = "mediaId";
    public static final String KEY_MEDIA_URL = "mediaUrl";
    public static final String KEY_MEDIA = "media";

    public static final String KEY_SERVICES = "services";
    public static final String KEY_APPOINTMENT = "appointment";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_APPOINTMENTS = "appointments";

    public static final String KEY_APPOINTMENT_MEDIA = "appointmentMedia";
    public static final String KEY_APP_RATING_FLAG = "appRatingFlag";
    public static final String KEY_SORT_BY = "sortBy";
    public static final String KEY_SORT_ORDER = "sortOrder";
    public static final String KEY_SORT_ORDER_DESC = "desc";

    /**
     * Builds the proxy once on construction; getInstance may rebuild it afterwards.
     */
    public AppointmentService() {
        api = init();
    }

    public static synchronized AppointmentService getInstance() {
        if (instance == null) {
            instance = new AppointmentService();
        }

        // Runs on every call, not only the first, so the proxy is rebuilt from TextHelper's
        // builder each time the shared instance is fetched.
        instance.api = instance.init();
        return instance;
    }

    private ServerApi init() {
        // The builder receives the interface class, and its result is cast to ServerApi.
        return (ServerApi) TextHelper.getRestAdapterBuilder(ServerApi.class);
    }

    /**
     * Filters only by date range. Client id, client name and sort order are passed as null, so the
     * request sends just the two dates.
     */
    public void getScheduledAppts(Date from, Date to, Response<List<Appointment>> callback) {
        search(null, null, from, to, null, null, callback);
    }

    public void getList(final Response<List<Appointment>> callback) {
        // Every filter is null; Retrofit 1 leaves null query values out, so this requests the
        // unfiltered search.
        api.search(null, null, null, null, null, null, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                // toObjectArray returns null only when the body is not an object holding an
                // appointments array. That case is reported as an error, while an empty array
                // yields an empty list.
                List<Appointment> list = toObjectArray(result);
                if (list == null) {
                    callback.onError("We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }
                callback.onSuccess(list);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void load(Integer apptId, Response<Appointment> callback) {
        api.get(apptId, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                // Three shape failures lead to the same message: a body that is not an object, a
                // missing or non-object appointment wrapper, or a parse that yields nothing.
                if (!(result instanceof JsonObject)) {
                    callback.onError("We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }

                JsonObject json = (JsonObject) result;
                if (!json.has(KEY_APPOINTMENT) || !json.get(KEY_APPOINTMENT).isJsonObject()) {
                    callback.onError("We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }

                // The appointment fields sit one level down, under the appointment key, not at the
                // root of the body.
                json = json.get(KEY_APPOINTMENT).getAsJsonObject();
                Appointment appt = fromJson(json);

                if (appt == null) {
                    callback.onError("We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }
                callback.onSuccess(appt);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void add(Appointment appt, final SimpleResponse callback) {
        // The request body is Gson's serialization of the whole Appointment object, built by
        // toJson.
        JsonObject params = toJson(appt);
        api.add(params, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                if (!(result instanceof JsonObject)) {
                    callback.onError("We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }

                JsonObject json = (JsonObject) result;
                // Only appointmentId is required; a missing appRatingFlag reads as false.
                if (!json.has(KEY_APPOINTMENT_ID)) {
                    callback.onError("We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }

                // The id and flag are written into the caller's own Appointment before onSuccess,
                // so callbacks such as the one in addAndLoad can read appt.getId(). A JSON null or
                // non-numeric id makes getAsInt throw inside this handler.
                int id = json.get(KEY_APPOINTMENT_ID).getAsInt();
                boolean raFlag = Helper.getBoolean(json, KEY_APP_RATING_FLAG);
                appt.setId(id);
                appt.setAppRatingFlag(raFlag);
                callback.onSuccess();
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Creates an appointment and then fetches it back, so the caller receives the server's full
     * view, including fields computed by the server such as client name and creation time. The two
     * requests run one after another, and a failure in either goes to the same callback.
     */
    public void addAndLoad(Integer clientId, Date from, Date to, boolean allDay, String formula, String notes, List<Service> services, List<AppointmentMedia> media, int recurringLength, final Response<Appointment> callback) {
        final Appointment appt = new Appointment();
        appt.setClientId(clientId);
        appt.setDateTo(to);
        appt.setDateFrom(from);
        appt.setAllDay(allDay);
        appt.setNotes(notes);
        appt.setFormula(formula);
        appt.setServices(services);
        appt.setMedia(media);
        appt.setRecurringLength(recurringLength);
        add(appt, new SimpleResponse() {
            @Override
            public void onSuccess() {
                // appt.getId() is valid here only because add sets it before calling onSuccess.
                load(appt.getId(), new Response<Appointment>() {
                    @Override
                    public void onSuccess(Appointment result) {
                        // fromJson never reads appRatingFlag, so the value from the add response
                        // is copied onto the loaded object, where it would otherwise stay at its
                        // default.
                        result.setAppRatingFlag(appt.isAppRatingFlag());
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(String message) {
                        callback.onError(message);
                    }
                });
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });

    }

    /**
     * Unlike addAndLoad, this overload also sets a paired appointment id and takes a nullable
     * recurring length. It returns the locally built object without a second request, so only the
     * id and rating flag come from the server, and fields such as client name or createdAt stay
     * unset.
     */
    public void add(Integer clientId, Integer pairedId, Integer recurringLength, Date from, Date to, boolean allDay, String formula, String notes, List<Service> services, List<AppointmentMedia> media, final Response<Appointment> callback) {
        final Appointment appt = new Appointment();
        appt.setClientId(clientId);
        appt.setPairedAppointmentId(pairedId);
        appt.setDateTo(to);
        appt.setDateFrom(from);
        appt.setAllDay(allDay);
        appt.setNotes(notes);
        appt.setFormula(formula);
        appt.setServices(services);
        appt.setMedia(media);
        appt.setRecurringLength(recurringLength);
        add(appt, new SimpleResponse() {
            @Override
            public void onSuccess() {
                callback.onSuccess(appt);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });

    }

    /**
     * Any successful HTTP response counts as success here; the body is not inspected, unlike in
     * add. appt.getId() supplies the path id, so the appointment must already carry one.
     */
    public void update(Appointment appt, final SimpleResponse callback) {
        JsonObject params = toJson(appt);
        api.update(appt.getId(), params, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                callback.onSuccess();
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Sends the appointment fields from toMap as a multipart PUT, with picture files attached as
     * extra parts.
     */
    public void updateWithMedia(Appointment appt, List<File> files, final SimpleResponse callback) {
        Map<String, Object> params = toMap(appt);
        // Files are checked in list order, and the first missing file or non-picture type ends the
        // call with an error before any request is made.
        if (files != null && !files.isEmpty()) {
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                if (!file.exists()) {
                    callback.onError(String.format("File %s not found", file.getName()));
                    return;
                }

                String mimeType = MimeHelper.getMediaPictureMimeType(file);
                if (mimeType == null) {
                    callback.onError(String.format("Not valid file type: %s", file.getName()));
                    return;
                }

                TypedFile typedFile = new TypedFile(mimeType, file);
                // Part names are 1-based: a list of three files yields parts file1, file2 and
                // file3.
                params.put(String.format("file%d", i + 1), typedFile);
            }
        }
        // With a null or empty file list, only the fields from toMap are sent.
        api.updateWithMedia(appt.getId(), params, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                callback.onSuccess();
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void delete(Integer apptId, final SimpleResponse callback) {
        // The response body is ignored; any successful reply is reported as success.
        api.delete(apptId, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                callback.onSuccess();
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Dates are turned into query strings by Helper.getString. Retrofit 1 leaves out any null
     * argument, so each filter is optional.
     */
    public void search(Integer clientId, String clientName, Date from, Date to, String sortBy, String sortOrder, final Response<List<Appointment>> callback) {
        String dateFrom = Helper.getString(from);
        String dateTo = Helper.getString(to);
        api.search(clientId, clientName, dateFrom, dateTo, sortBy, sortOrder, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                List<Appointment> list = toObjectArray(result);
                if (list == null) {
                    callback.onError("We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }
                callback.onSuccess(list);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Fetches past appointments: everything up to now, newest first by appointmentFrom, in the
     * history object model rather than the main Appointment class.
     */
    public void getApptsHistory(Integer clientId, String clientName, final Response<List<com.jaldalix.sdk.object.appointmenthistory.Appointment>> callback) {
        Date now = new Date();
        String dateFrom = null;
        // Only an upper bound is set; the lower bound stays null and is therefore not sent.
        String dateTo = Helper.getString(now);
        java.lang.String sortBy = "appointmentFrom";
        String sortOrder = "desc";
        // Pagination, page size and page are null, so none is sent and the v2 endpoint applies its
        // own defaults.
        java.lang.Boolean pagination = null;
        java.lang.Integer pageSize = null;
        java.lang.Integer page = null;


        api.searchWithPagination(clientId, clientName, dateFrom, dateTo, pagination, pageSize, page, sortBy, sortOrder, new Response<AppointmentHistoryCollection>() {
            @Override
            public void onSuccess(AppointmentHistoryCollection result) {
                // A null body or a collection without an appointments list counts as a failure; an
                // empty list passes through as success.
                if (result == null || result.getAppointments() == null) {
                    callback.onError("We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }
                callback.onSuccess(result.getAppointments());
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Same history query as getApptsHistory, but with pagination switched on and no client-name
     * filter. The whole collection object is returned, not just its list.
     */
    public void getApptsHistoryWithPagination(Integer clientId, Integer pageSize, Integer page, final Response<AppointmentHistoryCollection> callback) {
        Date now = new Date();
        String dateFrom = null;
        String dateTo = Helper.getString(now);
        java.lang.String sortBy = "appointmentFrom";
        String sortOrder = "desc";
        java.lang.Boolean pagination = true;
        String clientName = null;

        api.searchWithPagination(clientId, clientName, dateFrom, dateTo, pagination, pageSize, page, sortBy, sortOrder, new Response<AppointmentHistoryCollection>() {
            @Override
            public void onSuccess(AppointmentHistoryCollection result) {
                if (result == null || result.getAppointments() == null) {
                    callback.onError("We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }
                callback.onSuccess(result);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void addMedia(Integer id, File file, final SimpleResponse callback) {
        // A null or missing file fails at once without a request; the same holds when MimeHelper
        // finds no picture MIME type.
        if (file == null || !file.exists()) {
            callback.onError("File not found");
            return;
        }

        String mime = MimeHelper.getMediaPictureMimeType(file);
        if (mime == null) {
            callback.onError("Not valid file type");
            return;
        }

        TypedFile mediaFile = new TypedFile(mime, file);
        // The picture goes up as a single multipart part named file.
        api.addMedia(id, mediaFile, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                // Success requires a JSON object body, but its contents are not read.
                if (!(result instanceof JsonObject)) {
                    callback.onError("We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }
                callback.onSuccess();
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public void listMedia(Integer id, final Response<List<AppointmentMedia>> callback) {
        api.listMedia(id, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                if (!(result instanceof JsonObject)) {
                    callback.onError("We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }
                JsonObject object = (JsonObject) result;
                // The list comes from the appointmentMedia array. Its absence, or a non-array
                // value, is reported as an error rather than as an empty list.
                if (!object.has(KEY_APPOINTMENT_MEDIA) || !object.get(KEY_APPOINTMENT_MEDIA).isJsonArray()) {
                    callback.onError("We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }
                JsonArray array = object.get(KEY_APPOINTMENT_MEDIA).getAsJsonArray();
                List<AppointmentMedia> mediaList = toMediaList(array);

                if (mediaList == null) {
                    callback.onError("We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }
                callback.onSuccess(mediaList);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * On success the callback receives the server's message text rather than any media object.
     */
    public void removeMedia(Integer apptId, Integer mediaId, final Response<String> callback) {
        api.removeMedia(apptId, mediaId, new Response<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                if (!(result instanceof JsonObject)) {
                    callback.onError("We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }
                JsonObject object = (JsonObject) result;
                // A reply with no message field is treated as a failure even when the HTTP call
                // itself succeeded.
                if (!object.has(KEY_MESSAGE)) {
                    callback.onError("We are unable to connect to the Northwind servers. Our App team has been notified of this error. Apologies for the inconvenience this has caused.");
                    return;
                }
                String message = object.get(KEY_MESSAGE).getAsString();
                callback.onSuccess(message);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Retrofit 1 interface. Each void method with a trailing Callback runs asynchronously, and
     * every request asks for JSON.
     */
    public interface ServerApi {
        @GET("/appointments/v1/search")
        @Headers("Accept:application/json")
        void search(@Query(KEY_CLIENT_ID) Integer clientId, @Query(KEY_CLIENT_NAME) String clientName,
                    @Query(KEY_DATE_FROM) String from, @Query(KEY_DATE_TO) String to,
                    @Query(KEY_SORT_BY) String sortBy, @Query(KEY_SORT_ORDER) String sortOrder,
                    retrofit.Callback<retrofit.client.Response> response);

        /**
         * The v2 search adds pagination parameters and is parsed straight into
         * AppointmentHistoryCollection instead of raw JSON.
         */
        @GET("/appointments/v2/search")
        @Headers("Accept:application/json")
        void searchWithPagination(@Query(KEY_CLIENT_ID) Integer clientId, @Query(KEY_CLIENT_NAME) String clientName,
                                  @Query(KEY_DATE_FROM) String from, @Query(KEY_DATE_TO) String to, @Query(KEY_PAGINATION) Boolean pagination,
                                  @Query(KEY_PAGESIZE) Integer pageSize, @Query(KEY_PAGES) Integer page,
                                  @Query(KEY_SORT_BY) String sortBy, @Query(KEY_SORT_ORDER) String sortOrder, Callback<retrofit.client.Response> response);

        @GET("/appointments/v1/{id}")
        @Headers("Accept:application/json")
        void get(@Path("id") Integer id, retrofit.Callback<retrofit.client.Response> response);

        @POST("/appointments/v1")
        @Headers("Accept:application/json")
        void add(@Body JsonObject body, retrofit.Callback<retrofit.client.Response> response);

        /**
         * update and updateWithMedia share this path and verb; they differ only in sending a JSON
         * body versus multipart parts.
         */
        @PUT("/appointments/v1/{id}")
        @Headers("Accept:application/json")
        void update(@Path("id") Integer id, @Body JsonObject body, retrofit.Callback<retrofit.client.Response> response);

        /**
         * Each map entry becomes one part. The TypedFile values added in updateWithMedia are sent
         * as file parts, and the other values as ordinary fields.
         */
        @Multipart
        @PUT("/appointments/v1/{id}")
        @Headers("Accept:application/json")
        void updateWithMedia(@Path("id") Integer id, @PartMap Map<String, Object> parts, retrofit.Callback<retrofit.client.Response> response);

        @DELETE("/appointments/v1/{id}")
        @Headers("Accept:application/json")
        void delete(@Path("id") Integer id, retrofit.Callback<retrofit.client.Response> response);

        @Headers("Accept:application/json")
        @Multipart
        @POST("/appointments/v1/{id}/media")
        void addMedia(@Path("id") Integer id, @Part("file") TypedFile picture, retrofit.Callback<retrofit.client.Response> response);

        @GET("/appointments/v1/{id}/media")
        @Headers("Accept:application/json")
        void listMedia(@Path("id") Integer id, retrofit.Callback<retrofit.client.Response> response);

        @DELETE("/appointments/v1/{apptId}/media/{mediaId}")
        @Headers("Accept:application/json")
        void removeMedia(@Path("apptId") Integer apptId, @Path("mediaId") Integer mediaId, retrofit.Callback<retrofit.client.Response> response);

    }


    /**
     * Parses a search response of the form {"appointments": [...]}. A non-object body or a missing
     * or non-array appointments key returns null, which the callers turn into an error.
     */
    public List<Appointment> toObjectArray(JsonElement element) {
        if (!(element instanceof JsonObject)) {
            return null;
        }

        JsonObject object = (JsonObject) element;

        if (!object.has(KEY_APPOINTMENTS) || !object.get(KEY_APPOINTMENTS).isJsonArray()) {
            return null;
        }

        JsonArray array = object.get(KEY_APPOINTMENTS).getAsJsonArray();
        int size = array.size();
        List<Appointment> objects = new ArrayList<>(size);

        // Each element is parsed by fromJson, so a non-object element adds a null entry here,
        // unlike getPastAppts, which drops such elements.
        for (int i = 0; i < size; i++) {
            objects.add(fromJson(array.get(i)));
        }

        return objects;
    }

    /**
     * Builds an Appointment from one JSON object; any other element returns null. Scalar fields go
     * through the Helper getters, and nested arrays are parsed only when present and really
     * arrays.
     */
    private Appointment fromJson(JsonElement element) {
        if (!(element instanceof JsonObject)) {
            return null;
        }

        JsonObject object = (JsonObject) element;

        Appointment obj = new Appointment();
        obj.setId(Helper.getInteger(object, KEY_APPOINTMENT_ID));
        obj.setClientId(Helper.getInteger(object, KEY_CLIENT_ID));
        obj.setPairedAppointmentId(Helper.getInteger(object, KEY_PAIRED_APPOINTMENT_ID));
        obj.setClientName(Helper.getString(object, KEY_CLIENT_NAME));
        obj.setClientPhoto(Helper.getString(object, KEY_CLIENT_PHOTO));
        obj.setDateFrom(Helper.getDate(object, KEY_DATE_FROM));
        obj.setDateTo(Helper.getDate(object, KEY_DATE_TO));
        obj.setNotes(Helper.getString(object, KEY_NOTES));
        obj.setFormula(Helper.getString(object, KEY_FORMULA));
        obj.setCreatedAt(Helper.getDate(object, KEY_CREATED_AT));
        obj.setRecurringLength(Helper.getInteger(object, KEY_RECURRING_LENGTH));
        obj.setUpdatedAt(Helper.getDate(object, KEY_UPDATED_AT));

        // Service parsing is delegated to ServiceService; without a services array the services
        // field is left untouched.
        if (object.has(KEY_SERVICES) && object.get(KEY_SERVICES).isJsonArray()) {
            JsonArray array = object.get(KEY_SERVICES).getAsJsonArray();
            List<Service> services = ServiceService.getInstance().toList(array);
            obj.setServices(services);
        }

        if (object.has(KEY_MEDIA) && object.get(KEY_MEDIA).isJsonArray()) {
            JsonArray array = object.get(KEY_MEDIA).getAsJsonArray();
            List<AppointmentMedia> media = toMediaList(array);
            obj.setMedia(media);
        }

        obj.setServiceSummary(Helper.getString(object, KEY_SERVICE_SUMMARY));
        obj.setNoShow(Helper.getBoolean(object, KEY_NO_SHOW));

        // Past appointments use the same parser recursively, so each nested entry may have its own
        // previousAppointments array.
        if (object.has(KEY_PAST_APPTS) && object.get(KEY_PAST_APPTS).isJsonArray()) {
            final JsonArray jsonList = object.get(KEY_PAST_APPTS).getAsJsonArray();
            List<Appointment> apptsList = getPastAppts(jsonList);
            obj.setPastAppts(apptsList);
        }

        // All-day is not read from the JSON but derived from the parsed dates, so the date fields
        // above must be set before this call.
        obj.setAllDay(isAllDayAppt(obj));


        obj.setPaid(Helper.getBoolean(object, KEY_PAID));
        return obj;
    }

    /**
     * A new Gson is built on each call, with GsonUTCDateAdapter registered so every Date field is
     * written through that adapter. The cast requires the Appointment to serialize as a JSON
     * object.
     */
    private JsonObject toJson(Appointment appt) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonUTCDateAdapter()).create();
        return (JsonObject) gson.toJsonTree(appt);
    }

    /**
     * Fields for the multipart update: client id, both dates as strings from Helper.getString,
     * notes, formula, and services converted by ServiceService. Other appointment fields are not
     * included.
     */
    private Map<String, Object> toMap(Appointment obj) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_CLIENT_ID, obj.getClientId());
        params.put(KEY_DATE_FROM, Helper.getString(obj.getDateFrom()));
        params.put(KEY_DATE_TO, Helper.getString(obj.getDateTo()));
        params.put(KEY_NOTES, obj.getNotes());
        params.put(KEY_FORMULA, obj.getFormula());
        params.put(KEY_SERVICES, ServiceService.getInstance().toObjectArray(obj.getServices()));

        return params;
    }

    /**
     * Parses a previousAppointments array, keeping only elements that fromJson can turn into an
     * Appointment; an empty array gives an empty list.
     */
    public List<Appointment> getPastAppts(JsonArray array) {
        List<Appointment> objects = new ArrayList<>();

        for (final JsonElement element : array) {
            Appointment obj = fromJson(element);
            if (obj != null) {
                objects.add(obj);
            }
        }
        return objects;
    }

    /**
     * Filters history appointments in memory by client name. A null or empty input list returns a
     * new empty list, and appointments with no client name are never included.
     */
    public List<com.jaldalix.sdk.object.appointmenthistory.Appointment> filterApptsByClientName(String name, List<com.jaldalix.sdk.object.appointmenthistory.Appointment> appts) {
        List<com.jaldalix.sdk.object.appointmenthistory.Appointment> loadApptsByClientNamesList = new ArrayList<>();

        if (appts != null && !appts.isEmpty()) {

            for (com.jaldalix.sdk.object.appointmenthistory.Appointment appt : appts) {
                // Pattern.quote makes the name a literal substring and CASE_INSENSITIVE ignores
                // case, so "ann" matches "Joanna" and "a.b" matches only the literal text a.b.
                if (appt.getClientName() != null && Pattern.compile(Pattern.quote(name), Pattern.CASE_INSENSITIVE).matcher(appt.getClientName()).find())
                    loadApptsByClientNamesList.add(appt);
            }
        }
        return loadApptsByClientNamesList;
    }

    /**
     * Keeps one entry per array element, in order; a non-object element becomes a null entry.
     */
    private List<AppointmentMedia> toMediaList(JsonArray array) {
        int size = array.size();
        List<AppointmentMedia> mediaList = new ArrayList<>(size);

        for (int i = 0; i < size; i++) {
            mediaList.add(fromJsonMedia(array.get(i)));
        }
        return mediaList;
    }

    /**
     * Reads the media id, the owning appointment id and the URL; a non-object element yields null.
     */
    private AppointmentMedia fromJsonMedia(JsonElement element) {
        if (!(element instanceof JsonObject)) {
            return null;
        }

        JsonObject object = (JsonObject) element;

        AppointmentMedia media = new AppointmentMedia();
        media.setMediaId(Helper.getInteger(object, KEY_MEDIA_ID));
        media.setAppointmentId(Helper.getInteger(object, KEY_APPOINTMENT_ID));
        media.setMediaUrl(Helper.getString(object, KEY_MEDIA_URL));

        return media;
    }

    /**
     * An appointment counts as all-day when it starts in hour 0 and ends in hour 23 on the same
     * day of the month, judged in the device's default time zone. Missing dates give false.
     */
    private boolean isAllDayAppt(Appointment appt) {
        if (appt.getDateFrom() == null || appt.getDateTo() == null) {
            return false;
        }

        Calendar start = Calendar.getInstance();
        start.setTime(appt.getDateFrom());

        Calendar end = Calendar.getInstance();
        end.setTime(appt.getDateTo());

        // For example, 00:15 to 23:40 on the 5th gives true, while 00:00 to 22:59 on the 5th gives
        // false because the end hour is 22.
        return start.get(Calendar.HOUR_OF_DAY) == 0
                && end.get(Calendar.HOUR_OF_DAY) == 23
                && start.get(Calendar.DAY_OF_MONTH) == end.get(Calendar.DAY_OF_MONTH);
    }

}
