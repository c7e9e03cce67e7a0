/*
 * Stand-in for the MagicX native engine, the 12 libraries that MagicXLib loads (UCore ... MagicX),
 * which can't be had. It renders and runs no game: each native of com.galnovex.MagicX.MagicXLib
 * reports its call and arguments as one android.util.Log line under the tag "MagicXEngine", so a
 * run shows what reached the engine. The build compiles this one file under all 12 names.
 */
#include <jni.h>
#include <stdio.h>

#define NATIVE(name) JNIEXPORT void JNICALL Java_com_galnovex_MagicX_MagicXLib_##name

static void report(JNIEnv *env, const char *line)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "MagicXEngine");
	jstring msg = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticIntMethod(env, log, d, tag, msg);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

static void report1(JNIEnv *env, const char *name, int a)
{
	char line[64];
	snprintf(line, sizeof line, "%s(%d)", name, a);
	report(env, line);
}

static void report3(JNIEnv *env, const char *name, int a, int b, int c)
{
	char line[96];
	snprintf(line, sizeof line, "%s(%d, %d, %d)", name, a, b, c);
	report(env, line);
}

NATIVE(init)(JNIEnv *env, jclass cls, jobject assets, jint w, jint h)
{
	char line[96];
	snprintf(line, sizeof line, "init(%s, %d, %d)", assets ? "assets" : "null", w, h);
	report(env, line);
}

NATIVE(reset)(JNIEnv *env, jclass cls, jint w, jint h)
{
	char line[64];
	snprintf(line, sizeof line, "reset(%d, %d)", w, h);
	report(env, line);
}

NATIVE(nativeInitPlugins)(JNIEnv *env, jclass cls, jstring path)
{
	char line[512];
	const char *text = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
	snprintf(line, sizeof line, "nativeInitPlugins(%s)", text ? text : "null");
	if (text) (*env)->ReleaseStringUTFChars(env, path, text);
	report(env, line);
}

NATIVE(setactived)(JNIEnv *env, jclass cls, jint on) { report1(env, "setactived", on); }
NATIVE(onkeydown)(JNIEnv *env, jclass cls, jint code) { report1(env, "onkeydown", code); }
NATIVE(onkeyup)(JNIEnv *env, jclass cls, jint code) { report1(env, "onkeyup", code); }

NATIVE(touchdown)(JNIEnv *env, jclass cls, jint id, jint x, jint y) { report3(env, "touchdown", id, x, y); }
NATIVE(touchmove)(JNIEnv *env, jclass cls, jint id, jint x, jint y) { report3(env, "touchmove", id, x, y); }
NATIVE(touchup)(JNIEnv *env, jclass cls, jint id, jint x, jint y)   { report3(env, "touchup", id, x, y); }
NATIVE(step)(JNIEnv *env, jclass cls) { report(env, "step()"); }
NATIVE(exit)(JNIEnv *env, jclass cls) { report(env, "exit()"); }
