/*
 * Gson deserializer that turns a JSON string into a Date by trying a fixed list of patterns in
 * order and returning the first that parses; if none parse, it throws a JsonParseException naming
 * the value and every pattern.
 */
package com.sysara.rest;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Data deserializer for JSON date.
 * Works with different date formats.
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    /**
     * Order matters: SimpleDateFormat.parse need not consume the whole string, so the date-only
     * pattern would also accept the prefix of a full timestamp and must come last.
     */
    private static final String[] DATE_FORMATS = new String[]{
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    @Override
    public Date deserialize(JsonElement element, Type type,
                            JsonDeserializationContext context) throws JsonParseException {
        for (String format : DATE_FORMATS) {
            try {
                return new SimpleDateFormat(format).parse(element.getAsString());
            } catch (ParseException e) {
                // try the next format
            }
        }
        throw new JsonParseException("Unparseable date: \"" + element.getAsString()
                + "\". Supported formats: " + Arrays.toString(DATE_FORMATS));
    }

}
