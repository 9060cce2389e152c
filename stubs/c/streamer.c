/*
 * Stand-in for the native streaming library "streamer" (the streaming engine behind IOManager),
 * which can't be had here. It keeps what is set and answers from it; the game server's status
 * codes come from the file named by STREAMER_STATUS_FILE, one code a line, emptied once read.
 * Each call it takes is logged (tag streamer).
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_cylabex_streaming_IOManager_##name

static struct {
    char *language, *email, *rtspServer, *serverId, *sessionId, *userId, *codec, *environment;
    char *gpuName, *cpuName, *clientIP, *fingerprint;
    int width, height, mouseMode, microphone, maxFramerate;
} engine;

static const struct { const char *name; double lat, lon; const char *version; } regions[] = {
    {"eu-central", 50.11, 8.68, "3.2.0"},
    {"us-east", 39.04, -77.49, "3.1.4"},
    {"us-west", 45.60, -121.18, "3.1.2"},
    {"ap-southeast", 1.35, 103.82, "2.9.1"},
};

static pthread_mutex_t status_lock = PTHREAD_MUTEX_INITIALIZER;

static void say(JNIEnv *env, const char *format, ...) {
    char text[512];
    va_list args;
    va_start(args, format);
    vsnprintf(text, sizeof text, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "streamer"),
                                (*env)->NewStringUTF(env, text));
}

static void keep(JNIEnv *env, char **field, jstring value, const char *name) {
    free(*field);
    *field = NULL;
    if (value) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        *field = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    say(env, "%s = %s", name, *field ? *field : "null");
}

#define SETTER(Name, field) \
    JNI(void, set##Name##Native)(JNIEnv *env, jclass c, jstring v) { keep(env, &engine.field, v, #field); }
#define GETTER(Name, field) \
    JNI(jstring, get##Name##Native)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, engine.field ? engine.field : ""); }

SETTER(Language, language) GETTER(Language, language)
SETTER(Email, email) GETTER(Email, email)
SETTER(RTSPServer, rtspServer) GETTER(RTSPServer, rtspServer)
SETTER(Codec, codec) GETTER(Codec, codec)
SETTER(Environment, environment) GETTER(Environment, environment)
SETTER(ServerId, serverId)
SETTER(SessionId, sessionId)
SETTER(UserId, userId)
SETTER(GPUName, gpuName)
SETTER(CPUName, cpuName)
SETTER(ClientIP, clientIP)
SETTER(Fingerprint, fingerprint)

JNI(jlong, createCppObject)(JNIEnv *env, jclass c) {
    return (jlong) (intptr_t) &engine;
}

JNI(void, setScreenResolutionNative)(JNIEnv *env, jclass c, jint width, jint height) {
    engine.width = width;
    engine.height = height;
    say(env, "resolution = %dx%d", width, height);
}

JNI(void, setMaxFramerateNative)(JNIEnv *env, jclass c, jint fps) {
    engine.maxFramerate = fps;
    say(env, "maxFramerate = %d", fps);
}

JNI(void, setMouseMode)(JNIEnv *env, jclass c, jint mode) {
    engine.mouseMode = mode;
    say(env, "mouseMode = %d", mode);
}

JNI(void, setMicrophoneStatusNative)(JNIEnv *env, jclass c, jint working) {
    engine.microphone = working;
    say(env, "microphone = %d", working);
}

/* 0 while no resolution is set; 1 when the shorter side is under 1080 pixels; 2 otherwise. */
JNI(jint, getDeviceTypeNative)(JNIEnv *env, jclass c) {
    int shorter = engine.width < engine.height ? engine.width : engine.height;
    if (shorter <= 0) return 0;
    return shorter < 1080 ? 1 : 2;
}

/* The region nearest to "lat,long" (great-circle distance), or -1 for input it can't read. */
static int nearest(JNIEnv *env, jstring latlong) {
    double lat, lon, best = INFINITY;
    int found = -1;
    const char *chars = (*env)->GetStringUTFChars(env, latlong, NULL);
    int read = sscanf(chars, "%lf , %lf", &lat, &lon);
    (*env)->ReleaseStringUTFChars(env, latlong, chars);
    if (read != 2) return -1;
    for (int i = 0; i < (int) (sizeof regions / sizeof regions[0]); i++) {
        double p1 = lat * M_PI / 180, p2 = regions[i].lat * M_PI / 180;
        double dl = (lon - regions[i].lon) * M_PI / 180;
        double d = acos(fmin(1, sin(p1) * sin(p2) + cos(p1) * cos(p2) * cos(dl)));
        if (d < best) {
            best = d;
            found = i;
        }
    }
    return found;
}

JNI(jstring, getRegionNative)(JNIEnv *env, jclass c, jstring latlong) {
    int i = nearest(env, latlong);
    return (*env)->NewStringUTF(env, i < 0 ? "" : regions[i].name);
}

JNI(jstring, getMaxServerVersionNative)(JNIEnv *env, jclass c, jstring latlong) {
    int i = nearest(env, latlong);
    return (*env)->NewStringUTF(env, i < 0 ? "" : regions[i].version);
}

/* {"message":[{"streamingStatusNotifications":N},...]} with the codes sent since the last call. */
JNI(jstring, getMessageNative)(JNIEnv *env, jclass c) {
    char message[4096] = "{\"message\":[";
    const char *path = getenv("STREAMER_STATUS_FILE");
    pthread_mutex_lock(&status_lock);
    FILE *file = path ? fopen(path, "r+") : NULL;
    if (file) {
        int code, first = 1;
        while (fscanf(file, "%d", &code) == 1 && strlen(message) < sizeof message - 64) {
            sprintf(message + strlen(message), "%s{\"streamingStatusNotifications\":%d}",
                    first ? "" : ",", code);
            first = 0;
        }
        fclose(fopen(path, "w"));
        fclose(file);
    }
    pthread_mutex_unlock(&status_lock);
    strcat(message, "]}");
    return (*env)->NewStringUTF(env, message);
}
