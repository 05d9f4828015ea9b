/*
 * Converts between an Attribute and its lockData text, and tells lockData apart from other text by
 * parsing it.
 */
package app.ble.protocol.command;

import android.util.Base64;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import app.ble.protocol.model.Attribute;

/**
 * lockData is the Base64 of an Attribute's JSON, so it travels inside the channels' JSON as it is.
 */
public class AttributeParser {
    /**
     * One Gson instance serves both directions; Gson instances can be shared between threads.
     */
    private static final Gson GSON = new Gson();

    /**
     * Null when the text is not a lockData.
     */
    public static Attribute parseAttribute(String lockData) {
        try {
            // Decoded with the same NO_WRAP flag toLockData encodes with, then read as UTF-8 JSON.
            Attribute attribute = GSON.fromJson(new String(Base64.decode(lockData, Base64.NO_WRAP), StandardCharsets.UTF_8), Attribute.class);
            // JSON without a deviceKey is refused, so only text naming a device counts as
            // lockData.
            return attribute == null || attribute.deviceKey == null ? null : attribute;
        } catch (RuntimeException e) {
            // Bad Base64 and malformed JSON both throw unchecked exceptions, and both end here as
            // null.
            return null;
        }
    }

    public static String toLockData(Attribute attribute) {
        // NO_WRAP leaves out line breaks, so the text fits in a JSON string or a single line of
        // the calls file.
        return Base64.encodeToString(GSON.toJson(attribute).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
