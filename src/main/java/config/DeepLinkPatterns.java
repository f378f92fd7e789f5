/*
 * Builds one literal pattern per deep-link route from a fixed prefix, the route name and a
 * trailing slash, quoted so no character acts as regex syntax; the slash keeps "openurl/" from
 * matching inside "openurl2/" links.
 */
package config;

import java.util.regex.Pattern;

/** The deep-link routes. split(link)[1] is what follows the route in the link. */
public class DeepLinkPatterns {
    public static final Pattern REFERRAL_URL = route("referralurl");
    public static final Pattern SHARE = route("share");
    public static final Pattern CATEGORY = route("category");
    public static final Pattern ARTICLE = route("article");
    public static final Pattern OPEN_URL = route("openurl");
    public static final Pattern OPEN_URL_2 = route("openurl2");
    public static final Pattern OPEN_URL_EXTERNALLY = route("openurlexternally");

    private static Pattern route(String name) {
        return Pattern.compile(Pattern.quote("deeplinks.example/" + name + "/"));
    }
}
