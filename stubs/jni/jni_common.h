/*
 * Stand-in for the device's native library libjni.so (the sphere engine), built by gcc during the
 * build. Shared helpers: the native log file that NativeLogCollector reads.
 */
#ifndef JNI_COMMON_H
#define JNI_COMMON_H

#include <jni.h>

/* Appends one formatted line to <cacheDir>/native.log (after nInitAppEnv has run). */
void native_log(const char *fmt, ...);

/* A malloc'ed UTF-8 copy of a Java string; NULL for null. */
char *dup_jstring(JNIEnv *env, jstring s);

/* The malloc'ed entry names of a zip file, read from its central directory; *count gets their
 * number (0 for a file that is not a zip). */
char **zip_names(const char *zip, int *count);

#endif
