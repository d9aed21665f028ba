// Part of the ParseLiveQuery stand-in (not a class of the real library): reads from Parse Android
// 1.17.3 what it keeps package-private, by reflection on that pinned version: the application id,
// client key and server address given to Parse.initialize, and a query's where clause as JSON.
package com.parse.livequery;

import android.util.Log;

import com.parse.ParseQuery;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;

import org.json.JSONObject;

final class ParseSdkAccess {

    private static final String TAG = "ParseLiveQuery";
    static final String DEFAULT_URL = "ws://localhost:1337/parse";

    private ParseSdkAccess() {
    }

    private static Object plugins() throws Exception {
        Method get = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("get");
        get.setAccessible(true);
        return get.invoke(null);
    }

    private static String pluginString(String name) {
        try {
            Object plugins = plugins();
            if (plugins == null) {
                return null;
            }
            Method method = plugins.getClass().getDeclaredMethod(name);
            method.setAccessible(true);
            return (String) method.invoke(plugins);
        } catch (Exception e) {
            Log.w(TAG, "Cannot read Parse's " + name, e);
            return null;
        }
    }

    static String applicationId() {
        return pluginString("applicationId");
    }

    static String clientKey() {
        return pluginString("clientKey");
    }

    /** The Parse server address with ws/wss for http/https, or DEFAULT_URL. */
    static String liveQueryUrl() {
        try {
            Field field = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server");
            field.setAccessible(true);
            URL server = (URL) field.get(null);
            if (server != null) {
                String url = server.toString();
                if (url.startsWith("https:")) {
                    return "wss:" + url.substring("https:".length());
                }
                if (url.startsWith("http:")) {
                    return "ws:" + url.substring("http:".length());
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Cannot read Parse's server address", e);
        }
        return DEFAULT_URL;
    }

    /** The query's where clause, encoded as Parse's REST API takes it (objects as pointers). */
    static JSONObject whereOf(ParseQuery<?> query) throws Exception {
        Method getBuilder = ParseQuery.class.getDeclaredMethod("getBuilder");
        getBuilder.setAccessible(true);
        Object builder = getBuilder.invoke(query);
        Method build = builder.getClass().getDeclaredMethod("build");
        build.setAccessible(true);
        Object state = build.invoke(builder);
        Class<?> encoderClass = Class.forName("com.parse.PointerEncoder");
        Method getEncoder = encoderClass.getDeclaredMethod("get");
        getEncoder.setAccessible(true);
        Object encoder = getEncoder.invoke(null);
        Method toJson = state.getClass().getDeclaredMethod("toJSON", Class.forName("com.parse.ParseEncoder"));
        toJson.setAccessible(true);
        JSONObject json = (JSONObject) toJson.invoke(state, encoder);
        JSONObject where = json.optJSONObject("where");
        return where != null ? where : new JSONObject();
    }
}
