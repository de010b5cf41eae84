/*
 * Prevents the application from running twice by holding an exclusive OS file lock on a lock file,
 * which by default is the data path plus "DRALENIA.lock". tryLock creates the file and opens a
 * read-write channel, and it keeps both the channel and the lock in fields. unlock later closes
 * the channel, releases the lock and deletes the file. Callers read tryLock's result as 0 for
 * locked, -1 for not obtained and -2 for an unexpected error.
 */
package com.dralenia.Gui;

import com.dralenia.common.log.Log;
import com.dralenia.env.PEIG_buildParams;
import com.dralenia.tools.CommonSystem;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * Class which will create and aquire lock for running peig
 */
public class PeigApplicationLock {
    
    private final String TAG = Log.getLogTag(PeigApplicationLock.class);
	
    private static final String ERR_LOCK_FAILED = "Trying lock failed. ";
    
    private String lockFileName;
	private FileLock lock = null;
	private FileChannel channel;
	public PeigApplicationLock(PEIG_buildParams buildParams){
		// The file name is appended to the data path with no separator added.
		lockFileName = buildParams.getDataPath() + "DRALENIA.lock";
	}
	
	/*
	 * Set location for lock file
	 */
	public void setLockFile(String f){
		// Only later tryLock or unlock calls see the new name, since both build the file from this
		// field.
		lockFileName = f;
	}
	/**
	 * Try to lock file for running application
	 */
	public synchronized int tryLock() {
		Log.d(TAG, "lockfileName " + lockFileName );
		try {
			File file = new File(lockFileName);
			
			// On Windows an existing lock file is deleted first. If it cannot be deleted or is
			// still present afterwards, the lock counts as held and -1 is returned.
			if (file.exists() && CommonSystem.isWindows()){
				try{
					boolean deleted = file.delete();
					if (deleted == false){
						return -1;
					}
				}catch(Exception e){
					Log.d(TAG,ERR_LOCK_FAILED + e.getMessage(), e);
					return -1;
				}

				if (file.exists()){
					return -1;
				}
			}
			
			if (file.exists() == false) {
				boolean created = file.createNewFile();
				if (created == false) {
					return -1;
				}
			}
				
			
			// the channel stays open while the lock is held; it is closed in unlock()
			FileChannel filechannel = null;
			try {
				filechannel = new RandomAccessFile(file, "rw").getChannel();
				lock = filechannel.tryLock();
				// A null lock means another holder has the file, so the channel is closed to keep
				// no handle open.
				if (lock == null) {
					filechannel.close();
					return -1;
				}
				channel = filechannel;
			}catch(Exception c){
				Log.d(TAG, "Get channel failed. "+ c.getMessage(), c);
				if (filechannel != null) {
					try {
						filechannel.close();
					} catch (IOException e) {
					}
				}
				return -1;
			}
			
			// Marks the file for removal when the JVM exits, so it disappears even if unlock is
			// never called.
			file.deleteOnExit();
			return 0;
		} catch (Exception e) {
			Log.d(TAG,ERR_LOCK_FAILED + e.getMessage(), e);
			// Unable to lock file
			return -2;
		}
	}
	



	/**
	 * 
	 * @return boolean confirmation, if the current working directory exists or not
	 * @throws Exception 
	 * 
	 */
	public synchronized boolean rootDirExists() throws Exception {
		File f = new File(".");
		return f.exists();
	}
	
	public boolean unlock() {
		boolean result = false;
		try {
			// Closing the channel also releases its lock, so the isValid check below then skips
			// the explicit release.
			if (channel.isOpen()){
				channel.close();
			}
			channel = null;
			
			
			if (lock != null && lock.isValid()) {
				lock.release();
			}
			lock = null;
			File file = new File(lockFileName);
			// The returned value reflects only whether the lock file was deleted.
			result = file.delete();
			
			
		} catch (Exception e) {
			Log.v(TAG, "", e);
		} finally {
			// If an exception stopped the steps above, any lock or channel still held in the
			// fields is closed here and cleared.
			if (lock != null) {
				try {
					lock.close();
				} catch (IOException e) {
				} finally {
					lock = null;
				}
			}
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e) {
				} finally {
					channel = null;
				}
			}
		}
		
		return result;
	}
	
	

}
