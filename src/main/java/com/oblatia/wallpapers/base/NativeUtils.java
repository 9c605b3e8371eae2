/*
 * Static bridge to native file enumeration: nFileSeqInit returns a task id that the other nFileSeq
 * calls take to fill, step through and release a file sequence, and getAnyFileInDir returns one
 * matching file in a directory.
 */
package com.oblatia.wallpapers.base;

public class NativeUtils {
   
   static native int nFileSeqInit();
   static native boolean nFileSeqHasCurrent(int taskId);
   static native void nFileSeqClear(int taskId);
   static native boolean nFileSeqIsEmpty(int taskId);
   static native void nFileSeqFill(int taskId, String absPath, String match);
   static native int nFileSeqSize(int taskId);
   static native void nFileSeqRelease(int taskId);
   static native boolean nFileSeqNext(int taskId);
   static native String nFileSeqCurrent(int taskId);
   
   private native static String nGetDirAnyFile(String absPath, String match);
   
   public static String getAnyFileInDir(String dir, String matchPattern) {
	   return nGetDirAnyFile(dir, matchPattern);
   }
   
}
