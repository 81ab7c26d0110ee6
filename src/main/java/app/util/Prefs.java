/*
 * Wraps three SharedPreferences files plus the default preferences. "loadData" keeps last-load
 * timestamps per key, "uploadData" queues JSON request bodies keyed by time and endpoint, and
 * "cacheData" is a plain string cache by tag. Every write commits at once, so values are on disk
 * when the method returns.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.Map;

public final class Prefs {
    private static Gson gson = new Gson();

    //-----------load時間-----------
    public static String getLoadTime(String key, Context c) {
        SharedPreferences pre = c.getSharedPreferences("loadData", Context.MODE_APPEND);
        // Returns "" for a key never set, otherwise epoch milliseconds as decimal text.
        return pre.getString(key, "");
    }

    public static void setLoadTime(String key, Context c) {
        String val = System.currentTimeMillis()+"";
        String PREFS_NAME = "loadData";
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, val);
        editor.commit();
    }
    //-----------------------------

    //-----------Upload資料-----------
    public static Map<String, String> getUploads(Context c){
        SharedPreferences pre = c.getSharedPreferences("uploadData", Context.MODE_APPEND);
        // The unchecked cast holds as long as entries are only written through saveUpload, which
        // stores strings.
        return (Map<String, String>)pre.getAll();
    }

    public static void saveUpload(String endPoint, Object body, Context c){
        String val = gson.toJson(body);
        // Keys look like "<millis>_orders" for endPoint "orders", so two saves for the same
        // endpoint within one millisecond share a key and the second replaces the first.
        String key = System.currentTimeMillis()+"_"+endPoint;
        String PREFS_NAME = "uploadData";
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, val);
        editor.commit();
    }

    public static void clearUploads(Context c){
        String PREFS_NAME = "uploadData";
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = settings.edit();
        // Removes every queued upload, not just those already sent.
        editor.clear();
        editor.commit();
    }
    //-----------------------------

    //-----------Cache資料-----------
    public static Map<String, String> getCache(Context c){
        SharedPreferences pre = c.getSharedPreferences("cacheData", Context.MODE_APPEND);
        Map<String, String> caches=null;
        // Returns null only if no preferences object came back; otherwise it is a map of every
        // stored tag.
        if(pre!=null)
            caches = (Map<String, String>)pre.getAll();
        return caches;
    }

    public static void putCache(String tag, String extra, Context c){
        String PREFS_NAME = "cacheData";
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(tag, extra);
        editor.commit();
    }

    public static void removeCache(String tag, Context c){
        String PREFS_NAME = "cacheData";
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(tag);
        editor.commit();
    }
    //-----------------------------

    //取得記錄可刪LOG 的偏好, 未設定時為 defVal
    public static boolean getPreference(Context c, String key, boolean defVal) {
        // Reads the default preferences file, separate from the named files above.
        SharedPreferences prefs = PreferenceManager . getDefaultSharedPreferences(c);
        boolean isLogDeleteable = prefs.getBoolean(key, defVal);
        return isLogDeleteable;
    }
}
