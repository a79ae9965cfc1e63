/*
 * Stand-in for the native dictionary library stldw behind cn.com.dranerio.dict.LocalDict.
 * It reads a plain format of its own from the folder given to loadDict:
 *   ruchs.qdx / chsru.qdx  index: a first line "QDX1<TAB>count", then one line per headword,
 *                          "key<TAB>offset", keys lower-case and sorted by their UTF-8 bytes;
 *   ruchs.qdt / chsru.qdt  entries: each one line of HTML starting at its offset, the headword
 *                          first with a backtick after the stressed vowel, then "<br>" and the
 *                          meaning.
 * Russian input is looked up in ruchs first, Chinese input in chsru first.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SUGGEST_COUNT 10

typedef struct {
	char *key;
	long offset;
} Entry;

typedef struct {
	const char *name;
	char *index;
	char *text;
	long textLen;
	Entry *entries;
	int count;
} Dict;

static Dict dicts[2] = { { "ruchs" }, { "chsru" } };
static char dictsPath[1024];
static int loaded = 0;

static char *readFile(const char *path, long *len) {
	FILE *f = fopen(path, "rb");
	char *buf;
	long n;
	if (f == NULL)
		return NULL;
	fseek(f, 0, SEEK_END);
	n = ftell(f);
	fseek(f, 0, SEEK_SET);
	buf = malloc(n + 1);
	if (buf != NULL && fread(buf, 1, n, f) != (size_t) n) {
		free(buf);
		buf = NULL;
	}
	fclose(f);
	if (buf == NULL)
		return NULL;
	buf[n] = 0;
	if (len != NULL)
		*len = n;
	return buf;
}

static void freeDicts(void) {
	int i;
	for (i = 0; i < 2; i++) {
		free(dicts[i].index);
		free(dicts[i].text);
		free(dicts[i].entries);
		dicts[i].index = dicts[i].text = NULL;
		dicts[i].entries = NULL;
		dicts[i].count = 0;
	}
	loaded = 0;
}

static int loadOne(Dict *d, const char *folder) {
	char path[1200];
	char *line, *next, *tab;
	int capacity;

	snprintf(path, sizeof(path), "%s/%s.qdx", folder, d->name);
	d->index = readFile(path, NULL);
	snprintf(path, sizeof(path), "%s/%s.qdt", folder, d->name);
	d->text = readFile(path, &d->textLen);
	if (d->index == NULL || d->text == NULL || strncmp(d->index, "QDX1\t", 5) != 0)
		return 0;

	capacity = atoi(d->index + 5);
	d->entries = malloc(sizeof(Entry) * (capacity > 0 ? capacity : 1));
	line = strchr(d->index, '\n');
	while (line != NULL && d->count < capacity) {
		line++;
		next = strchr(line, '\n');
		if (next != NULL)
			*next = 0;
		tab = strchr(line, '\t');
		if (tab != NULL) {
			*tab = 0;
			d->entries[d->count].key = line;
			d->entries[d->count].offset = atol(tab + 1);
			if (d->entries[d->count].offset < d->textLen)
				d->count++;
		}
		line = next;
	}
	return 1;
}

static int loadAll(const char *folder) {
	freeDicts();
	if (loadOne(&dicts[0], folder) && loadOne(&dicts[1], folder)) {
		loaded = 1;
	} else {
		freeDicts();
	}
	return loaded;
}

/* Data installed after the first loadDict is picked up on the next lookup. */
static int ensureLoaded(void) {
	if (!loaded && dictsPath[0] != 0)
		loadAll(dictsPath);
	return loaded;
}

/* Lower-cases ASCII and Cyrillic letters and drops stress marks (backtick, U+0301). */
static char *normalize(const char *s) {
	size_t n = strlen(s);
	char *out = malloc(n + 1);
	const unsigned char *p = (const unsigned char *) s;
	unsigned char *o = (unsigned char *) out;
	while (*p) {
		if (*p >= 'A' && *p <= 'Z') {
			*o++ = *p++ + 32;
		} else if (*p == '`') {
			p++;
		} else if (p[0] == 0xCC && p[1] == 0x81) {
			p += 2;
		} else if (p[0] == 0xD0 && p[1] >= 0x90 && p[1] <= 0x9F) {
			*o++ = 0xD0; *o++ = p[1] + 0x20; p += 2;
		} else if (p[0] == 0xD0 && p[1] >= 0xA0 && p[1] <= 0xAF) {
			*o++ = 0xD1; *o++ = p[1] - 0x20; p += 2;
		} else if (p[0] == 0xD0 && p[1] == 0x81) {
			*o++ = 0xD1; *o++ = 0x91; p += 2;
		} else {
			*o++ = *p++;
		}
	}
	*o = 0;
	return out;
}

static int isChinese(const char *s) {
	const unsigned char *p = (const unsigned char *) s;
	for (; *p; p++)
		if (*p >= 0xE0)
			return 1;
	return 0;
}

/* First entry whose key is not below the given one. */
static int lowerBound(Dict *d, const char *key) {
	int lo = 0, hi = d->count;
	while (lo < hi) {
		int mid = (lo + hi) / 2;
		if (strcmp(d->entries[mid].key, key) < 0)
			lo = mid + 1;
		else
			hi = mid;
	}
	return lo;
}

static jstring newString(JNIEnv *env, const char *s) {
	return (*env)->NewStringUTF(env, s);
}

/* The looked-up word as index keys hold it (see normalize). */
static char *keyOf(JNIEnv *env, jstring word) {
	const char *w = (*env)->GetStringUTFChars(env, word, NULL);
	char *key = normalize(w);
	(*env)->ReleaseStringUTFChars(env, word, w);
	return key;
}

JNIEXPORT jboolean JNICALL Java_cn_com_dranerio_dict_LocalDict_loadDict(JNIEnv *env, jobject self, jstring path) {
	const char *p;
	if (path == NULL)
		return JNI_FALSE;
	p = (*env)->GetStringUTFChars(env, path, NULL);
	snprintf(dictsPath, sizeof(dictsPath), "%s", p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return loadAll(dictsPath) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_cn_com_dranerio_dict_LocalDict_queryWord(JNIEnv *env, jobject self, jstring word) {
	char *key, *result = NULL;
	int first, i;
	jstring rv;
	if (word == NULL || !ensureLoaded())
		return newString(env, "");
	key = keyOf(env, word);

	first = isChinese(key) ? 1 : 0;
	for (i = 0; i < 2 && result == NULL && key[0] != 0; i++) {
		Dict *d = &dicts[(first + i) % 2];
		int at = lowerBound(d, key);
		if (at < d->count && strcmp(d->entries[at].key, key) == 0) {
			const char *start = d->text + d->entries[at].offset;
			const char *end = strchr(start, '\n');
			size_t len = end != NULL ? (size_t) (end - start) : strlen(start);
			result = malloc(len + 1);
			memcpy(result, start, len);
			result[len] = 0;
		}
	}
	free(key);
	rv = newString(env, result != NULL ? result : "");
	free(result);
	return rv;
}

JNIEXPORT jstring JNICALL Java_cn_com_dranerio_dict_LocalDict_getSuggest(JNIEnv *env, jobject self, jstring word) {
	char *key, *out;
	size_t size = 1;
	int at, i, n;
	Dict *d;
	jstring rv;
	if (word == NULL || !ensureLoaded())
		return newString(env, "");
	key = keyOf(env, word);
	if (key[0] == 0) {
		free(key);
		return newString(env, "");
	}

	d = &dicts[isChinese(key) ? 1 : 0];
	at = lowerBound(d, key);
	n = d->count - at < SUGGEST_COUNT ? d->count - at : SUGGEST_COUNT;
	for (i = 0; i < n; i++)
		size += strlen(d->entries[at + i].key) + 1;
	out = calloc(size, 1);
	for (i = 0; i < n; i++) {
		if (i > 0)
			strcat(out, "|");
		strcat(out, d->entries[at + i].key);
	}
	rv = newString(env, out);
	free(out);
	free(key);
	return rv;
}

JNIEXPORT jstring JNICALL Java_cn_com_dranerio_dict_LocalDict_getDictInfo(JNIEnv *env, jobject self) {
	char info[256];
	ensureLoaded();
	snprintf(info, sizeof(info), "%s:%d|%s:%d", dicts[0].name, dicts[0].count, dicts[1].name, dicts[1].count);
	return newString(env, info);
}

JNIEXPORT void JNICALL Java_cn_com_dranerio_dict_LocalDict_freeDict(JNIEnv *env, jobject self) {
	freeDicts();
	dictsPath[0] = 0;
}
