/*
 * Stand-in for the native half of G-Engine (libGe): no game logic. Each native method of
 * com.renrevex.ge.Ge logs its name and arguments through android.util.Log under the tag "Ge";
 * render only counts frames, and pause and dispose log that count.
 */
#include <jni.h>
#include <stdio.h>

static long frames = 0;

static void logLine(JNIEnv *env, const char *line) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Ge"), (*env)->NewStringUTF(env, line));
}

/* A float as Java prints it for the usual cases: 10.0, 12.5. */
static const char *number(char *out, float value) {
	snprintf(out, 32, value == (long) value ? "%.1f" : "%g", value);
	return out;
}

static void logTouch(JNIEnv *env, const char *name, jfloat x, jfloat y, jint pointer) {
	char line[128], a[32], b[32];
	snprintf(line, sizeof line, "%s %s %s %d", name, number(a, x), number(b, y), pointer);
	logLine(env, line);
}

static void logNumber(JNIEnv *env, const char *name, long value) {
	char line[64];
	snprintf(line, sizeof line, "%s %ld", name, value);
	logLine(env, line);
}

JNIEXPORT void JNICALL Java_com_renrevex_ge_Ge_create(JNIEnv *env, jclass ge) {
	logLine(env, "create");
}

JNIEXPORT void JNICALL Java_com_renrevex_ge_Ge_resize(JNIEnv *env, jclass ge, jint width, jint height) {
	char line[64];
	snprintf(line, sizeof line, "resize %d %d", width, height);
	logLine(env, line);
}

JNIEXPORT void JNICALL Java_com_renrevex_ge_Ge_pause(JNIEnv *env, jclass ge) {
	logNumber(env, "pause frames", frames);
}

JNIEXPORT void JNICALL Java_com_renrevex_ge_Ge_resume(JNIEnv *env, jclass ge) {
	logLine(env, "resume");
}

JNIEXPORT void JNICALL Java_com_renrevex_ge_Ge_render(JNIEnv *env, jclass ge, jfloat delta) {
	frames++;
}

JNIEXPORT void JNICALL Java_com_renrevex_ge_Ge_dispose(JNIEnv *env, jclass ge) {
	logNumber(env, "dispose frames", frames);
}

JNIEXPORT void JNICALL Java_com_renrevex_ge_Ge_touchDown(JNIEnv *env, jclass ge, jfloat x, jfloat y, jint pointer) {
	logTouch(env, "touchDown", x, y, pointer);
}

JNIEXPORT void JNICALL Java_com_renrevex_ge_Ge_touchUp(JNIEnv *env, jclass ge, jfloat x, jfloat y, jint pointer) {
	logTouch(env, "touchUp", x, y, pointer);
}

JNIEXPORT void JNICALL Java_com_renrevex_ge_Ge_touchDrag(JNIEnv *env, jclass ge, jfloat x, jfloat y, jint pointer) {
	logTouch(env, "touchDrag", x, y, pointer);
}

JNIEXPORT void JNICALL Java_com_renrevex_ge_Ge_keyDown(JNIEnv *env, jclass ge, jint keycode) {
	logNumber(env, "keyDown", keycode);
}

JNIEXPORT void JNICALL Java_com_renrevex_ge_Ge_keyUp(JNIEnv *env, jclass ge, jint keycode) {
	logNumber(env, "keyUp", keycode);
}

JNIEXPORT void JNICALL Java_com_renrevex_ge_Ge_textTyped(JNIEnv *env, jclass ge, jstring text) {
	char line[1024];
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	snprintf(line, sizeof line, "textTyped %s", chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);
	logLine(env, line);
}

JNIEXPORT void JNICALL Java_com_renrevex_ge_Ge_sendEventToApplication(JNIEnv *env, jclass ge, jobject event) {
	char line[1024];
	jclass type = (*env)->GetObjectClass(env, event);
	jmethodID getName = (*env)->GetMethodID(env, type, "getName", "()Ljava/lang/String;");
	jstring name = (jstring) (*env)->CallObjectMethod(env, event, getName);
	const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
	snprintf(line, sizeof line, "sendEventToApplication %s", chars);
	(*env)->ReleaseStringUTFChars(env, name, chars);
	logLine(env, line);
}
