/*
 * Writes files under a fixed doodlemobile_platform directory on /sdcard, first making sure that
 * directory exists and holds a .nomedia marker so the media scanner skips it.
 */
package com.doodlemobile.gamecenter.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileStorage {
    public static void saveFile(String path, byte content[]) throws IOException {
        checkDirectory();
        // path is appended as given, so any subdirectories in it must already exist; an existing
        // file is overwritten.
        OutputStream avatar = new FileOutputStream(new StringBuilder("/sdcard/").append("doodlemobile_platform").append("/").append(path).toString());
        try {
            avatar.write(content);
        } finally {
            avatar.close();
        }
    }

    public static boolean checkDirectory() {
        File f = new File(new StringBuilder("/sdcard/").append("doodlemobile_platform").append("/.nomedia").toString());
        if (!f.exists()) {
            f = new File(new StringBuilder("/sdcard/").append("doodlemobile_platform").append("/.nomedia").toString());
            try {
                // Only an exception from mkdirs makes this return false; a failed createNewFile is
                // printed and true is still returned.
                f.getParentFile().mkdirs();
                try {
                    new File(new StringBuilder("/sdcard/").append("doodlemobile_platform").append("/.nomedia").toString()).createNewFile();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
