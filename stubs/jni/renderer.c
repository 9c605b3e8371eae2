/*
 * Stand-in for the device's native library libjni.so: the GL renderer behind
 * com.oblatia.wallpapers.base.WallpaperRenderer. It draws nothing; it keeps what each renderer
 * handle is given and writes it to the native log (<cacheDir>/native.log). A texture load checks
 * that the image is there (a file, or an entry of the zip in pack://<zip>?<entry>) and gives a
 * slot id, else 0. Handles are 1..N (never reused), 0 is none.
 */
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#include "jni_common.h"

typedef struct {
    int used;
    int next_slot, bound_slot;
    long frames;
    long last_frame_log_ms;
    float orientation[3], acceleration[3];
} renderer_t;

static pthread_mutex_t renderer_lock = PTHREAD_MUTEX_INITIALIZER;
static renderer_t *renderers;
static int renderer_count;

static renderer_t *get_renderer(jint h) {
    return (h > 0 && h <= renderer_count && renderers[h - 1].used) ? &renderers[h - 1] : NULL;
}

static long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

/* Whether the zip file has an entry of that name. */
static int zip_has_entry(const char *zip, const char *entry) {
    int n, found = 0;
    char **names = zip_names(zip, &n);
    for (int i = 0; i < n; i++) {
        found |= strcmp(names[i], entry) == 0;
        free(names[i]);
    }
    free(names);
    return found;
}

/* Whether the image at uri is there: a path, file://path, or pack://zip?entry. */
static int image_exists(const char *uri) {
    if (strncmp(uri, "pack://", 7) == 0) {
        char *zip = strdup(uri + 7);
        char *q = strchr(zip, '?');
        int r = q && q[1] && (*q = 0, zip_has_entry(zip, q + 1));
        free(zip);
        return r;
    }
    if (strncmp(uri, "file://", 7) == 0) uri += 7;
    if (strstr(uri, "://")) return 0;
    struct stat st;
    return stat(uri, &st) == 0 && S_ISREG(st.st_mode);
}

JNIEXPORT jint JNICALL Java_com_oblatia_wallpapers_base_WallpaperRenderer_nCreate(JNIEnv *env, jobject self,
        jboolean horizontal, jboolean wallpaperTest) {
    pthread_mutex_lock(&renderer_lock);
    /* handles are not reused, so the log of a released renderer stays its own */
    renderers = realloc(renderers, (renderer_count + 1) * sizeof(renderer_t));
    int h = ++renderer_count;
    memset(&renderers[h - 1], 0, sizeof(renderer_t));
    renderers[h - 1].used = 1;
    pthread_mutex_unlock(&renderer_lock);
    native_log("renderer %d create horizontal=%d test=%d", h, horizontal, wallpaperTest);
    return h;
}

JNIEXPORT void JNICALL Java_com_oblatia_wallpapers_base_WallpaperRenderer_nRelease(JNIEnv *env, jobject self, jint h) {
    pthread_mutex_lock(&renderer_lock);
    renderer_t *r = get_renderer(h);
    if (r) r->used = 0;
    pthread_mutex_unlock(&renderer_lock);
    if (r) native_log("renderer %d release", h);
}

JNIEXPORT void JNICALL Java_com_oblatia_wallpapers_base_WallpaperRenderer_nMarkThreadAsGl(JNIEnv *env, jobject self,
        jint h) {
    pthread_mutex_lock(&renderer_lock);
    renderer_t *r = get_renderer(h);
    pthread_mutex_unlock(&renderer_lock);
    if (r) native_log("renderer %d gl thread %lu", h, (unsigned long) pthread_self());
}

JNIEXPORT void JNICALL Java_com_oblatia_wallpapers_base_WallpaperRenderer_nSurfaceChanged(JNIEnv *env, jobject self,
        jint h, jint width, jint height) {
    pthread_mutex_lock(&renderer_lock);
    renderer_t *r = get_renderer(h);
    pthread_mutex_unlock(&renderer_lock);
    if (r) native_log("renderer %d size %dx%d", h, width, height);
}

/* Appends " name=value" for a String, boolean, int or float field of the config, if it has one. */
static void append_field(JNIEnv *env, jobject cfg, const char *name, const char *sig, char *line, size_t cap) {
    jclass cls = (*env)->GetObjectClass(env, cfg);
    jfieldID id = (*env)->GetFieldID(env, cls, name, sig);
    size_t len = strlen(line);
    if (id == NULL) {
        (*env)->ExceptionClear(env);
    } else if (sig[0] == 'L') {
        jstring s = (jstring) (*env)->GetObjectField(env, cfg, id);
        char *v = dup_jstring(env, s);
        snprintf(line + len, cap - len, " %s=%s", name, v ? v : "null");
        free(v);
    } else if (sig[0] == 'Z') {
        snprintf(line + len, cap - len, " %s=%d", name, (*env)->GetBooleanField(env, cfg, id));
    } else if (sig[0] == 'I') {
        snprintf(line + len, cap - len, " %s=%d", name, (*env)->GetIntField(env, cfg, id));
    } else {
        snprintf(line + len, cap - len, " %s=%.3f", name, (*env)->GetFloatField(env, cfg, id));
    }
    (*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT void JNICALL Java_com_oblatia_wallpapers_base_WallpaperRenderer_nConfigChanged(JNIEnv *env, jobject self,
        jint h, jobject cfg) {
    pthread_mutex_lock(&renderer_lock);
    renderer_t *r = get_renderer(h);
    pthread_mutex_unlock(&renderer_lock);
    if (!r) return;
    char line[2048] = "";
    if (cfg) {
        append_field(env, cfg, "texBg", "Ljava/lang/String;", line, sizeof line);
        append_field(env, cfg, "slideshow", "Z", line, sizeof line);
        append_field(env, cfg, "texSlideshow", "Ljava/lang/String;", line, sizeof line);
        append_field(env, cfg, "fov", "I", line, sizeof line);
        append_field(env, cfg, "sensors", "Z", line, sizeof line);
        append_field(env, cfg, "daytimeFactor", "F", line, sizeof line);
    }
    native_log("renderer %d config%s", h, line);
}

JNIEXPORT jint JNICALL Java_com_oblatia_wallpapers_base_WallpaperRenderer_nLoadTexture(JNIEnv *env, jobject self,
        jint h, jint kind, jstring uri) {
    char *u = dup_jstring(env, uri);
    int exists = u && image_exists(u);
    pthread_mutex_lock(&renderer_lock);
    renderer_t *r = get_renderer(h);
    int slot = r && exists ? ++r->next_slot : 0;
    pthread_mutex_unlock(&renderer_lock);
    if (r) native_log("renderer %d load kind=%d uri=%s slot=%d", h, kind, u ? u : "null", slot);
    free(u);
    return slot;
}

JNIEXPORT void JNICALL Java_com_oblatia_wallpapers_base_WallpaperRenderer_nSetTexture(JNIEnv *env, jobject self,
        jint h, jint slot) {
    pthread_mutex_lock(&renderer_lock);
    renderer_t *r = get_renderer(h);
    if (r) r->bound_slot = slot;
    pthread_mutex_unlock(&renderer_lock);
    if (r) native_log("renderer %d texture slot=%d", h, slot);
}

/* Counts frames; logs the first and then at most one line per 100 ms. True when a texture is bound. */
JNIEXPORT jboolean JNICALL Java_com_oblatia_wallpapers_base_WallpaperRenderer_nDrawFrame(JNIEnv *env, jobject self,
        jint h) {
    long frames = 0;
    int log = 0;
    jboolean drawn = JNI_FALSE;
    pthread_mutex_lock(&renderer_lock);
    renderer_t *r = get_renderer(h);
    if (r) {
        frames = ++r->frames;
        long now = now_ms();
        if (frames == 1 || now - r->last_frame_log_ms >= 100) {
            r->last_frame_log_ms = now;
            log = 1;
        }
        drawn = r->bound_slot != 0;
    }
    pthread_mutex_unlock(&renderer_lock);
    if (log) native_log("renderer %d frame %ld", h, frames);
    return drawn;
}

JNIEXPORT void JNICALL Java_com_oblatia_wallpapers_base_WallpaperRenderer_nOffsetsChanged(JNIEnv *env, jobject self,
        jint h, jfloat xOffset, jfloat yOffset, jfloat xStep, jfloat yStep, jint pageCount, jint pageIndex) {
    pthread_mutex_lock(&renderer_lock);
    renderer_t *r = get_renderer(h);
    pthread_mutex_unlock(&renderer_lock);
    if (r) native_log("renderer %d offsets x=%.3f y=%.3f xstep=%.3f ystep=%.3f pages=%d page=%d", h, xOffset, yOffset,
            xStep, yStep, pageCount, pageIndex);
}

JNIEXPORT void JNICALL Java_com_oblatia_wallpapers_base_WallpaperRenderer_nOrientationChanged(JNIEnv *env,
        jobject self, jint h, jfloat a0, jfloat a1, jfloat a2) {
    float sum[3] = {0, 0, 0};
    pthread_mutex_lock(&renderer_lock);
    renderer_t *r = get_renderer(h);
    if (r) {
        r->orientation[0] += a0; r->orientation[1] += a1; r->orientation[2] += a2;
        memcpy(sum, r->orientation, sizeof sum);
    }
    pthread_mutex_unlock(&renderer_lock);
    if (r) native_log("renderer %d orientation %.4f %.4f %.4f total %.4f %.4f %.4f", h, a0, a1, a2, sum[0], sum[1], sum[2]);
}

JNIEXPORT void JNICALL Java_com_oblatia_wallpapers_base_WallpaperRenderer_nAccelerationChanged(JNIEnv *env,
        jobject self, jint h, jfloat x, jfloat y, jfloat z) {
    float sum[3] = {0, 0, 0};
    pthread_mutex_lock(&renderer_lock);
    renderer_t *r = get_renderer(h);
    if (r) {
        r->acceleration[0] += x; r->acceleration[1] += y; r->acceleration[2] += z;
        memcpy(sum, r->acceleration, sizeof sum);
    }
    pthread_mutex_unlock(&renderer_lock);
    if (r) native_log("renderer %d acceleration %.4f %.4f %.4f total %.4f %.4f %.4f", h, x, y, z, sum[0], sum[1], sum[2]);
}
