/*
 * Builds account URLs from templates. baseNamespace makes the name-to-value map, and processUrl
 * puts the account prefix in front of the template and fills its ${name} placeholders from that
 * map.
 */
package com.pelmerix.models;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModelsHelper {
    /**
     * Group 1 is the name, which must be a letter followed by at least one word character, so a
     * one-letter placeholder such as ${a} never matches and stays in the text.
     */
    public static final String URL_REGEX = "\\$\\{(\\p{Alpha}\\w+)\\}";
    public static final Pattern URL_PATTERN = Pattern.compile(URL_REGEX);

    protected static Matcher urlMatcher(String url) {
        return URL_PATTERN.matcher(url);
    }

    /**
     * With baseUrl "B", accountId "7", userId "u1" and url "/trips/${userId}", this returns
     * "B/accounts/id/7/trips/u1"; a null namespace returns url unchanged and without the prefix.
     */
    public static String processUrl(String url, Map<String, String> namespace) {
        String ret = url;
        // A null url fails at once, even when namespace is null.
        if (url == null) throw new NullPointerException();
        if (namespace != null) {
            Matcher m = urlMatcher(ret);
            StringBuffer sb = new StringBuffer();

            // The prefix is written before any appendReplacement, so the processed url follows it;
            // a missing key is appended as the text "null".
            sb.append(namespace.get("baseUrl"));
            sb.append("/accounts/id/");
            sb.append(namespace.get("accountId"));
            while(m.find()) {
                String var = m.group(1);
                // Unknown names, and names whose value is not known yet, stay literally "${name}".
                // The value is quoted because appendReplacement reads "$" and "\" in it.
                String val = "${" + var + "}";
                if (namespace.get(var) != null) {
                    val = namespace.get(var);
                }
                m.appendReplacement(sb, Matcher.quoteReplacement(val));
            }
            // Copies the text after the last placeholder, or the whole url when nothing matched.
            m.appendTail(sb);
            ret = sb.toString();
        }
        return ret;
    }

    /**
     * Returns a new mutable map holding the two keys the prefix needs plus userId and installId,
     * so callers can add more names before calling processUrl.
     */
    public static Map<String, String> baseNamespace(String baseUrl, String accountId, String userId, String installId) {
        Map<String, String> namespace = new HashMap<String, String>();
        namespace.put("baseUrl", baseUrl);
        namespace.put("accountId", accountId);
        namespace.put("userId", userId);
        namespace.put("installId", installId);

        return namespace;
    }
}
