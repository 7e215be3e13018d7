// Stand-in for PlaceholderAPI's PlaceholderExpansion (stubs/); its static part resolves %identifier_params%
// through the registered expansions, as PlaceholderAPI does for the host.
package me.clip.placeholderapi.expansion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^_%]+)_([^%]+)%");
    private static final Map<String, PlaceholderExpansion> REGISTERED = new ConcurrentHashMap<>();

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public abstract String onRequest(OfflinePlayer player, String params);

    public boolean register() {
        REGISTERED.put(getIdentifier(), this);
        return true;
    }

    /** Replaces every placeholder of a registered expansion; others stay as written. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        Matcher m = PLACEHOLDER.matcher(text);
        var out = new StringBuilder();
        while (m.find()) {
            var expansion = REGISTERED.get(m.group(1));
            String value = expansion == null ? null : expansion.onRequest(player, m.group(2));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        return m.appendTail(out).toString();
    }
}
