/*
 * Turns web addresses in a TextView into links that carry the address inside a custom-scheme URI,
 * and reads the address back when such a URI is opened.
 */
package com.my.true8.util;

import android.net.Uri;
import android.text.util.Linkify;
import android.widget.TextView;

import java.util.regex.Pattern;

public class LinkfyUtil {

	/**
	 * add a user profile schema
	 */

	public static final String MENTIONS_SCHEMA = "com.vencent.mentions://private_url";
	private static final Uri PROFILE_URI = Uri.parse(MENTIONS_SCHEMA);
	public static final String TRENDS_SCHEMA = "true8://my_trends";
	public static final String PARAM_UID = "uid";

	/**
	 * extract http(s)://a=c/v.. etc url to link spanable.
	 */
	public static void extractUrl2Link(TextView v) {
		Pattern urlPattern = Pattern
				.compile("(((http\\:\\/\\/)|(https\\:\\/\\/)|(www\\.))[a-zA-Z0-9_\\.\\/]+)");
		String mentionsScheme = String.format("%s/?%s=", MENTIONS_SCHEMA,
				PARAM_UID);
		Linkify.addLinks(v, urlPattern, mentionsScheme);
	}

	/**
	 * extract some uri which matches, for example your profile URL, and
	 * extract the uid from it;
	 */
	public static String extractUidFromUri(final Uri uri) {
		String result = null;
		if (uri != null) {
			// Only the scheme is compared, not host or path.
			if (PROFILE_URI.getScheme().equals(uri.getScheme())) {
				result = uri.getQueryParameter(PARAM_UID);

				// fix the http:// prefix when there is www.
				if (result.startsWith("www.")) {
					result = "http://" + result;
				}
			}
		}
		return result;
	}

}
