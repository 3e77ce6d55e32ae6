/*
 * Persists per-screen state as string-to-string maps stored as JSON, one file per key, in an
 * instances_state directory under the app cache. saveInstanceState overwrites the key's file,
 * restoreInstanceState reads it back and returns null when the file is empty, unreadable or not
 * valid JSON, and deleteInstanceState removes it. getFile creates the directory and an empty file
 * on demand for all three, while trimInstancesStateCache deletes the whole directory on a
 * background thread. The remaining helpers are plain Gson conversions between objects and JSON
 * strings.
 */
package com.jaldalix.stylist.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.service.util.FileSystemUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * Performs activity/fragment instance state saving and restoration tasks.
 * <p/>
 * Note: Keys should be unique for different activity/fragment instances, so if
 * same instances can have different state (for example different product, order,
 * date etc), a unique ID should be appended after activity/fragment name.
 */
public class InstanceStateService {

    public static final String TAG = InstanceStateService.class.getName();
    public static final String INSTANCES_STATE_CACHE = "instances_state";
    public static InstanceStateService instance;
    public Context context;

    public InstanceStateService() {
        this.context = LoxaBeautyApp.getInstance().getApplicationContext();
    }

    /**
     * The key becomes the file name directly; a key containing "/" points into a subdirectory that
     * is never created, so createNewFile throws and null is returned.
     */
    private File getFile(String key) {

        File instanceStateDir = new File(context.getCacheDir(), INSTANCES_STATE_CACHE);

        if (!instanceStateDir.exists()) {
            instanceStateDir.mkdir();
        }

        File instanceStateFile = new File(instanceStateDir, key);

        if (!instanceStateFile.exists()) {
            try {
                instanceStateFile.createNewFile();
            } catch (IOException e) {
                instanceStateFile = null;
            }
        }

        return instanceStateFile;
    }

    public static synchronized InstanceStateService getInstance() {
        if (instance == null) {
            instance = new InstanceStateService();
        }

        return instance;
    }

    /**
     * getFile creates a missing file first, so the delete runs for any key whose file can be
     * created; the error is logged only when getFile returns null.
     */
    public void deleteInstanceState(String key) {

        File instanceStateFile = getFile(key);

        if (instanceStateFile != null && instanceStateFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            instanceStateFile.delete();
        } else {
            Log.e(TAG, "Could not delete instance state: " + key);
        }
    }

    /**
     * typeToken is raw, so the caller passes the full list type, such as an anonymous subclass of
     * TypeToken for List of the element class.
     */
    public List getListFromString(String value, TypeToken typeToken) {
        Gson gson = new Gson();
        return gson.fromJson(value, typeToken.getType());
    }

    public <T> T getObjectFromString(String value, Class<T> classOfT) {
        Gson gson = new Gson();
        return gson.fromJson(value, classOfT);
    }

    public String getStringFromObject(Object o) {
        Gson gson = new Gson();
        return gson.toJson(o);
    }

    public HashMap<String, String> restoreInstanceState(String key) {

        String instanceState = null;

        try {

            File instanceStateFile = getFile(key);

            if (instanceStateFile != null) {
                FileReader fileReader = new FileReader(instanceStateFile);
                BufferedReader bufferedReader = new BufferedReader(fileReader);

                StringBuilder sb = new StringBuilder();

                String line;
                // readLine drops line breaks; Gson's default toJson output is a single line, so
                // state written by saveInstanceState reads back intact.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }

                bufferedReader.close();
                fileReader.close();
                instanceState = sb.toString();

                // A file just created by getFile holds "", which falls through to the error log
                // and a null result.
                if (!TextUtils.isEmpty(instanceState) && instanceState != null) {
                    Type mapType = new TypeToken<HashMap<String, String>>(){}.getType();

                    Gson gson = new Gson();
                    return gson.fromJson(instanceState, mapType);
                }
            }

        } catch (JsonSyntaxException | IOException e) {
            e.printStackTrace();
        }

        Log.e(TAG, "Could not recover instance state: " + key);
        return null;
    }

    public void saveInstanceState(String key, HashMap<String, String> data) {

        // Null data writes nothing and leaves any earlier state file untouched; otherwise
        // FileWriter truncates the file and replaces its contents.
        if (data != null) {

            Type mapType = new TypeToken<HashMap<String, String>>(){}.getType();

            Gson gson = new Gson();
            String jsonString = gson.toJson(data, mapType);

            try {

                File instanceStateFile = getFile(key);

                if (instanceStateFile != null) {

                    // Storing the JSON data into the file.
                    FileWriter writer = new FileWriter(instanceStateFile);
                    writer.write(jsonString);
                    writer.flush();
                    writer.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "Could not save instance state: " + key);
            }
        }
    }

    public void trimInstancesStateCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result of the delete is not checked; getFile recreates the directory on the
                // next save or restore.
                FileSystemUtils.deleteDir(new File(context.getCacheDir(), INSTANCES_STATE_CACHE));
            }
        }).start();
    }
}
