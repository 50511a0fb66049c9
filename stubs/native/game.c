/*
 * Stand-in for the native game library libgame.so (Cocos2d-x), which this repository never held:
 * every native of com.ixravia.battle.JniProxy. What Java hands it is logged through
 * android.util.Log under the tag "libgame"; each getter answers the Java system property
 * "libgame.<name>" (e.g. libgame.getServerTime), 0 or empty when unset.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_ixravia_battle_JniProxy_##name

static void say(JNIEnv *env, const char *fmt, ...)
{
	char buf[2048];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(buf, sizeof buf, fmt, ap);
	va_end(ap);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "libgame"), (*env)->NewStringUTF(env, buf));
}

/* Appends the Java string s (or "null") to buf, then sep. */
static void append(JNIEnv *env, char *buf, size_t size, jstring s, const char *sep)
{
	const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
	strncat(buf, c, size - strlen(buf) - 1);
	strncat(buf, sep, size - strlen(buf) - 1);
	if (s)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

static jstring prop(JNIEnv *env, const char *name)
{
	char key[64];
	snprintf(key, sizeof key, "libgame.%s", name);
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	return (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, key), (*env)->NewStringUTF(env, ""));
}

static jlong number(JNIEnv *env, const char *name)
{
	jstring s = prop(env, name);
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	jlong v = strtoll(c, NULL, 10);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return v;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	Dl_info info;
	(*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6);
	dladdr((void *)say, &info);
	say(env, "loaded %s", info.dli_fname);
	return JNI_VERSION_1_6;
}

NATIVE(void, commandToNative)(JNIEnv *env, jclass cls, jint cmd, jstring param)
{
	char buf[1024] = "";
	append(env, buf, sizeof buf, param, "");
	say(env, "commandToNative %d %s", cmd, buf);
}

NATIVE(void, setUserToken)(JNIEnv *env, jclass cls, jstring sessionId, jstring userId, jstring userName, jstring token,
	jstring accessToken, jstring refreshToken, jstring channelId, jstring deviceId, jboolean isFcmUser, jint stamina)
{
	jstring all[] = { sessionId, userId, userName, token, accessToken, refreshToken, channelId, deviceId };
	char buf[1024] = "";
	for (int i = 0; i < 8; i++)
		append(env, buf, sizeof buf, all[i], ";");
	say(env, "setUserToken %s%d;%d", buf, isFcmUser, stamina);
}

NATIVE(void, setSdPath)(JNIEnv *env, jclass cls, jstring path)
{
	char buf[1024] = "";
	append(env, buf, sizeof buf, path, "");
	say(env, "setSdPath %s", buf);
}

NATIVE(void, onPayOK)(JNIEnv *env, jclass cls, jint id, jstring billNo)
{
	char buf[1024] = "";
	append(env, buf, sizeof buf, billNo, "");
	say(env, "onPayOK %d %s", id, buf);
}

NATIVE(void, setAndroidVersionCode)(JNIEnv *env, jclass cls, jint code) { say(env, "setAndroidVersionCode %d", code); }
NATIVE(void, QQSharedSuccess)(JNIEnv *env, jclass cls, jint flag) { say(env, "QQSharedSuccess %d", flag); }
NATIVE(void, finish)(JNIEnv *env, jclass cls) { say(env, "finish"); }
NATIVE(void, bdChangeAccount)(JNIEnv *env, jclass cls) { say(env, "bdChangeAccount"); }
NATIVE(void, removeWaiting)(JNIEnv *env, jclass cls) { say(env, "removeWaiting"); }
NATIVE(void, qqPaySuccessCb)(JNIEnv *env, jclass cls) { say(env, "qqPaySuccessCb"); }
NATIVE(void, onOpenShop)(JNIEnv *env, jclass cls) { say(env, "onOpenShop"); }

NATIVE(jstring, getWorldBossTime)(JNIEnv *env, jclass cls) { return prop(env, "getWorldBossTime"); }
NATIVE(jlong, getServerTime)(JNIEnv *env, jclass cls) { return number(env, "getServerTime"); }
NATIVE(jlong, loginQQ)(JNIEnv *env, jclass cls) { return number(env, "loginQQ"); }
NATIVE(jint, getUserZoneId)(JNIEnv *env, jclass cls) { return (jint)number(env, "getUserZoneId"); }
NATIVE(jint, getStaminaRecover)(JNIEnv *env, jclass cls) { return (jint)number(env, "getStaminaRecover"); }
