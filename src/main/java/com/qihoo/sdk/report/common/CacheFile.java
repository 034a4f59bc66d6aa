/*
 * Callers must go open, then release, then close. release drops the lock but keeps the file open.
 * Both release and close null their field afterwards, so calling either twice does nothing.
 */
package com.qihoo.sdk.report.common;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * A lock file: open waits until no other process holds it, so two processes of the app do not
 * send at the same time; release and close give it back.
 */
public class CacheFile {

	private final String path;
	private RandomAccessFile file;
	private FileLock lock;

	public CacheFile(String path) {
		this.path = path;
	}

	public void open() throws IOException {
		// "rw" creates the file if it is missing.
		file = new RandomAccessFile(path, "rw");
		// FileLock.lock blocks until the lock is granted. It excludes other processes; a second
		// lock attempt from the same process throws OverlappingFileLockException instead of
		// waiting.
		lock = file.getChannel().lock();
	}

	public void release() {
		try {
			if (lock != null) {
				lock.release();
			}
		} catch (IOException e) {
			Logger.error("CacheFile", path, e);
		}
		lock = null;
	}

	public void close() {
		try {
			if (file != null) {
				file.close();
			}
		} catch (IOException e) {
			Logger.error("CacheFile", path, e);
		}
		file = null;
	}
}
