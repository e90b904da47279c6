package com.renlera.lib.volley;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The text fields and files of a multipart upload.
 */
public class FileParams {

    /**
     * Insertion order is kept, so fields and then files enter the body in the order they were put.
     */
    public final Map<String, String> params = new LinkedHashMap<>();

    public final Map<String, File> files = new LinkedHashMap<>();
}
