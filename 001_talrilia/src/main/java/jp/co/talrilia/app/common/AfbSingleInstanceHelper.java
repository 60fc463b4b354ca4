/*
 * Keeps the application to one running process by holding an exclusive lock on a lock file.
 * tryLock opens or creates the file and stores a successful lock in the singleton. release, called
 * from the shutdown hook in AfbShutdownManager, frees that lock and closes its channel. Both
 * methods are synchronized on the same instance.
 */
package jp.co.talrilia.app.common;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;

/**
 * ロックファイルによってアプリケーションの二重起動を防ぎます.
 */
public final class AfbSingleInstanceHelper {

	private static final class SingletonHolder {
		private static final AfbSingleInstanceHelper instance = new AfbSingleInstanceHelper();
	}

	/** 取得したロック. */
	private FileLock fileLock;

	private AfbSingleInstanceHelper() {
	}

	/**
	 * シングルトンインスタンスを取得します.
	 *
	 * @return インスタンス
	 */
	public static AfbSingleInstanceHelper getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * ロックファイルの排他ロックを取得します. ファイルがない場合は作成します.
	 *
	 * @param lockFile ロックファイル
	 * @return ロック、他のプロセス(またはこのプロセス)がロック中の場合は null
	 * @throws IOException ロックファイルを開けない場合
	 */
	public synchronized FileLock tryLock(File lockFile) throws IOException {
		FileChannel channel = FileChannel.open(lockFile.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
		FileLock lock = null;
		try {
			// OverlappingFileLockException means this JVM already holds a lock on the file, and it
			// is treated the same as another process holding it.
			lock = channel.tryLock();
		} catch (OverlappingFileLockException ex) {
			// このJVMが既にロックしている
			lock = null;
		}
		if (lock == null) {
			// Closing the channel here keeps a failed attempt from holding the file open. Only a
			// held lock keeps its channel open.
			channel.close();
			return null;
		}
		fileLock = lock;
		return lock;
	}

	/**
	 * 取得したロックを解放します(AfbShutdownManager から呼ばれます).
	 *
	 * @throws IOException 解放に失敗した場合
	 */
	synchronized void release() throws IOException {
		if (fileLock == null) {
			return;
		}
		FileChannel channel = fileLock.channel();
		if (fileLock.isValid()) {
			fileLock.release();
		}
		channel.close();
		fileLock = null;
	}
}
