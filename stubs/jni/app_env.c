/*
 * Stand-in for the device's native library libjni.so: the application environment calls of
 * com.oblatia.wallpapers.base.App. They write what they are given to the native log,
 * <cacheDir>/native.log.
 */
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "jni_common.h"

static pthread_mutex_t log_lock = PTHREAD_MUTEX_INITIALIZER;
static char *log_path;

char *dup_jstring(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

void native_log(const char *fmt, ...) {
    pthread_mutex_lock(&log_lock);
    FILE *f = log_path ? fopen(log_path, "a") : NULL;
    if (f) {
        va_list ap;
        va_start(ap, fmt);
        fprintf(f, "%ld ", (long) time(NULL));
        vfprintf(f, fmt, ap);
        fputc('\n', f);
        va_end(ap);
        fclose(f);
    }
    pthread_mutex_unlock(&log_lock);
}

JNIEXPORT void JNICALL Java_com_oblatia_wallpapers_base_App_nInitAppEnv(JNIEnv *env, jclass cls,
        jint sdk, jstring libPath, jstring cacheDir, jstring filesDir, jstring appDataDir,
        jstring extCacheRel, jint dpi, jint screenSize, jint statusBarHeight) {
    char *lib = dup_jstring(env, libPath), *cache = dup_jstring(env, cacheDir);
    char *files = dup_jstring(env, filesDir), *data = dup_jstring(env, appDataDir);
    char *ext = dup_jstring(env, extCacheRel);
    pthread_mutex_lock(&log_lock);
    free(log_path);
    log_path = NULL;
    if (cache) {
        log_path = malloc(strlen(cache) + sizeof "/native.log");
        sprintf(log_path, "%s/native.log", cache);
    }
    pthread_mutex_unlock(&log_lock);
    native_log("env sdk=%d lib=%s cache=%s files=%s data=%s extcache=%s dpi=%d screen=%d statusbar=%d",
            sdk, lib, cache, files, data, ext, dpi, screenSize, statusBarHeight);
    free(lib); free(cache); free(files); free(data); free(ext);
}

JNIEXPORT void JNICALL Java_com_oblatia_wallpapers_base_App_nUpdateAppEnv(JNIEnv *env, jclass cls,
        jobjectArray paths) {
    int n = paths ? (*env)->GetArrayLength(env, paths) : 0;
    char **list = calloc(n ? n : 1, sizeof(char *));
    size_t len = 1;
    for (int i = 0; i < n; i++) {
        list[i] = dup_jstring(env, (jstring) (*env)->GetObjectArrayElement(env, paths, i));
        len += (list[i] ? strlen(list[i]) : 4) + 1;
    }
    char *joined = calloc(len, 1);
    for (int i = 0; i < n; i++) {
        if (i) strcat(joined, ";");
        strcat(joined, list[i] ? list[i] : "null");
    }
    for (int i = 0; i < n; i++) free(list[i]);
    free(list);
    native_log("storages %s", joined);
    free(joined);
}

JNIEXPORT void JNICALL Java_com_oblatia_wallpapers_base_App_nReleaseThread(JNIEnv *env, jclass cls) {
    native_log("release thread");
}
