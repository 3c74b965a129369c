/*
 * Stand-in for the native codec library (libjnizayanV5) that com.selsafen.sip.media.RtpPlayer
 * loads. It opens and closes codec sessions and encodes and decodes for real, with G.711 mu-law in
 * place of the original codec: one byte per 16-bit sample. A session opened with a VAD threshold
 * encodes frames whose mean level stays under it as nothing (silence is not sent).
 */
#include <jni.h>
#include <stdlib.h>

#define MAX_SESSIONS 64

static struct { int used; int vad_threshold; } sessions[MAX_SESSIONS];

static unsigned char mulaw_encode(short pcm) {
    const int bias = 0x84, clip = 32635;
    int sample = pcm, sign = 0, exponent = 7, mask;
    if (sample < 0) { sample = -sample; sign = 0x80; }
    if (sample > clip) sample = clip;
    sample += bias;
    for (mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
    return (unsigned char) ~(sign | (exponent << 4) | ((sample >> (exponent + 3)) & 0x0f));
}

static short mulaw_decode(unsigned char code) {
    int value, exponent, mantissa;
    code = ~code;
    exponent = (code >> 4) & 0x07;
    mantissa = code & 0x0f;
    value = (((mantissa << 3) + 0x84) << exponent) - 0x84;
    return (short) ((code & 0x80) ? -value : value);
}

static int valid(jint handle) {
    return handle > 0 && handle <= MAX_SESSIONS && sessions[handle - 1].used;
}

/* y(vadThreshold, frames, hangover, burst, frameLength, frameCount, vadDb): opens a session. */
JNIEXPORT jint JNICALL Java_com_selsafen_sip_media_RtpPlayer_y(JNIEnv *env, jclass cls, jshort vad_threshold,
        jshort frames, jbyte hangover, jbyte burst, jint frame_length, jint frame_count, jstring vad_db) {
    int i;
    for (i = 0; i < MAX_SESSIONS; i++) {
        if (!sessions[i].used) {
            sessions[i].used = 1;
            sessions[i].vad_threshold = vad_threshold;
            return i + 1;
        }
    }
    return 0;
}

/* c(handle): closes a session; closing one that is not open does nothing. */
JNIEXPORT jint JNICALL Java_com_selsafen_sip_media_RtpPlayer_c(JNIEnv *env, jclass cls, jint handle) {
    if (valid(handle)) sessions[handle - 1].used = 0;
    return 0;
}

/* m(handle, samples, offset, out, count, sid, mode): encodes count samples from offset into out. */
JNIEXPORT jint JNICALL Java_com_selsafen_sip_media_RtpPlayer_m(JNIEnv *env, jclass cls, jint handle,
        jshortArray samples, jint offset, jbyteArray out, jint count, jint sid, jint mode) {
    jshort *in;
    jbyte *enc;
    long level = 0;
    int i;
    if (!valid(handle) || count <= 0) return 0;
    if (count > (*env)->GetArrayLength(env, out)) count = (*env)->GetArrayLength(env, out);
    if (offset + count > (*env)->GetArrayLength(env, samples)) return 0;
    in = (*env)->GetShortArrayElements(env, samples, NULL);
    for (i = 0; i < count; i++) level += abs(in[offset + i]);
    if (sessions[handle - 1].vad_threshold > 0 && level / count < sessions[handle - 1].vad_threshold) {
        (*env)->ReleaseShortArrayElements(env, samples, in, JNI_ABORT);
        return 0;
    }
    enc = (*env)->GetByteArrayElements(env, out, NULL);
    for (i = 0; i < count; i++) enc[i] = (jbyte) mulaw_encode(in[offset + i]);
    (*env)->ReleaseByteArrayElements(env, out, enc, 0);
    (*env)->ReleaseShortArrayElements(env, samples, in, JNI_ABORT);
    return count;
}

/* M(handle, encoded, out, count): decodes count bytes into samples. */
JNIEXPORT jint JNICALL Java_com_selsafen_sip_media_RtpPlayer_M(JNIEnv *env, jclass cls, jint handle,
        jbyteArray encoded, jshortArray out, jint count) {
    jbyte *enc;
    jshort *pcm;
    int i;
    if (!valid(handle) || count <= 0) return 0;
    if (count > (*env)->GetArrayLength(env, out)) count = (*env)->GetArrayLength(env, out);
    if (count > (*env)->GetArrayLength(env, encoded)) count = (*env)->GetArrayLength(env, encoded);
    enc = (*env)->GetByteArrayElements(env, encoded, NULL);
    pcm = (*env)->GetShortArrayElements(env, out, NULL);
    for (i = 0; i < count; i++) pcm[i] = mulaw_decode((unsigned char) enc[i]);
    (*env)->ReleaseShortArrayElements(env, out, pcm, 0);
    (*env)->ReleaseByteArrayElements(env, encoded, enc, JNI_ABORT);
    return count;
}
