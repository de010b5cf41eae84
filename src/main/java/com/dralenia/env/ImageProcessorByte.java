/*
 * Handles images as plain byte arrays. Storage images are read and written as files under the data
 * path of the build parameters, and system images come from the classpath under /image/keyboard/.
 * The data and create methods return their input unchanged, and the personal methods return null.
 * Failures give null or false instead of an exception.
 */
package com.dralenia.env;

import com.dralenia.peig.pictureBoard.ImageProcessor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

public class ImageProcessorByte implements ImageProcessor<byte[]> {

    /**
     * The data path is read again on every call, so a later setDataPath changes where the next
     * load or save goes.
     */
    PEIG_buildParams buildParams;
    private static final String SYSTEM_PREFIX = "/image/keyboard/";

    public ImageProcessorByte(PEIG_buildParams buildParams) {
        this.buildParams = buildParams;
    }

    @Override
    public byte[] loadStorageImage(String storgePath) {
        try {
            // A storage path is joined to the data path as it is, so it must be relative to it.
            // Any IOException, such as a missing file, gives null.
            return Files.readAllBytes(new File(buildParams.getDataPath() + storgePath).toPath());
        } catch (IOException ex) {
            return null;
        }

    }

    @Override
    public byte[] loadSystemImage(String resourcePath) {
        // A missing resource makes getResource return null, and the NullPointerException from
        // openStream is caught here, giving null.
        try (InputStream in = getClass().getResource(ImageProcessorByte.SYSTEM_PREFIX + resourcePath).openStream()) {
            return in.readAllBytes();
        } catch (Exception ex) {
            return null;
        }

    }

    @Override
    public boolean saveStorageImage(String outputPath, byte[] img) {
        File f = new File(buildParams.getDataPath() + outputPath);
        File tmp = new File(f.getPath() + ".tmp");
        // The image is written to a temporary file, which CREATE_NEW needs deleted first, and then
        // moved over the old one. A write error gives false.
        tmp.delete();
        try {
            Files.write(tmp.toPath(), img, StandardOpenOption.CREATE_NEW);
            Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException ex) {
            // Removes a temporary file left by a failed write or move.
            tmp.delete();
            return false;
        }

    }

    @Override
    public byte[] getPersonal(int size) {
        // No personal image is made for byte arrays; the result is null for any size.
        return null;
    }

    @Override
    public byte[][] getRandomPersonal(int count, int size) {
        return null;
    }

    @Override
    public byte[] getImageData(byte[] image) {
        // The bytes serve as their own image data, and the same array is returned.
        return image;
    }

    @Override
    public byte[] createImage(byte[] data, int size) {
        return data;
    }

}
