/*
 * Stand-in for hnbsdk, the maker's native library, which can't be had. It holds the one function
 * that the build's code calls, Hanabee.decode, and does not use its MAC argument (the maker's key).
 *
 * decode walks the record's AD structures (length, type, data). For the first one of type 0xFF
 * (manufacturer-specific data) it returns the bytes that follow its two company-ID bytes and its
 * one app-type byte, when at least 16 of them lie inside that structure. Otherwise, and for a
 * null, short or malformed record (a length running past the end), it returns null.
 */
#include <jni.h>

#define AD_TYPE_MANUFACTURER 0xFF
#define HEADER_BYTES 3
#define MIN_PAYLOAD 16

JNIEXPORT jbyteArray JNICALL
Java_com_evrilio_beacon_bluetooth_Hanabee_decode(JNIEnv *env, jobject self, jlong macaddr, jbyteArray param)
{
	if (param == NULL)
		return NULL;
	jsize length = (*env)->GetArrayLength(env, param);
	jbyte *record = (*env)->GetByteArrayElements(env, param, NULL);
	jbyteArray payload = NULL;

	for (jsize pos = 0; pos < length;) {
		int adLength = (unsigned char) record[pos];
		if (adLength == 0 || pos + adLength >= length)
			break;
		if ((unsigned char) record[pos + 1] == AD_TYPE_MANUFACTURER) {
			int payloadLength = adLength - 1 - HEADER_BYTES;
			if (payloadLength >= MIN_PAYLOAD) {
				payload = (*env)->NewByteArray(env, payloadLength);
				(*env)->SetByteArrayRegion(env, payload, 0, payloadLength, record + pos + 2 + HEADER_BYTES);
			}
			break;
		}
		pos += adLength + 1;
	}

	(*env)->ReleaseByteArrayElements(env, param, record, JNI_ABORT);
	return payload;
}
