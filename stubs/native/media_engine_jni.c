/*
 * Stand-in for the media engine's native libraries (libMediaEngineJni, with libdvclient and libc++_shared beside
 * it), which can't be had. Like the real one, it is a JNI library: System.loadLibrary("MediaEngineJni") links the
 * natives of com.calvofen.android.media.MediaEngine, MediaStream and client.DvcClientDump to it. It holds no media
 * engine: each native hands its call, with the same arguments (the engine first for instance methods), to the static
 * method of the same name of the Java class standin.mediaengine.NativeMediaEngine (stubs/), which answers offers and
 * calls the engine's upcalls back. A Java exception thrown there reaches the caller as the native's exception.
 * Built by build/native.sh with the machine's gcc into target/native.
 */
#include <jni.h>

#define STANDIN "standin/mediaengine/NativeMediaEngine"

/* Looked up at each call, through the loader of the calling class (each Robolectric sandbox has its own). */
static jmethodID standin_method(JNIEnv *env, jclass *standin, const char *name, const char *signature) {
    *standin = (*env)->FindClass(env, STANDIN);
    if (!*standin) return NULL;
    return (*env)->GetStaticMethodID(env, *standin, name, signature);
}

JNIEXPORT jstring JNICALL Java_com_calvofen_android_media_MediaEngine_getSDPVersion(JNIEnv *env, jclass klass) {
    jclass standin; jmethodID method = standin_method(env, &standin, "getSDPVersion", "()Ljava/lang/String;");
    if (!method) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, standin, method);
}

JNIEXPORT void JNICALL Java_com_calvofen_android_media_MediaEngine_FetchTalkingLevels(JNIEnv *env, jobject self, jobject a0) {
    jclass standin; jmethodID method = standin_method(env, &standin, "FetchTalkingLevels", "(Lcom/calvofen/android/media/MediaEngine;Ljava/util/HashMap;)V");
    if (method) (*env)->CallStaticVoidMethod(env, standin, method, self, a0);
}

JNIEXPORT jdouble JNICALL Java_com_calvofen_android_media_MediaEngine_FetchTalkingLevel(JNIEnv *env, jobject self) {
    jclass standin; jmethodID method = standin_method(env, &standin, "FetchTalkingLevel", "(Lcom/calvofen/android/media/MediaEngine;)D");
    if (!method) return 0;
    return (*env)->CallStaticDoubleMethod(env, standin, method, self);
}

JNIEXPORT jstring JNICALL Java_com_calvofen_android_media_MediaEngine_SetPeerDescription(JNIEnv *env, jobject self, jstring a0, jlong a1, jstring a2, jstring a3) {
    jclass standin; jmethodID method = standin_method(env, &standin, "SetPeerDescription", "(Lcom/calvofen/android/media/MediaEngine;Ljava/lang/String;JLjava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (!method) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, standin, method, self, a0, a1, a2, a3);
}

JNIEXPORT jboolean JNICALL Java_com_calvofen_android_media_MediaEngine_SetPeerCandidate(JNIEnv *env, jobject self, jstring a0, jstring a1, jint a2, jstring a3) {
    jclass standin; jmethodID method = standin_method(env, &standin, "SetPeerCandidate", "(Lcom/calvofen/android/media/MediaEngine;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;)Z");
    if (!method) return 0;
    return (*env)->CallStaticBooleanMethod(env, standin, method, self, a0, a1, a2, a3);
}

JNIEXPORT void JNICALL Java_com_calvofen_android_media_MediaEngine_CreatePeerConnection(JNIEnv *env, jobject self, jstring a0, jboolean a1) {
    jclass standin; jmethodID method = standin_method(env, &standin, "CreatePeerConnection", "(Lcom/calvofen/android/media/MediaEngine;Ljava/lang/String;Z)V");
    if (method) (*env)->CallStaticVoidMethod(env, standin, method, self, a0, a1);
}

JNIEXPORT void JNICALL Java_com_calvofen_android_media_MediaEngine_CreateAnswer(JNIEnv *env, jobject self, jstring a0, jboolean a1) {
    jclass standin; jmethodID method = standin_method(env, &standin, "CreateAnswer", "(Lcom/calvofen/android/media/MediaEngine;Ljava/lang/String;Z)V");
    if (method) (*env)->CallStaticVoidMethod(env, standin, method, self, a0, a1);
}

JNIEXPORT jboolean JNICALL Java_com_calvofen_android_media_MediaEngine_Init(JNIEnv *env, jobject self, jobject a0, jstring a1, jobject a2, jobject a3, jobject a4, jobject a5, jobject a6, jlong a7, jboolean a8, jboolean a9) {
    jclass standin; jmethodID method = standin_method(env, &standin, "Init", "(Lcom/calvofen/android/media/MediaEngine;Landroid/content/Context;Ljava/lang/String;Lorg/webrtc/EglBaseInteracts$Context;Lorg/webrtc/VideoCapturer;Lorg/webrtc/VideoEncoderFactory;Lorg/webrtc/VideoDecoderFactory;Lcom/calvofen/android/media/crypto/AbstractNativeMediaCryptoCallback;JZZ)Z");
    if (!method) return 0;
    return (*env)->CallStaticBooleanMethod(env, standin, method, self, a0, a1, a2, a3, a4, a5, a6, a7, a8, a9);
}

JNIEXPORT void JNICALL Java_com_calvofen_android_media_MediaEngine_SetMute(JNIEnv *env, jobject self, jboolean a0) {
    jclass standin; jmethodID method = standin_method(env, &standin, "SetMute", "(Lcom/calvofen/android/media/MediaEngine;Z)V");
    if (method) (*env)->CallStaticVoidMethod(env, standin, method, self, a0);
}

JNIEXPORT jboolean JNICALL Java_com_calvofen_android_media_MediaEngine_HasAudio(JNIEnv *env, jobject self) {
    jclass standin; jmethodID method = standin_method(env, &standin, "HasAudio", "(Lcom/calvofen/android/media/MediaEngine;)Z");
    if (!method) return 0;
    return (*env)->CallStaticBooleanMethod(env, standin, method, self);
}

JNIEXPORT jboolean JNICALL Java_com_calvofen_android_media_MediaEngine_CheckMasterStream(JNIEnv *env, jobject self) {
    jclass standin; jmethodID method = standin_method(env, &standin, "CheckMasterStream", "(Lcom/calvofen/android/media/MediaEngine;)Z");
    if (!method) return 0;
    return (*env)->CallStaticBooleanMethod(env, standin, method, self);
}

JNIEXPORT jboolean JNICALL Java_com_calvofen_android_media_MediaEngine_SetMuteOutput(JNIEnv *env, jobject self, jboolean a0) {
    jclass standin; jmethodID method = standin_method(env, &standin, "SetMuteOutput", "(Lcom/calvofen/android/media/MediaEngine;Z)Z");
    if (!method) return 0;
    return (*env)->CallStaticBooleanMethod(env, standin, method, self, a0);
}

JNIEXPORT void JNICALL Java_com_calvofen_android_media_MediaEngine_SetTransparentMode(JNIEnv *env, jobject self, jboolean a0) {
    jclass standin; jmethodID method = standin_method(env, &standin, "SetTransparentMode", "(Lcom/calvofen/android/media/MediaEngine;Z)V");
    if (method) (*env)->CallStaticVoidMethod(env, standin, method, self, a0);
}

JNIEXPORT void JNICALL Java_com_calvofen_android_media_MediaEngine_StartAudio(JNIEnv *env, jobject self) {
    jclass standin; jmethodID method = standin_method(env, &standin, "StartAudio", "(Lcom/calvofen/android/media/MediaEngine;)V");
    if (method) (*env)->CallStaticVoidMethod(env, standin, method, self);
}

JNIEXPORT void JNICALL Java_com_calvofen_android_media_MediaEngine_StopAudio(JNIEnv *env, jobject self) {
    jclass standin; jmethodID method = standin_method(env, &standin, "StopAudio", "(Lcom/calvofen/android/media/MediaEngine;)V");
    if (method) (*env)->CallStaticVoidMethod(env, standin, method, self);
}

JNIEXPORT void JNICALL Java_com_calvofen_android_media_MediaEngine_StartVideo(JNIEnv *env, jobject self, jlong a0) {
    jclass standin; jmethodID method = standin_method(env, &standin, "StartVideo", "(Lcom/calvofen/android/media/MediaEngine;J)V");
    if (method) (*env)->CallStaticVoidMethod(env, standin, method, self, a0);
}

JNIEXPORT void JNICALL Java_com_calvofen_android_media_MediaEngine_StopVideo(JNIEnv *env, jobject self) {
    jclass standin; jmethodID method = standin_method(env, &standin, "StopVideo", "(Lcom/calvofen/android/media/MediaEngine;)V");
    if (method) (*env)->CallStaticVoidMethod(env, standin, method, self);
}

JNIEXPORT void JNICALL Java_com_calvofen_android_media_MediaEngine_AttachMediaStream(JNIEnv *env, jobject self, jstring a0, jstring a1, jlong a2) {
    jclass standin; jmethodID method = standin_method(env, &standin, "AttachMediaStream", "(Lcom/calvofen/android/media/MediaEngine;Ljava/lang/String;Ljava/lang/String;J)V");
    if (method) (*env)->CallStaticVoidMethod(env, standin, method, self, a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_calvofen_android_media_MediaEngine_UnAttachMediaStream(JNIEnv *env, jobject self, jstring a0, jstring a1, jlong a2) {
    jclass standin; jmethodID method = standin_method(env, &standin, "UnAttachMediaStream", "(Lcom/calvofen/android/media/MediaEngine;Ljava/lang/String;Ljava/lang/String;J)V");
    if (method) (*env)->CallStaticVoidMethod(env, standin, method, self, a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_calvofen_android_media_MediaEngine_StartScreenShare(JNIEnv *env, jobject self, jlong a0) {
    jclass standin; jmethodID method = standin_method(env, &standin, "StartScreenShare", "(Lcom/calvofen/android/media/MediaEngine;J)V");
    if (method) (*env)->CallStaticVoidMethod(env, standin, method, self, a0);
}

JNIEXPORT void JNICALL Java_com_calvofen_android_media_MediaEngine_StopScreenShare(JNIEnv *env, jobject self) {
    jclass standin; jmethodID method = standin_method(env, &standin, "StopScreenShare", "(Lcom/calvofen/android/media/MediaEngine;)V");
    if (method) (*env)->CallStaticVoidMethod(env, standin, method, self);
}

JNIEXPORT jobject JNICALL Java_com_calvofen_android_media_MediaEngine_GetAlarmsStatus(JNIEnv *env, jobject self) {
    jclass standin; jmethodID method = standin_method(env, &standin, "GetAlarmsStatus", "(Lcom/calvofen/android/media/MediaEngine;)Ljava/util/HashMap;");
    if (!method) return 0;
    return (jobject) (*env)->CallStaticObjectMethod(env, standin, method, self);
}

JNIEXPORT jobject JNICALL Java_com_calvofen_android_media_MediaEngine_GetMediaStats(JNIEnv *env, jobject self, jstring a0) {
    jclass standin; jmethodID method = standin_method(env, &standin, "GetMediaStats", "(Lcom/calvofen/android/media/MediaEngine;Ljava/lang/String;)Lcom/calvofen/android/media/utils/MediaStats;");
    if (!method) return 0;
    return (jobject) (*env)->CallStaticObjectMethod(env, standin, method, self, a0);
}

JNIEXPORT jobject JNICALL Java_com_calvofen_android_media_MediaEngine_GetTelemetryMetrics(JNIEnv *env, jobject self, jstring a0) {
    jclass standin; jmethodID method = standin_method(env, &standin, "GetTelemetryMetrics", "(Lcom/calvofen/android/media/MediaEngine;Ljava/lang/String;)Lcom/calvofen/android/media/utils/MediaStats;");
    if (!method) return 0;
    return (jobject) (*env)->CallStaticObjectMethod(env, standin, method, self, a0);
}

JNIEXPORT jlong JNICALL Java_com_calvofen_android_media_MediaEngine_CreateVideoSource(JNIEnv *env, jobject self, jboolean a0) {
    jclass standin; jmethodID method = standin_method(env, &standin, "CreateVideoSource", "(Lcom/calvofen/android/media/MediaEngine;Z)J");
    if (!method) return 0;
    return (*env)->CallStaticLongMethod(env, standin, method, self, a0);
}

JNIEXPORT jlong JNICALL Java_com_calvofen_android_media_MediaEngine_CreateVideoSinkRenderer(JNIEnv *env, jobject self, jobject a0) {
    jclass standin; jmethodID method = standin_method(env, &standin, "CreateVideoSinkRenderer", "(Lcom/calvofen/android/media/MediaEngine;Lorg/webrtc/VideoSink;)J");
    if (!method) return 0;
    return (*env)->CallStaticLongMethod(env, standin, method, self, a0);
}

JNIEXPORT void JNICALL Java_com_calvofen_android_media_MediaEngine_FreeVideoSinkRenderer(JNIEnv *env, jobject self, jlong a0) {
    jclass standin; jmethodID method = standin_method(env, &standin, "FreeVideoSinkRenderer", "(Lcom/calvofen/android/media/MediaEngine;J)V");
    if (method) (*env)->CallStaticVoidMethod(env, standin, method, self, a0);
}

JNIEXPORT jboolean JNICALL Java_com_calvofen_android_media_MediaEngine_SetCryptoDelegate(JNIEnv *env, jobject self, jobject a0) {
    jclass standin; jmethodID method = standin_method(env, &standin, "SetCryptoDelegate", "(Lcom/calvofen/android/media/MediaEngine;Lcom/calvofen/android/media/crypto/AbstractNativeMediaCryptoCallback;)Z");
    if (!method) return 0;
    return (*env)->CallStaticBooleanMethod(env, standin, method, self, a0);
}

JNIEXPORT jboolean JNICALL Java_com_calvofen_android_media_MediaEngine_Release(JNIEnv *env, jobject self) {
    jclass standin; jmethodID method = standin_method(env, &standin, "Release", "(Lcom/calvofen/android/media/MediaEngine;)Z");
    if (!method) return 0;
    return (*env)->CallStaticBooleanMethod(env, standin, method, self);
}

JNIEXPORT jboolean JNICALL Java_com_calvofen_android_media_MediaEngine_IsMuted(JNIEnv *env, jobject self) {
    jclass standin; jmethodID method = standin_method(env, &standin, "IsMuted", "(Lcom/calvofen/android/media/MediaEngine;)Z");
    if (!method) return 0;
    return (*env)->CallStaticBooleanMethod(env, standin, method, self);
}

JNIEXPORT jboolean JNICALL Java_com_calvofen_android_media_MediaEngine_IsPeerMuted(JNIEnv *env, jobject self, jstring a0) {
    jclass standin; jmethodID method = standin_method(env, &standin, "IsPeerMuted", "(Lcom/calvofen/android/media/MediaEngine;Ljava/lang/String;)Z");
    if (!method) return 0;
    return (*env)->CallStaticBooleanMethod(env, standin, method, self, a0);
}

JNIEXPORT jboolean JNICALL Java_com_calvofen_android_media_MediaEngine_SetMutePeer(JNIEnv *env, jobject self, jstring a0, jboolean a1) {
    jclass standin; jmethodID method = standin_method(env, &standin, "SetMutePeer", "(Lcom/calvofen/android/media/MediaEngine;Ljava/lang/String;Z)Z");
    if (!method) return 0;
    return (*env)->CallStaticBooleanMethod(env, standin, method, self, a0, a1);
}

JNIEXPORT void JNICALL Java_com_calvofen_android_media_MediaEngine_SetComfortNoiseLevel(JNIEnv *env, jobject self, jobject a0) {
    jclass standin; jmethodID method = standin_method(env, &standin, "SetComfortNoiseLevel", "(Lcom/calvofen/android/media/MediaEngine;Lcom/calvofen/android/media/MediaEngine$ComfortNoiseLevel;)V");
    if (method) (*env)->CallStaticVoidMethod(env, standin, method, self, a0);
}

JNIEXPORT jobject JNICALL Java_com_calvofen_android_media_MediaEngine_GetComfortNoiseLevel(JNIEnv *env, jobject self) {
    jclass standin; jmethodID method = standin_method(env, &standin, "GetComfortNoiseLevel", "(Lcom/calvofen/android/media/MediaEngine;)Lcom/calvofen/android/media/MediaEngine$ComfortNoiseLevel;");
    if (!method) return 0;
    return (jobject) (*env)->CallStaticObjectMethod(env, standin, method, self);
}

JNIEXPORT jlong JNICALL Java_com_calvofen_android_media_MediaEngine_CreateClientDump(JNIEnv *env, jobject self) {
    jclass standin; jmethodID method = standin_method(env, &standin, "CreateClientDump", "(Lcom/calvofen/android/media/MediaEngine;)J");
    if (!method) return 0;
    return (*env)->CallStaticLongMethod(env, standin, method, self);
}

JNIEXPORT jstring JNICALL Java_com_calvofen_android_media_MediaStream_GetLabel(JNIEnv *env, jclass klass, jlong a0) {
    jclass standin; jmethodID method = standin_method(env, &standin, "GetLabel", "(J)Ljava/lang/String;");
    if (!method) return 0;
    return (jstring) (*env)->CallStaticObjectMethod(env, standin, method, a0);
}

JNIEXPORT void JNICALL Java_com_calvofen_android_media_client_DvcClientDump_releaseNative(JNIEnv *env, jobject self, jlong a0) {
    jclass standin; jmethodID method = standin_method(env, &standin, "releaseNative", "(Lcom/calvofen/android/media/client/DvcClientDump;J)V");
    if (method) (*env)->CallStaticVoidMethod(env, standin, method, self, a0);
}

JNIEXPORT jlong JNICALL Java_com_calvofen_android_media_client_DvcClientDump_sizeNative(JNIEnv *env, jobject self, jlong a0) {
    jclass standin; jmethodID method = standin_method(env, &standin, "sizeNative", "(Lcom/calvofen/android/media/client/DvcClientDump;J)J");
    if (!method) return 0;
    return (*env)->CallStaticLongMethod(env, standin, method, self, a0);
}

JNIEXPORT jobject JNICALL Java_com_calvofen_android_media_client_DvcClientDump_pointerToByteBuffer(JNIEnv *env, jobject self, jlong a0) {
    jclass standin; jmethodID method = standin_method(env, &standin, "pointerToByteBuffer", "(Lcom/calvofen/android/media/client/DvcClientDump;J)Ljava/nio/ByteBuffer;");
    if (!method) return 0;
    return (jobject) (*env)->CallStaticObjectMethod(env, standin, method, self, a0);
}
