/*
 * Stand-in for the native game library that the activities load.
 * It implements every native method that the Java layer declares: runOnGameThread runs the
 * Runnable at once; every other call writes one android.util.Log line (tag "Game")
 * with the call's name and arguments, so a run or a test sees what reached the game.
 * Strings are quoted, byte arrays are written as lowercase hex, and null as null.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { char *s; size_t n, cap; } Line;

static void put(Line *l, const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    int need = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    if (l->n + need + 1 > l->cap) {
        l->cap = (l->n + need + 1) * 2;
        l->s = realloc(l->s, l->cap);
    }
    va_start(ap, fmt);
    vsnprintf(l->s + l->n, need + 1, fmt, ap);
    va_end(ap);
    l->n += need;
}

static void sep(Line *l)
{
    if (l->s[l->n - 1] != '(') put(l, ", ");
}

static void str(JNIEnv *env, Line *l, jstring s)
{
    sep(l);
    if (s == NULL) { put(l, "null"); return; }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    put(l, "\"%s\"", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void num(Line *l, long long v) { sep(l); put(l, "%lld", v); }
static void dbl(Line *l, double v) { sep(l); put(l, "%g", v); }
static void flag(Line *l, jboolean v) { sep(l); put(l, v ? "true" : "false"); }

static void bytes(JNIEnv *env, Line *l, jbyteArray a)
{
    sep(l);
    if (a == NULL) { put(l, "null"); return; }
    jsize n = (*env)->GetArrayLength(env, a);
    jbyte *b = (*env)->GetByteArrayElements(env, a, NULL);
    for (jsize i = 0; i < n; i++) put(l, "%02x", (unsigned char)b[i]);
    (*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
}

static Line start(const char *name)
{
    Line l = { NULL, 0, 0 };
    put(&l, "%s(", name);
    return l;
}

static void finish(JNIEnv *env, Line *l)
{
    put(l, ")");
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "Game");
    jstring msg = (*env)->NewStringUTF(env, l->s);
    (*env)->CallStaticIntMethod(env, log, info, tag, msg);
    free(l->s);
}

/* com.quaneno.age.AgeHelper */
JNIEXPORT void JNICALL Java_com_quaneno_age_AgeHelper_runOnGameThread(JNIEnv *env, jclass c, jobject r)
{
    jmethodID run = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, r), "run", "()V");
    (*env)->CallVoidMethod(env, r, run);
}

/* com.quaneno.advertise.AdvertiseBase */
JNIEXPORT void JNICALL Java_com_quaneno_advertise_AdvertiseBase_nativeInterstitialCallback(JNIEnv *env, jclass c, jboolean completed)
{
    Line l = start("nativeInterstitialCallback");
    flag(&l, completed);
    finish(env, &l);
}

JNIEXPORT void JNICALL Java_com_quaneno_advertise_AdvertiseBase_nativeRewardedCallback(JNIEnv *env, jclass c, jboolean completed)
{
    Line l = start("nativeRewardedCallback");
    flag(&l, completed);
    finish(env, &l);
}

JNIEXPORT void JNICALL Java_com_quaneno_advertise_AdvertiseBase_nativeOnBannerSizeChangedCallback(JNIEnv *env, jclass c, jint left, jint top, jint right, jint bottom)
{
    Line l = start("nativeOnBannerSizeChangedCallback");
    num(&l, left); num(&l, top); num(&l, right); num(&l, bottom);
    finish(env, &l);
}

JNIEXPORT void JNICALL Java_com_quaneno_advertise_AdvertiseBase_nativePayRevenueForAd(JNIEnv *env, jclass c,
        jstring adNetwork, jstring adPlatform, jstring currencyCode, jdouble revenue, jlong costMicros,
        jstring countryCode, jstring adFormat, jstring adInstanceId, jstring adUnitId, jint precisionType)
{
    Line l = start("nativePayRevenueForAd");
    str(env, &l, adNetwork); str(env, &l, adPlatform); str(env, &l, currencyCode);
    dbl(&l, revenue); num(&l, costMicros);
    str(env, &l, countryCode); str(env, &l, adFormat); str(env, &l, adInstanceId); str(env, &l, adUnitId);
    num(&l, precisionType);
    finish(env, &l);
}

/* com.quaneno.inapp.InApp */
JNIEXPORT void JNICALL Java_com_quaneno_inapp_InApp_nativeUpdated(JNIEnv *env, jclass c, jstring identifier, jstring price,
        jlong priceAmountMicros, jstring currencyCode, jstring title, jstring description, jboolean isPurchased)
{
    Line l = start("nativeUpdated");
    str(env, &l, identifier); str(env, &l, price); num(&l, priceAmountMicros); str(env, &l, currencyCode);
    str(env, &l, title); str(env, &l, description); flag(&l, isPurchased);
    finish(env, &l);
}

JNIEXPORT void JNICALL Java_com_quaneno_inapp_InApp_nativePurchaseFinished(JNIEnv *env, jclass c, jstring identifier, jint quantity, jstring orderId, jstring receipt)
{
    Line l = start("nativePurchaseFinished");
    str(env, &l, identifier); num(&l, quantity); str(env, &l, orderId); str(env, &l, receipt);
    finish(env, &l);
}

JNIEXPORT void JNICALL Java_com_quaneno_inapp_InApp_nativePurchaseFailed(JNIEnv *env, jclass c, jstring identifier, jboolean cancelled)
{
    Line l = start("nativePurchaseFailed");
    str(env, &l, identifier); flag(&l, cancelled);
    finish(env, &l);
}

JNIEXPORT void JNICALL Java_com_quaneno_inapp_InApp_nativeConsumeFinished(JNIEnv *env, jclass c, jstring identifier)
{
    Line l = start("nativeConsumeFinished");
    str(env, &l, identifier);
    finish(env, &l);
}

/* com.quaneno.gpg.PGSManager */
JNIEXPORT void JNICALL Java_com_quaneno_gpg_PGSManager_nativeOnGetUserData(JNIEnv *env, jobject o, jlong callback, jstring playerId, jstring playerName)
{
    Line l = start("nativeOnGetUserData");
    num(&l, callback); str(env, &l, playerId); str(env, &l, playerName);
    finish(env, &l);
}

JNIEXPORT void JNICALL Java_com_quaneno_gpg_PGSManager_nativeOnSnapshotLoadAuthError(JNIEnv *env, jobject o, jlong callback, jstring errorMsg)
{
    Line l = start("nativeOnSnapshotLoadAuthError");
    num(&l, callback); str(env, &l, errorMsg);
    finish(env, &l);
}

JNIEXPORT void JNICALL Java_com_quaneno_gpg_PGSManager_nativeOnSnapshotLoadError(JNIEnv *env, jobject o, jlong callback, jstring errorMsg)
{
    Line l = start("nativeOnSnapshotLoadError");
    num(&l, callback); str(env, &l, errorMsg);
    finish(env, &l);
}

JNIEXPORT void JNICALL Java_com_quaneno_gpg_PGSManager_nativeOnSnapshotLoaded(JNIEnv *env, jobject o, jlong callback, jbyteArray data)
{
    Line l = start("nativeOnSnapshotLoaded");
    num(&l, callback); bytes(env, &l, data);
    finish(env, &l);
}

JNIEXPORT void JNICALL Java_com_quaneno_gpg_PGSManager_nativeOnSnapshotSaveFinished(JNIEnv *env, jobject o, jlong callback, jstring message)
{
    Line l = start("nativeOnSnapshotSaveFinished");
    num(&l, callback); str(env, &l, message);
    finish(env, &l);
}
