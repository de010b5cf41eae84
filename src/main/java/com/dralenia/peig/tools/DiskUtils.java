package com.dralenia.peig.tools;

import com.dralenia.Gui.PeigApplicationUSB;
import com.dralenia.common.log.Log;
import com.dralenia.tools.CommonSystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.filechooser.FileSystemView;

/**
 * Contains tools for identifying the current drive.
 * The token id contains the identifier of the USB disk or of the local disk.
 *
 */
@SuppressWarnings("all")
public class DiskUtils {

    private static final String TAG = DiskUtils.class.getSimpleName();
    private static final String FINALID = "FSSERIAL://";
    private static final String TOKENID = "TOKEN ID: ";

    /**
     * Finds out the Id of the given disk and returns the id string in bytes.
     * @param path disk location
     * @return Id of the disk in given location
     */
    public synchronized static byte[] getTokenIdentification(final String path){
        Log.v(TAG, "Get token identification in path " + path);
        if (CommonSystem.isWindows()) {
            File f = new File(path);
            FileStore cDriveFS;
            try {
                cDriveFS = Files.getFileStore(Paths.get(f.getAbsolutePath()));
                Integer vol = (Integer) cDriveFS.getAttribute("volume:vsn");
                String token = FINALID + vol;
                Log.d(TAG, TOKENID + token);
                return token.getBytes();
            } catch (IOException e) {
                Log.v(TAG, e);
                return null;
            }
        }else if(CommonSystem.isMac()) {

            String token = FINALID + PeigApplicationUSB.getVolumeUUID(path);
            Log.d(TAG, TOKENID + token);
            return token.getBytes();
        }else if(CommonSystem.isUnix()){
            // On Unix every path yields the same bytes, just the prefix.
            String token = FINALID;
            Log.d(TAG, TOKENID + token);
            return token.getBytes();
        }
        return null;
    }

    /**
     * Returns the name of the disk in given path.
     *
     * @param path of the disk
     * @return name of the disk
     */
    public static String getDiscName(final String path){
        FileSystemView fsv = FileSystemView.getFileSystemView();
        File dir = new File(path);
        // Keeps the first two characters of the absolute path, for example "D:\data" becomes
        // "D:/". The absolute path must therefore be at least two characters long.
        dir = new File(dir.getAbsolutePath().substring(0, 2) + "/");
        String name = fsv.getSystemDisplayName(dir);
        // above code generates disk name e.g. "MYUSBDISK (D:)".
        // we require only MYUSBDISK name
        int i = name.lastIndexOf(" (");
        // lastIndexOf keeps inner parentheses, so "A (B) (D:)" gives "A (B)". With i > 0, a name
        // that starts with " (" is returned whole.
        if (i > 0) {
           return name.substring(0, i);
        } else {
           return name;
        }
    }

    /**
     * Reads content of the given stream into a String. Two lines are written without any separator.
     * @param inputStream source stream
     * @return the data from the stream in a string
     */
    public static String readTextStream(final InputStream inputStream) {
        // The caller owns the stream; it is not closed here. A read error ends the loop silently
        // and returns what was read so far, and an empty stream gives "".
        BufferedReader bufReader = new BufferedReader(
                new InputStreamReader(
                        inputStream,
                        StandardCharsets.UTF_8
                )
        );

        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while((line = bufReader.readLine()) != null) {
                sb.append(line);
            }
        }catch(IOException ex) {
            //Nothing has to happen here
        }
        return sb.toString();
    }

    /**
     * Reads content of the given stream into a String. Two lines are written with the EOL system separator.
     * @param inputStream source stream
     * @return the data from the stream in a string
     */
    public static String readTextStreamWithEol(final InputStream inputStream) {
        BufferedReader bufReader = new BufferedReader(
                new InputStreamReader(
                        inputStream,
                        StandardCharsets.UTF_8
                )
        );

        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while((line = bufReader.readLine()) != null) {
                sb.append(line);
                // A separator follows every line, including the last, so "a\r\nb" becomes "a",
                // separator, "b", separator.
                sb.append(System.getProperty("line.separator"));
            }
        }catch(IOException ex) {
            //Nothing has to happen here
        }
        return sb.toString();
    }
}
