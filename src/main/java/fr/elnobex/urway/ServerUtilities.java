package fr.elnobex.urway;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import fr.elnobex.urway.common.JsonFunctions;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the push registration server named by CommonUtilities.SERVER_URL.
 */
public final class ServerUtilities {

	/**
	 * Posts the device's push registration id with the stored user id; true when the server
	 * accepted it, which is then remembered by GCMRegistrar.
	 */
	public static boolean register(Context context, String regId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);
		params.put("id_user", PreferenceManager.getUserId(context));
		String response = new JsonFunctions(context).postToUrl(CommonUtilities.SERVER_URL, params);
		try {
			// Only the exact text "true" counts as accepted. A reply that is not JSON, or that has
			// no "success" key, goes to the catch and the method returns false. A null reply skips
			// parsing and also returns false.
			if (response != null && new JSONObject(response).getString("success").equals("true")) {
				GCMRegistrar.setRegisteredOnServer(context, true);
				return true;
			}
		} catch (JSONException e) {
			// The raw reply is logged so a refused registration can be read in the log.
			Log.e(CommonUtilities.TAG, response, e);
		}
		return false;
	}
}
