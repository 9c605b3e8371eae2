/*
 * Stand-in for the device's native library libjni.so: the file-sequence and directory calls of
 * com.oblatia.wallpapers.base.NativeUtils, doing the real work. A sequence is a list of image file
 * paths (a pack's pictures as pack://<pack file>?<entry>) with a cursor; handles are 1..N, 0 is none.
 */
#include <dirent.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>

#include "jni_common.h"

typedef struct {
    int used;
    char **paths;
    int size, cap, cursor;
} seq_t;

static pthread_mutex_t seq_lock = PTHREAD_MUTEX_INITIALIZER;
static seq_t *seqs;
static int seq_count;

static seq_t *get_seq(jint h) {
    return (h > 0 && h <= seq_count && seqs[h - 1].used) ? &seqs[h - 1] : NULL;
}

static void clear_seq(seq_t *s) {
    for (int i = 0; i < s->size; i++) free(s->paths[i]);
    s->size = 0;
    s->cursor = 0;
}

/* match is a ';'-separated list of case-insensitive suffixes, e.g. ".jpg;.png;.jpeg". */
static int matches(const char *name, const char *match) {
    if (match == NULL || *match == 0) return 1;
    size_t nlen = strlen(name);
    const char *p = match;
    while (*p) {
        const char *end = strchr(p, ';');
        size_t len = end ? (size_t) (end - p) : strlen(p);
        if (len > 0 && len <= nlen && strncasecmp(name + nlen - len, p, len) == 0) return 1;
        if (!end) break;
        p = end + 1;
    }
    return 0;
}

static int is_file(const char *path) {
    struct stat st;
    return stat(path, &st) == 0 && S_ISREG(st.st_mode);
}

static void add_path(seq_t *s, const char *path) {
    if (s->size == s->cap) {
        s->cap = s->cap ? s->cap * 2 : 16;
        s->paths = realloc(s->paths, s->cap * sizeof(char *));
    }
    s->paths[s->size++] = strdup(path);
}

static int cmp_str(const void *a, const void *b) {
    return strcmp(*(char *const *) a, *(char *const *) b);
}

/* The matching pictures of a pack file, each as pack://<pack file>?<entry>; *count gets their number. */
static char **list_pack(const char *pack, const char *match, int *count) {
    int n = 0, total;
    char **names = zip_names(pack, &total);
    for (int i = 0; i < total; i++) {
        char *name = names[i];
        size_t len = strlen(name);
        if (len && name[len - 1] != '/' && matches(name, match)) {
            names[n] = malloc(strlen(pack) + len + 9);
            sprintf(names[n++], "pack://%s?%s", pack, name);
        }
        free(name);
    }
    *count = n;
    return names;
}

/* Sorted names of the matching regular files directly in dir; *count gets their number. */
static char **list_dir(const char *dir, const char *match, int *count) {
    char **names = NULL;
    int n = 0, cap = 0;
    DIR *d = opendir(dir);
    if (d) {
        struct dirent *e;
        while ((e = readdir(d)) != NULL) {
            if (e->d_name[0] == '.' || !matches(e->d_name, match)) continue;
            char *full = malloc(strlen(dir) + strlen(e->d_name) + 2);
            sprintf(full, "%s/%s", dir, e->d_name);
            if (is_file(full)) {
                if (n == cap) {
                    cap = cap ? cap * 2 : 16;
                    names = realloc(names, cap * sizeof(char *));
                }
                names[n++] = full;
            } else {
                free(full);
            }
        }
        closedir(d);
    }
    if (n) qsort(names, n, sizeof(char *), cmp_str);
    *count = n;
    return names;
}

JNIEXPORT jint JNICALL Java_com_oblatia_wallpapers_base_NativeUtils_nFileSeqInit(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&seq_lock);
    int h = 0;
    for (int i = 0; i < seq_count; i++) {
        if (!seqs[i].used) { h = i + 1; break; }
    }
    if (!h) {
        seqs = realloc(seqs, (seq_count + 1) * sizeof(seq_t));
        h = ++seq_count;
    }
    memset(&seqs[h - 1], 0, sizeof(seq_t));
    seqs[h - 1].used = 1;
    pthread_mutex_unlock(&seq_lock);
    return h;
}

JNIEXPORT void JNICALL Java_com_oblatia_wallpapers_base_NativeUtils_nFileSeqFill(JNIEnv *env, jclass cls,
        jint h, jstring absPath, jstring match) {
    char *path = dup_jstring(env, absPath), *m = dup_jstring(env, match);
    int n = 0;
    char **names = NULL;
    if (path) {
        size_t len = strlen(path);
        while (len > 1 && path[len - 1] == '/') path[--len] = 0;
        if (strncmp(path, "pack://", 7) == 0) {
            names = list_pack(path + 7, m, &n);
        } else if (is_file(path)) {
            if (matches(path, m)) {
                names = malloc(sizeof(char *));
                names[n++] = strdup(path);
            }
        } else {
            names = list_dir(path, m, &n);
        }
    }
    pthread_mutex_lock(&seq_lock);
    seq_t *s = get_seq(h);
    for (int i = 0; i < n; i++) {
        if (s) add_path(s, names[i]);
        free(names[i]);
    }
    if (s) s->cursor = 0;
    pthread_mutex_unlock(&seq_lock);
    free(names);
    free(path);
    free(m);
}

JNIEXPORT void JNICALL Java_com_oblatia_wallpapers_base_NativeUtils_nFileSeqClear(JNIEnv *env, jclass cls, jint h) {
    pthread_mutex_lock(&seq_lock);
    seq_t *s = get_seq(h);
    if (s) clear_seq(s);
    pthread_mutex_unlock(&seq_lock);
}

JNIEXPORT void JNICALL Java_com_oblatia_wallpapers_base_NativeUtils_nFileSeqRelease(JNIEnv *env, jclass cls, jint h) {
    pthread_mutex_lock(&seq_lock);
    seq_t *s = get_seq(h);
    if (s) {
        clear_seq(s);
        free(s->paths);
        memset(s, 0, sizeof(seq_t));
    }
    pthread_mutex_unlock(&seq_lock);
}

JNIEXPORT jboolean JNICALL Java_com_oblatia_wallpapers_base_NativeUtils_nFileSeqHasCurrent(JNIEnv *env, jclass cls, jint h) {
    pthread_mutex_lock(&seq_lock);
    seq_t *s = get_seq(h);
    jboolean r = s && s->cursor < s->size;
    pthread_mutex_unlock(&seq_lock);
    return r;
}

JNIEXPORT jboolean JNICALL Java_com_oblatia_wallpapers_base_NativeUtils_nFileSeqIsEmpty(JNIEnv *env, jclass cls, jint h) {
    pthread_mutex_lock(&seq_lock);
    seq_t *s = get_seq(h);
    jboolean r = !s || s->size == 0;
    pthread_mutex_unlock(&seq_lock);
    return r;
}

JNIEXPORT jboolean JNICALL Java_com_oblatia_wallpapers_base_NativeUtils_nFileSeqNext(JNIEnv *env, jclass cls, jint h) {
    pthread_mutex_lock(&seq_lock);
    seq_t *s = get_seq(h);
    jboolean r = s && s->cursor < s->size && ++s->cursor < s->size;
    pthread_mutex_unlock(&seq_lock);
    return r;
}

JNIEXPORT jint JNICALL Java_com_oblatia_wallpapers_base_NativeUtils_nFileSeqSize(JNIEnv *env, jclass cls, jint h) {
    pthread_mutex_lock(&seq_lock);
    seq_t *s = get_seq(h);
    jint r = s ? s->size : 0;
    pthread_mutex_unlock(&seq_lock);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_oblatia_wallpapers_base_NativeUtils_nFileSeqCurrent(JNIEnv *env, jclass cls, jint h) {
    char *current = NULL;
    pthread_mutex_lock(&seq_lock);
    seq_t *s = get_seq(h);
    if (s && s->cursor < s->size) current = strdup(s->paths[s->cursor]);
    pthread_mutex_unlock(&seq_lock);
    jstring r = current ? (*env)->NewStringUTF(env, current) : NULL;
    free(current);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_oblatia_wallpapers_base_NativeUtils_nGetDirAnyFile(JNIEnv *env, jclass cls,
        jstring absPath, jstring match) {
    char *dir = dup_jstring(env, absPath), *m = dup_jstring(env, match);
    int n = 0;
    char **names = dir ? list_dir(dir, m, &n) : NULL;
    jstring r = n ? (*env)->NewStringUTF(env, names[0]) : NULL;
    for (int i = 0; i < n; i++) free(names[i]);
    free(names);
    free(dir);
    free(m);
    return r;
}
