/*
 * Stand-in for the native game engine (libGame). The engine, its renderer and its scenes are not
 * rebuilt: each native method of com.crystal.geart3d.GTNativeInterface is exported here, logs its
 * name and the arguments it received through android.util.Log with the tag "libGame", and returns 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define FN(name) Java_com_crystal_geart3d_GTNativeInterface_##name

static void log_line(JNIEnv *env, const char *fmt, ...)
{
	char text[2048];
	va_list args;
	va_start(args, fmt);
	vsnprintf(text, sizeof text, fmt, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "libGame");
	jstring msg = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log, info, tag, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, log);
}

/* Logs name(s) for a method that takes one string. */
static jint log_string(JNIEnv *env, const char *name, jstring s)
{
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	log_line(env, "%s(%s)", name, c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return 0;
}

JNIEXPORT jint JNICALL FN(nativePause)(JNIEnv *env, jobject self) { log_line(env, "nativePause()"); return 0; }
JNIEXPORT jint JNICALL FN(nativeResume)(JNIEnv *env, jobject self) { log_line(env, "nativeResume()"); return 0; }
JNIEXPORT jint JNICALL FN(nativeUpdate)(JNIEnv *env, jobject self) { log_line(env, "nativeUpdate()"); return 0; }
JNIEXPORT jint JNICALL FN(nativeDraw)(JNIEnv *env, jobject self) { log_line(env, "nativeDraw()"); return 0; }
JNIEXPORT jint JNICALL FN(nativeDeinit)(JNIEnv *env, jobject self) { log_line(env, "nativeDeinit()"); return 0; }
JNIEXPORT jint JNICALL FN(nativeLogoutFromUserCent)(JNIEnv *env, jobject self) { log_line(env, "nativeLogoutFromUserCent()"); return 0; }
JNIEXPORT jint JNICALL FN(nativesendrokeevent)(JNIEnv *env, jobject self) { log_line(env, "nativesendrokeevent()"); return 0; }
JNIEXPORT jint JNICALL FN(nativeNdNoUpdate)(JNIEnv *env, jobject self) { log_line(env, "nativeNdNoUpdate()"); return 0; }

JNIEXPORT jint JNICALL FN(nativeUpdateNoticeCallback)(JNIEnv *env, jobject self, jint result)
{
	log_line(env, "nativeUpdateNoticeCallback(%d)", (int) result);
	return 0;
}

JNIEXPORT jint JNICALL FN(nativeGetCopycontent)(JNIEnv *env, jobject self, jstring content)
{
	return log_string(env, "nativeGetCopycontent", content);
}

JNIEXPORT jint JNICALL FN(nativeInit)(JNIEnv *env, jobject self, jint w, jint h, jstring dir)
{
	const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
	log_line(env, "nativeInit(%d, %d, %s)", (int) w, (int) h, d);
	(*env)->ReleaseStringUTFChars(env, dir, d);
	return 0;
}

JNIEXPORT jint JNICALL FN(nativeLoginCallback)(JNIEnv *env, jobject self, jstring name, jstring token)
{
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	const char *t = (*env)->GetStringUTFChars(env, token, NULL);
	log_line(env, "nativeLoginCallback(%s, %s)", n, t);
	(*env)->ReleaseStringUTFChars(env, name, n);
	(*env)->ReleaseStringUTFChars(env, token, t);
	return 0;
}

JNIEXPORT jint JNICALL FN(nativePayCallback)(JNIEnv *env, jobject self, jstring orderNo, jint amount)
{
	const char *o = (*env)->GetStringUTFChars(env, orderNo, NULL);
	log_line(env, "nativePayCallback(%s, %d)", o, (int) amount);
	(*env)->ReleaseStringUTFChars(env, orderNo, o);
	return 0;
}

JNIEXPORT jint JNICALL FN(nativeInputCallback)(JNIEnv *env, jobject self, jstring str, jboolean has, jint ptr)
{
	const char *s = (*env)->GetStringUTFChars(env, str, NULL);
	log_line(env, "nativeInputCallback(%s, %s, %d)", s, has ? "true" : "false", (int) ptr);
	(*env)->ReleaseStringUTFChars(env, str, s);
	return 0;
}

/* The buffer is big-endian: type, code and point count as ints, then the current and the previous
 * x,y floats of each point. */
static unsigned int read_be32(const jbyte *p)
{
	const unsigned char *u = (const unsigned char *) p;
	return ((unsigned int) u[0] << 24) | ((unsigned int) u[1] << 16) | ((unsigned int) u[2] << 8) | u[3];
}

static float read_float(const jbyte *p)
{
	unsigned int bits = read_be32(p);
	float f;
	memcpy(&f, &bits, sizeof f);
	return f;
}

JNIEXPORT jint JNICALL FN(nativeOnEvent)(JNIEnv *env, jobject self, jbyteArray gteve)
{
	jsize len = (*env)->GetArrayLength(env, gteve);
	jbyte *b = (*env)->GetByteArrayElements(env, gteve, NULL);
	char text[1536];
	int count = (int) read_be32(b + 8);
	int n = snprintf(text, sizeof text, "nativeOnEvent(type=%d, code=%d, count=%d",
			(int) read_be32(b), (int) read_be32(b + 4), count);
	for (int i = 0; i < count * 2 && 12 + i * 8 + 8 <= len && n < (int) sizeof text - 64; i++) {
		n += snprintf(text + n, sizeof text - n, ", %s(%.1f,%.1f)", i < count ? "point" : "previous",
				read_float(b + 12 + i * 8), read_float(b + 16 + i * 8));
	}
	(*env)->ReleaseByteArrayElements(env, gteve, b, JNI_ABORT);
	log_line(env, "%s)", text);
	return 0;
}
