/*
 * Stand-in for a Cocos2d-x game's native side: it receives
 * zallaNor.onCocos2dxTranslationPrepared(boolean) and keeps the value, which
 * cocos2dxstub.Cocos2dxGame.lastTranslationPrepared() reads back.
 */
#include <jni.h>

/* -1 until the SDK calls; then 1 for a loaded pack, 0 for a failure. */
static volatile int last_prepared = -1;
static volatile int call_count = 0;

JNIEXPORT void JNICALL
Java_net_zallanor_init_zallaNor_onCocos2dxTranslationPrepared(JNIEnv *env, jclass clazz, jboolean is_load_success)
{
    last_prepared = is_load_success ? 1 : 0;
    call_count++;
}

JNIEXPORT jint JNICALL
Java_cocos2dxstub_Cocos2dxGame_lastTranslationPrepared(JNIEnv *env, jclass clazz)
{
    return last_prepared;
}

JNIEXPORT jint JNICALL
Java_cocos2dxstub_Cocos2dxGame_callCount(JNIEnv *env, jclass clazz)
{
    return call_count;
}
