/*
 * File helpers for the app's files directory: create a file, append one line, read back the
 * non-empty lines, and truncate. Callers such as CrashManager and BaseCache write one JSON object
 * per line and parse each line on its own, so a record must not contain a line break.
 */
package com.jalnoren.aiolos.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The SDK's cache files, one record (a JSON text) a line, in the app's files directory.
 */
public class FileUtil {

    public static File getOrCreateFile(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        try {
            // A failed create is only logged and the File is still returned, so a later write may
            // throw.
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * With append false the file is replaced by this single line. Each call opens and closes its
     * own writer and ends the line with "\n".
     */
    public static void appendLine(File file, String line, boolean append) throws IOException {
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(line);
            writer.write("\n");
        }
    }

    /** The file's non-empty lines; none when the file is missing or unreadable. */
    public static ArrayList<String> readLines(File file) {
        ArrayList<String> lines = new ArrayList<>();
        if (file == null || !file.exists()) {
            return lines;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped, so an empty file yields an empty list.
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }

    public static void clearFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        try {
            // A writer opened without append truncates the file to zero bytes; the file itself is
            // kept.
            new FileWriter(file, false).close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
