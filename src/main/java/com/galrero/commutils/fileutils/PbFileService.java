/*
 * Reads and writes whole text files as UTF-8. Both methods resolve their path through toFile, so a
 * path given to each one names the same file. Failures never throw: reading returns null and
 * saving returns -1.
 */
package com.galrero.commutils.fileutils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes text files. A relative path is taken under the app's files directory.
 */
public class PbFileService {
    private final Context mContext;

    public PbFileService(Context context) {
        mContext = context;
    }

    /**
     * An absolute path is used as it is. A relative one such as "cfg/a.txt" becomes "cfg/a.txt"
     * under getFilesDir().
     */
    private File toFile(String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(mContext.getFilesDir(), path);
    }

    /**
     * @return the file's text, or null when it cannot be read
     */
    public String readFileWithPath(String path) {
        File file = toFile(path);
        // A missing path or a directory returns null before any buffer is allocated.
        if (!file.isFile()) {
            return null;
        }
        // The buffer is sized from the file length at this moment. If the file is shorter by the
        // time it is read, the loop stops at end of stream and only the off bytes read are
        // decoded.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            // read may return fewer bytes than asked for, so the loop continues until the buffer
            // is full or the stream ends.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return 0 on success, -1 on failure
     */
    public int saveFileWithPath(String path, String content) {
        File file = toFile(path);
        File dir = file.getParentFile();
        // Missing parent directories are created first. If mkdirs fails, the save returns -1 and
        // the file is never opened.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return -1;
        }
        // FileOutputStream truncates an existing file, so the new content replaces the old rather
        // than appending to it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
