package com.quamelia.mp3musicplayer.utils;

import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class FileUtils {
    private static final Random random = new Random();

    /**
     * Replaces the characters that file systems don't allow in a name, and trims the result.
     */
    public static String sanitizeFileName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_").trim();
    }

    /**
     * The extension of the last path segment of url, without the dot; "" when there is none.
     */
    public static String getFileExtension(String url) {
        if (url == null) return "";
        String path = url.replaceAll("[?#].*$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String generateGuid() {
        return UUID.randomUUID().toString();
    }

    /** A random number from 0 to bound - 1. */
    public static int getRandomInt(int bound) {
        return random.nextInt(bound);
    }

    /** The time from date2 to date1, in timeUnit. */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        return timeUnit.convert(date1.getTime() - date2.getTime(), TimeUnit.MILLISECONDS);
    }
}
