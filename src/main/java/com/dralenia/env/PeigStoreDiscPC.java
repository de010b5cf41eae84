/*
 * Implements the file access of PeigStoreDisc on the local file system, with UTF-8 text. Reads try
 * the named file first and fall back to its ".sec" backup. A secure write puts the text in the
 * backup before the main file. Every write goes through the private write method, which fills a
 * ".tmp" sibling and then moves it over the target.
 */
package com.dralenia.env;

import com.dralenia.common.log.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * PeigStoreDisc over java.io: file names are full paths (the build parameters join them to the
 * data directory). Text is UTF-8; a file is written to a temporary sibling first and then moved
 * over the old one.
 */
public class PeigStoreDiscPC extends PeigStoreDisc {

    private static final String TAG = "PeigStoreDiscPC";

    private PEIG_buildParams peigParams;
    /**
     * Stays null until setTokenIdentification is called; the getter returns the same array that
     * was set.
     */
    private byte[] tokenIdentification;

    public PeigStoreDiscPC(PEIG_buildParams peigParams) {
        this.peigParams = peigParams;
    }

    @Override
    public PEIG_buildParams getPeigParams() {
        return peigParams;
    }

    @Override
    public byte[] getTokenIdentification() {
        return tokenIdentification;
    }

    public void setTokenIdentification(byte[] tokenIdentification) {
        this.tokenIdentification = tokenIdentification;
    }

    @Override
    public boolean ExistsFile(String fileName) {
        return new File(fileName).isFile();
    }

    @Override
    public boolean deleteFile(String fileName) {
        // The result of deleting the backup is ignored, so the return value reports only the main
        // file.
        new File(fileName + BACKUP_SUFFIX).delete();
        return new File(fileName).delete();
    }

    @Override
    public String readTxtFile(String fileName) {
        String text = read(fileName);
        if (text == null) {
            // read returns null both for a missing file and for a failed read, so either case
            // falls back to the backup.
            text = read(fileName + BACKUP_SUFFIX);
        }
        return text;
    }

    @Override
    public int secureWriteTxtFile(String fileName, String text) {
        // When the backup cannot be written, the main file is left untouched.
        if (write(fileName + BACKUP_SUFFIX, text) < 1) {
            return -1;
        }
        return write(fileName, text);
    }

    @Override
    public int writeFileTxt(String fileName, String text) {
        return write(fileName, text);
    }

    private String read(String fileName) {
        File file = new File(fileName);
        // isFile is false for a directory as well as for a missing path, and no error is logged in
        // that case.
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "Read failed: " + fileName, e);
            return null;
        }
    }

    private int write(String fileName, String text) {
        File file = new File(fileName);
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Path target = file.toPath();
        // For example, "id.dat" is first written as "id.dat.tmp", and Files.write truncates any
        // stale temporary file of that name.
        Path tmp = new File(fileName + ".tmp").toPath();
        try {
            Files.write(tmp, text.getBytes(StandardCharsets.UTF_8));
            try {
                // An atomic move lets a reader see either the old text or the new text. If the
                // file system refuses atomic moves, a plain replacing move is used instead.
                Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
            }
            return 1;
        } catch (IOException e) {
            Log.e(TAG, "Write failed: " + fileName, e);
            try {
                Files.deleteIfExists(tmp);
            } catch (IOException e2) {
                Log.v(TAG, "", e2);
            }
            return -1;
        }
    }
}
