/*
 * Stand-in for the native library libSmaReader, which is not part of this project. It builds no
 * real card command: capdu returns the four argument bytes (command, p1, p2, p3) as upper-case hex
 * followed by the data text, which is what the stand-in card under stubs/host reads.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL Java_gb_co_smavis_st_lt_utils_SmaReader_capdu(JNIEnv *env, jobject self, jint command,
        jbyte p1, jbyte p2, jbyte p3, jstring data)
{
    const char *text = data != NULL ? (*env)->GetStringUTFChars(env, data, NULL) : NULL;
    size_t size = 9 + (text != NULL ? strlen(text) : 0);
    char *apdu = malloc(size);
    snprintf(apdu, size, "%02X%02X%02X%02X%s", command & 0xFF, p1 & 0xFF, p2 & 0xFF, p3 & 0xFF,
             text != NULL ? text : "");
    if (text != NULL)
        (*env)->ReleaseStringUTFChars(env, data, text);
    jstring result = (*env)->NewStringUTF(env, apdu);
    free(apdu);
    return result;
}
