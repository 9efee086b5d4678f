package com.ixdetra.nursing.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson every screen uses for the server's JSON.
 */
public class GsonBuilderUtil {

    public static Gson create() {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }
}
