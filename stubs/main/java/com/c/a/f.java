/*
 * Stand-in for the log-export helper of an outside logging library that the app calls by its obfuscated
 * name (com.c.a.f) and no registry here serves.
 */
package com.c.a;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import logging.core.AppLogger;

/**
 * Export of the app's log for the feedback mail: writes the lines the logger kept into a file in the
 * app's cache.
 */
public final class f {

    private f() {
    }

    /** The log file, or null when nothing has been logged; {@code deleteLogs} clears the kept lines. */
    public static File a(Context context, String fileName, boolean deleteLogs) {
        List<String> lines = AppLogger.keptLines(deleteLogs);
        if (lines.isEmpty()) {
            return null;
        }
        File file = new File(context.getCacheDir(), fileName);
        try (FileWriter writer = new FileWriter(file)) {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }
}
