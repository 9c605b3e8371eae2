/*
 * Wraps a native file sequence addressed by an int handle. The constructor expands each given
 * path, drops duplicates and allocates the handle. fillSequence hands every stored path, with the
 * base path, to the native side. The query methods then read or advance the current entry. After
 * release the handle is zero.
 */
package com.oblatia.wallpapers.base;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import com.pelmetix.lib.utils.PathUtils;

import unnamed.Log2;

public final class FileSequence {

	/**
	 * Expanded paths. The HashSet drops entries that expand to the same string, and its iteration
	 * order is unspecified, so paths reach the native side in no fixed order.
	 */
	private final Set entries = new HashSet();
	/**
	 * Native handle from nFileSeqInit; release and finalize set it to zero.
	 */
	private int handle;
	private final String basePath;

	public FileSequence(Set paths, String basePath) {

		Iterator iter = paths.iterator();
		while (iter.hasNext()) {
			String path = (String) iter.next();
			String expPath = PathUtils.expandPath(path);
			entries.add(expPath);
		}
		
		this.basePath = basePath;
		handle = NativeUtils.nFileSeqInit();
	}

	public final void fillSequence() {
		// The native sequence is cleared before the stored paths are passed in again.
		NativeUtils.nFileSeqClear(handle);
		Iterator iter = entries.iterator();
		while (iter.hasNext()) {
			String path = (String) iter.next();
			NativeUtils.nFileSeqFill(handle, path, basePath);
		}
		Log2.info("[FilesSeq] filled with %d", size());
	}

	public final void clearSequence() {
		NativeUtils.nFileSeqClear(handle);
	}

	public final String getCurrent() {		
		return NativeUtils.nFileSeqCurrent(handle);
	}

	public final boolean hasCurrent() {
		return NativeUtils.nFileSeqHasCurrent(handle);
	}

	public final boolean next() {
		return NativeUtils.nFileSeqNext(handle);
	}

	public final boolean isEmpty() {
		return NativeUtils.nFileSeqIsEmpty(handle);
	}

	public final int size() {
		// Returns 0 without a native call once release has zeroed the handle.
		return handle == 0 ? 0 : NativeUtils.nFileSeqSize(handle);
	}

	/**
	 * Frees the native sequence now instead of at finalization.
	 */
	public final void release() {
		if (handle != 0) {
			NativeUtils.nFileSeqRelease(handle);
			handle = 0;
		}
	}

	/**
	 * Native memory is released at finalization unless release() ran first. Zeroing the handle keeps a repeated call
	 * from releasing it twice.
	 */
	protected final void finalize() throws Throwable {
		if (handle != 0) {
			NativeUtils.nFileSeqRelease(handle);
			handle = 0;
		}
		super.finalize();
	}

}
