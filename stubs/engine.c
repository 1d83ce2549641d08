/*
 * Plain stand-in for the game's native engine (libtapdiamond), which is not rebuilt here.
 * It defines every native method that the Java side declares; each prints one line with its
 * name and arguments through System.out, and does nothing more.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Copies a Java string into buffer ("null" for null) and returns it. */
static char *text(JNIEnv *env, jstring value, char *buffer)
{
	const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : "null";
	snprintf(buffer, 512, "%s", chars);
	if (value)
		(*env)->ReleaseStringUTFChars(env, value, chars);
	return buffer;
}

#define BOOL(b) ((b) ? "true" : "false")

JNIEXPORT void JNICALL Java_com_telralix_billing_BillingManager_nativeOnPurchaseResponse(JNIEnv *env, jclass cls, jint productId, jboolean succeeded)
{
	char line[64];
	snprintf(line, sizeof line, "nativeOnPurchaseResponse(%d, %s)", productId, BOOL(succeeded));
	say(env, line);
}

JNIEXPORT void JNICALL Java_com_telralix_game_FacebookManager_nativeOnFacebookAuth(JNIEnv *env, jclass cls, jboolean succeeded)
{
	char line[64];
	snprintf(line, sizeof line, "nativeOnFacebookAuth(%s)", BOOL(succeeded));
	say(env, line);
}

JNIEXPORT void JNICALL Java_com_telralix_game_FacebookManager_nativeOnFacebookFriend(JNIEnv *env, jclass cls, jstring uid, jstring name, jstring pic, jboolean isMe)
{
	char a[512], b[512], c[512], line[1600];
	snprintf(line, sizeof line, "nativeOnFacebookFriend(%s, %s, %s, %s)", text(env, uid, a), text(env, name, b), text(env, pic, c), BOOL(isMe));
	say(env, line);
}

JNIEXPORT void JNICALL Java_com_telralix_game_FacebookManager_nativeOnFacebookFriendPic(JNIEnv *env, jclass cls, jstring uid, jstring pic)
{
	char a[512], b[512], line[1100];
	snprintf(line, sizeof line, "nativeOnFacebookFriendPic(%s, %s)", text(env, uid, a), text(env, pic, b));
	say(env, line);
}

JNIEXPORT void JNICALL Java_com_telralix_game_FacebookManager_nativeOnFacebookRequest(JNIEnv *env, jclass cls, jstring requestId, jstring uid, jint type)
{
	char a[512], b[512], line[1100];
	snprintf(line, sizeof line, "nativeOnFacebookRequest(%s, %s, %d)", text(env, requestId, a), text(env, uid, b), type);
	say(env, line);
}
