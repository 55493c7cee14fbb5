// Stand-in for Minecraft's Language: translations read from the loaded mods' en_us.json files.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Language {
    private static final Pattern ENTRY = Pattern.compile("\"([^\"]*)\"\\s*:\\s*\"([^\"]*)\"");
    private static final Language INSTANCE = new Language();
    private final Map<String, String> translations = new HashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    /**
     * Reads only "key": "value" pairs whose strings hold no quote character; Minecraft parses the
     * whole file as JSON.
     */
    public void load(InputStream json) throws IOException {
        Matcher entry = ENTRY.matcher(new String(json.readAllBytes(), StandardCharsets.UTF_8));
        while (entry.find()) {
            translations.put(entry.group(1), entry.group(2));
        }
    }

    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }
}
