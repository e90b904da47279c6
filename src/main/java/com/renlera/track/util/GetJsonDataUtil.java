package com.renlera.track.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a text file from assets.
 */
public class GetJsonDataUtil {

    /**
     * The file's text, or "" when it can't be read.
     */
    public String getJson(Context context, String fileName) {
        // Lines are joined with no separator, since readLine drops the line breaks. JSON survives
        // this because a line break in JSON is only whitespace.
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(fileName), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            // A read error partway through returns the text read up to that point.
            e.printStackTrace();
        }
        return builder.toString();
    }
}
