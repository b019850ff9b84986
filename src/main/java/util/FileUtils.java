/*
 * Static helpers for plain file access. They check whether a path exists, read a UTF-8 file into
 * lines, write UTF-8 text over a file after creating its folders, and build paths under the app's
 * external files directory. Failures come back as return values (null or false), not exceptions.
 */
package util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * File access for scripts and graph files, which live under the app's external files directory.
 */
public class FileUtils {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }

    /**
     * The lines of a UTF-8 text file, or null when it can not be read.
     */
    public static String[] readLines(String path) {
        List<String> lines = new ArrayList<String>();
        try {
            // The finally block closes the reader even when reading fails. An IOException from
            // opening, reading or closing makes the whole result null, never a partial array.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return null;
        }
        // An empty file gives an empty array, not null, so callers can tell an empty file from an
        // unreadable one.
        return lines.toArray(new String[0]);
    }

    /**
     * Writes text as UTF-8, replacing the file and creating its folder if needed; true on success.
     */
    public static boolean writeText(String path, String text) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            // The result of mkdirs is ignored; if the folder can not be made, opening the stream
            // fails and the method returns false.
            parent.mkdirs();
        }
        try {
            // FileOutputStream truncates an existing file, so the old content is replaced, not
            // appended to.
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                writer.write(text);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * The storage root: the app's external files directory.
     */
    public static String getRootDir(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    /**
     * Joins a root, a folder and a file name with the path separator.
     */
    public static String joinPath(String root, String folder, String name) {
        // No separators are trimmed: root /r, folder scripts and name a.sc give /r/scripts/a.sc,
        // but a root ending in a separator yields a doubled one.
        return root + File.separator + folder + File.separator + name;
    }
}
