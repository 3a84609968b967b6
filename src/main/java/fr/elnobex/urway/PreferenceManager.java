/*
 * Persists the app's profile, location, session, messaging and terms values in one Android
 * SharedPreferences file named "settings", opened in private mode so only this app can read it.
 * Every method is static and takes a Context: each setter writes a single key and commits it, and
 * the matching getter reads the same key back, with a fallback when the key is absent. The class
 * caches nothing, so each call reopens the preferences object and sees the latest committed value.
 * Almost all values are stored as strings; only the terms-acceptance flag is a boolean.
 */
package fr.elnobex.urway;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A central class
 * to save and get data from the preferences of the device
 */
public class PreferenceManager {

    /**
     * Writes the id under "UserId" and commits synchronously, so a getUserId call made right after
     * returns the new value; the boolean result of commit() is not checked. Passing null removes
     * the key, per the SharedPreferences editor contract, and the getter then returns its default
     * again.
     */
    public static void setUserId(String data, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("UserId", data).commit();
    }

    /**
     * Returns the four-letter text "null", not a Java null, when no id has been stored, so callers
     * test for absence by string comparison. A stored literal "null" cannot be told apart from an
     * unset key.
     */
    public static String getUserId(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("UserId", "null");
    }

    /**
     * Follows the same write pattern as setUserId under the key "FirstName"; the first-name and
     * last-name getters also fall back to the text "null".
     */
    public static void setFirstName(String data, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("FirstName", data).commit();
    }

    public static String getFirstName(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("FirstName", "null");
    }

    public static void setLastName(String data, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("LastName", data).commit();
    }

    public static String getLastName(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("LastName", "null");
    }


    /**
     * Stores a latitude as text under "Latitude" with no parsing or range check, so any string is
     * accepted. This key is separate from "CurrentLatitude", which setCurrentLatitude writes.
     */
    public static void setLatitude(String data, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("Latitude", data).commit();
    }

    public static String getLatitude(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("Latitude", "null");
    }
    public static void setLongitude(String data, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("Longitude", data).commit();
    }

    public static String getLongitude(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("Longitude", "null");
    }

    /**
     * The address is stored verbatim under "Email", with no format check.
     */
    public static void setEmail(String data, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("Email", data).commit();
    }

    public static String getEmail(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("Email", "null");
    }
    /**
     * The count is kept as a string, not an int, so callers format and parse it themselves.
     */
    public static void setFB_Friends_Count(String data, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("FB_Friends_Count", data).commit();
    }

    /**
     * Unlike most getters here, this one falls back to "0" rather than "null", so an unset friend
     * count reads as zero. For example, before any setter call the result is "0".
     */
    public static String getFB_Friends_Count(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("FB_Friends_Count", "0");
    }
    public static void setAge(String data, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("Age", data).commit();
    }

    /**
     * Age is also stored as text, and an unset age gives "null", not "0", so the result cannot be
     * parsed as a number without a check first.
     */
    public static String getAge(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("Age", "null");
    }
    public static void setUserPhoto(String data, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("UserPhoto", data).commit();
    }

    /**
     * The photo value is stored exactly as the caller passes it; nothing here checks its form.
     */
    public static String getUserPhoto(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("UserPhoto", "null");
    }
    public static void setSituation(String data, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("Situation", data).commit();
    }
    public static String getSituation(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("Situation", "null");
    }
    public static void setTransportMode(String data, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("TransportMode", data).commit();
    }
    public static String getTransportMode(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("TransportMode", "null");
    }
    /**
     * LeaveTime, StartTime and EndTime are strings in whatever format the caller chooses. Nothing
     * here orders or validates them, so an end earlier than a start is kept as given.
     */
    public static void setLeaveTime(String data, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("LeaveTime", data).commit();
    }
    public static String getLeaveTime(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("LeaveTime", "null");
    }
    public static void setStartTime(String data, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("StartTime", data).commit();
    }
    public static String getStartTime(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("StartTime", "null");
    }
    public static void setEndTime(String data, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("EndTime", data).commit();
    }
    public static String getEndTime(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("EndTime", "null");
    }


    /**
     * Each call overwrites the single "SessionID" entry, so only the most recently committed
     * session value can be read back.
     */
    public static void setSessionID(String data, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("SessionID", data).commit();
    }
    public static String getSessionID(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("SessionID", "null");
    }

    public static void setComment(String comment, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("Comment", comment).commit();
    }
    public static String getComment(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("Comment", "null");
    }

    /**
     * Writes "CurrentLatitude", which is independent of the "Latitude" key; updating one leaves
     * the other untouched. The longitude pair below works the same way.
     */
    public static void setCurrentLatitude(String lat, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("CurrentLatitude", lat).commit();
    }
    public static String getCurrentLatitude(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("CurrentLatitude", "null");
    }
    public static void setCurrentLongitude(String longi, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("CurrentLongitude", longi).commit();
    }
    public static String getCurrentLongitude(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("CurrentLongitude", "null");
    }
    /**
     * The favorite flag is kept as a string rather than a boolean, and an unset flag reads back as
     * "null". It is stored as a different type from the boolean "accept" key.
     */
    public static void setIsFavorite(String isFavorite, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("IsFavorite", isFavorite).commit();
    }
    public static String getIsFavorite(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("IsFavorite", "null");
    }

    /**
     * The notification value is stored verbatim as text, and an unset value reads back as "null".
     */
    public static void setMessageNotification(String MessageNotification, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("MessageNotification", MessageNotification).commit();
    }
    public static String getMessageNotification(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("MessageNotification", "null");
    }

    /**
     * The unread admin message value is replaced whole on each call, and an unset value reads back
     * as "null", not "0".
     */
    public static void setUnread_Admin_Message(String Unread_Admin_Message, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("Unread_Admin_Message", Unread_Admin_Message).commit();
    }
    public static String getUnread_Admin_Message(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("Unread_Admin_Message", "null");
    }

    public static void setUserSticker(String UserSticker, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("UserSticker", UserSticker).commit();
    }
    public static String getUserSticker(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("UserSticker", "null");
    }

    public static void setUserStickerImage(String UserStickerImage, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("UserStickerImage", UserStickerImage).commit();
    }
    public static String getUserStickerImage(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("UserStickerImage", "null");
    }
    /**
     * Writes to "UserStickerType" even though its parameter is named UserSticker; the
     * "UserSticker" key is not touched.
     */
    public static void setUserStickerType(String UserSticker, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("UserStickerType", UserSticker).commit();
    }
    public static String getUserStickerType(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("UserStickerType", "null");
    }

    /**
     * Stores under the key "readTerms", not "TermsRead", so any code that reads the file directly
     * must use that key. This string flag is separate from the boolean "accept" key that
     * setAcceptTerms writes, and setting one does not set the other.
     */
    public static void setTermsRead(String readTerms, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("readTerms", readTerms).commit();
    }
    public static String getTermsRead(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("readTerms", "null");
    }
    /**
     * The keys "rank" and "mode" are lowercase, unlike most keys here. SharedPreferences keys are
     * case-sensitive, so "Rank" would be a different entry.
     */
    public static void setRank(String rank, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("rank", rank).commit();
    }
    public static String getRank(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("rank", "null");
    }
    public static void setMode(String mode, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("mode", mode).commit();
    }
    public static String getMode(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("mode", "null");
    }
    /**
     * This id is stored under its own "FBUserId" key, separate from "UserId", so the two ids are
     * set and read independently.
     */
    public static void setFBUserId(String FBUserId, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("FBUserId", FBUserId).commit();
    }
    public static String getFBUserId(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("FBUserId", "null");
    }


    /**
     * Stores the counter as text under "unread_message_count". This method only replaces the
     * value, so any increment is computed by the caller before the call.
     */
    public static void setUnreadMessageCount(String unread_message_count, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("unread_message_count", unread_message_count).commit();
    }
    /**
     * Falls back to "0" when unset, like the other count getters.
     */
    public static String getUnreadMessageCount(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("unread_message_count", "0");
    }

    /**
     * The mutual friends count uses its own snake_case key and is independent of
     * "FB_Friends_Count".
     */
    public static void setMutualFriendsCount(String mutual_friends_count, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("mutual_friends_count", mutual_friends_count).commit();
    }
    public static String getMutualFriendsCount(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("mutual_friends_count", "0");
    }

    /**
     * The favorite unread count has a separate key from the general unread count, so updating one
     * does not change the other.
     */
    public static void setFavoriteUnreadMessageCount(String favorite_unread_message_count, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putString("favorite_unread_message_count", favorite_unread_message_count).commit();
    }
    public static String getFavoriteUnreadMessageCount(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getString("favorite_unread_message_count", "0");
    }
    
    /**
     * The only boolean entry, written with putBoolean. Reading "accept" through getString would
     * throw ClassCastException, so the key must keep this type.
     */
    public static void setAcceptTerms(boolean accept, Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("accept", accept).commit();
    }
    /**
     * Returns false until a true value has been committed by setAcceptTerms, so an install that
     * never wrote the key is treated as not having accepted.
     */
    public static boolean getAcceptTerms(Context c){
        SharedPreferences prefs = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return prefs.getBoolean("accept", false);
    }
}
