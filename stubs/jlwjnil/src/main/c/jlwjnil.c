/*
 * Stand-in for the native spell-check library (libjlwjnil.so) that JlwJNI loads; the real
 * library cannot be had. It exports every native JlwJNI declares and does the work itself over a
 * plain-text dictionary format of its own:
 *
 *   - UTF-8, one headword a line; empty lines and lines starting with '#' are skipped;
 *   - after the headword, optional TAB-separated fields, each a comma-separated list:
 *       syn=a,b    synonyms (synonym aid; content bit LX_DCTSYN)
 *       gif=a,b    inflected forms (inflected-form aid; content bit LX_DCTCLS)
 *       cmp=a,b    compound parts (compound-word aid; content bit LX_DCTBOF)
 *   - a line "@lang=N" sets the dictionary's language code (default 0).
 *
 * A dictionary's content is the bits of the fields its entries hold. For language codes 4029
 * (cp1381, encoded here as GB2312, which gives the same bytes) and 4030 (cp950) spell aid hands
 * each suggestion as its bytes in that code page two to a char, an odd last byte padded with 0.
 *
 * A headword in lower case matches a word in any case; one with capitals matches itself and its
 * all-capitals form. Spell aid suggests the headwords within two edits (insert, delete, replace,
 * swap), nearest first, a headword that differs only in case first of all. Return codes are those of JlwException.ReturnCodes.
 */
#include <jni.h>
#include <dirent.h>
#include <iconv.h>
#include <stdio.h>
#include <stddef.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define RC_OK 73
#define RC_BAD_DICT_TKN 11
#define RC_BAD_DICT_TKN_CNT 12
#define RC_ELE_P 44
#define RC_FL_NO_FND 49
#define RC_FL_OP_FAILD 50
#define RC_NO_AID_AVAIL 62
#define RC_WORD_NOT_FOUND 87
#define RC_2_MANY_DICTS 90
#define RC_DUP_WORD 100
#define RC_NO_DATA_SAT 106
#define MAX_DICTS 20
#define MAX_SUGGESTIONS 20
#define TYPE_GENERAL 0
#define TYPE_ADDENDA 4
#define LX_DCTSYN 0x0004
#define LX_DCTBOF 0x0010
#define LX_DCTCLS 0x0020

typedef struct { jchar *s; int len; } ustr;
typedef struct { ustr *items; int count; } ulist;
typedef struct { ustr word; ulist syn, gif, cmp; } entry;
typedef struct {
	int used;
	char *path;
	char type;
	short lang;
	entry *entries;
	int count, cap;
} dict;

static dict dicts[MAX_DICTS];

/* ---- strings ---- */

static ustr utf8_to_ustr(const char *p, int n) {
	ustr u = { malloc(sizeof(jchar) * (n + 1)), 0 };
	const unsigned char *s = (const unsigned char *) p, *end = s + n;
	while (s < end) {
		unsigned int c = *s++;
		int more = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
		if (more) c &= 0x3F >> more;
		while (more-- && s < end) c = (c << 6) | (*s++ & 0x3F);
		if (c >= 0x10000) {
			c -= 0x10000;
			u.s[u.len++] = (jchar) (0xD800 + (c >> 10));
			c = 0xDC00 + (c & 0x3FF);
		}
		u.s[u.len++] = (jchar) c;
	}
	return u;
}

static void write_utf8(FILE *f, ustr u) {
	for (int i = 0; i < u.len; i++) {
		unsigned int c = u.s[i];
		if (c >= 0xD800 && c < 0xDC00 && i + 1 < u.len) c = 0x10000 + ((c - 0xD800) << 10) + (u.s[++i] - 0xDC00);
		if (c < 0x80) fputc(c, f);
		else if (c < 0x800) { fputc(0xC0 | c >> 6, f); fputc(0x80 | (c & 0x3F), f); }
		else if (c < 0x10000) { fputc(0xE0 | c >> 12, f); fputc(0x80 | ((c >> 6) & 0x3F), f); fputc(0x80 | (c & 0x3F), f); }
		else { fputc(0xF0 | c >> 18, f); fputc(0x80 | ((c >> 12) & 0x3F), f); fputc(0x80 | ((c >> 6) & 0x3F), f); fputc(0x80 | (c & 0x3F), f); }
	}
}

static ustr ustr_copy(const jchar *s, int len) {
	ustr u = { malloc(sizeof(jchar) * (len + 1)), len };
	memcpy(u.s, s, sizeof(jchar) * len);
	return u;
}

static jchar lower(jchar c) {
	if ((c >= 'A' && c <= 'Z') || (c >= 0xC0 && c <= 0xDE && c != 0xD7)) return c + 0x20;
	return c;
}

static int is_lower_word(ustr u) {
	for (int i = 0; i < u.len; i++) if (lower(u.s[i]) != u.s[i]) return 0;
	return 1;
}

static int is_upper_word(ustr u) {
	for (int i = 0; i < u.len; i++) if (lower(u.s[i]) == u.s[i] && ((u.s[i] >= 'a' && u.s[i] <= 'z') || u.s[i] >= 0xDF)) return 0;
	return 1;
}

static int equals_case(ustr a, ustr b, int ignore) {
	if (a.len != b.len) return 0;
	for (int i = 0; i < a.len; i++) if (ignore ? lower(a.s[i]) != lower(b.s[i]) : a.s[i] != b.s[i]) return 0;
	return 1;
}

/* a word matches a headword as the file's top says */
static int matches(ustr word, ustr head) {
	if (equals_case(word, head, 0)) return 1;
	return equals_case(word, head, 1) && (is_lower_word(head) || is_upper_word(word));
}

static int is_word_char(jchar c) {
	return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '\\' || c == '_' || c >= 0xC0;
}

/* next word of text from *pos: its start, length in *len; -1 when there is none */
static int next_word(const jchar *text, int n, int *pos, int *len) {
	int i = *pos;
	while (i < n && !is_word_char(text[i])) i++;
	if (i >= n) return -1;
	int start = i;
	while (i < n && (is_word_char(text[i]) || ((text[i] == '\'' || text[i] == '-') && i + 1 < n && is_word_char(text[i + 1])))) i++;
	*pos = i;
	*len = i - start;
	return start;
}

/* ---- dictionaries ---- */

static void list_add(ulist *l, ustr u) {
	l->items = realloc(l->items, sizeof(ustr) * (l->count + 1));
	l->items[l->count++] = u;
}

static void list_parse(ulist *l, const char *p, int n) {
	while (n > 0) {
		const char *comma = memchr(p, ',', n);
		int part = comma ? (int) (comma - p) : n;
		if (part > 0) list_add(l, utf8_to_ustr(p, part));
		p += part + 1;
		n -= part + 1;
	}
}

static entry *dict_add(dict *d, ustr word) {
	if (d->count == d->cap) {
		d->cap = d->cap ? d->cap * 2 : 64;
		d->entries = realloc(d->entries, sizeof(entry) * d->cap);
	}
	entry *e = &d->entries[d->count++];
	memset(e, 0, sizeof(entry));
	e->word = word;
	return e;
}

static void free_list(ulist *l) {
	for (int i = 0; i < l->count; i++) free(l->items[i].s);
	free(l->items);
}

static void free_entry(entry *e) {
	free(e->word.s);
	free_list(&e->syn);
	free_list(&e->gif);
	free_list(&e->cmp);
}

static void dict_free(dict *d) {
	for (int i = 0; i < d->count; i++) free_entry(&d->entries[i]);
	free(d->entries);
	free(d->path);
	memset(d, 0, sizeof(dict));
}

static int dict_load(dict *d, FILE *f) {
	char *line = NULL;
	size_t cap = 0;
	ssize_t n;
	while ((n = getline(&line, &cap, f)) >= 0) {
		while (n > 0 && (line[n - 1] == '\n' || line[n - 1] == '\r')) line[--n] = 0;
		if (n == 0 || line[0] == '#') continue;
		if (strncmp(line, "@lang=", 6) == 0) { d->lang = (short) atoi(line + 6); continue; }
		char *tab = memchr(line, '\t', n);
		int head = tab ? (int) (tab - line) : (int) n;
		entry *e = dict_add(d, utf8_to_ustr(line, head));
		while (tab) {
			char *field = tab + 1;
			tab = strchr(field, '\t');
			int flen = tab ? (int) (tab - field) : (int) strlen(field);
			ulist *l = strncmp(field, "syn=", 4) == 0 ? &e->syn : strncmp(field, "gif=", 4) == 0 ? &e->gif
					: strncmp(field, "cmp=", 4) == 0 ? &e->cmp : NULL;
			if (l) list_parse(l, field + 4, flen - 4);
		}
	}
	free(line);
	return RC_OK;
}

static void write_list(FILE *f, const char *key, ulist *l) {
	if (l->count == 0) return;
	fprintf(f, "\t%s=", key);
	for (int i = 0; i < l->count; i++) {
		if (i) fputc(',', f);
		write_utf8(f, l->items[i]);
	}
}

static int dict_save(dict *d) {
	FILE *f = fopen(d->path, "w");
	if (!f) return RC_FL_OP_FAILD;
	if (d->lang) fprintf(f, "@lang=%d\n", d->lang);
	for (int i = 0; i < d->count; i++) {
		entry *e = &d->entries[i];
		write_utf8(f, e->word);
		write_list(f, "syn", &e->syn);
		write_list(f, "gif", &e->gif);
		write_list(f, "cmp", &e->cmp);
		fputc('\n', f);
	}
	fclose(f);
	return RC_OK;
}

static dict *by_token(jchar token) {
	if (token < 1 || token > MAX_DICTS || !dicts[token - 1].used) return NULL;
	return &dicts[token - 1];
}

/* ---- Java objects ---- */

static jobject call_obj(JNIEnv *env, jobject o, const char *name, const char *sig) {
	return (*env)->CallObjectMethod(env, o, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, sig));
}

static jshort call_short(JNIEnv *env, jobject o, const char *name) {
	return (*env)->CallShortMethod(env, o, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, "()S"));
}

static void call_set(JNIEnv *env, jobject o, const char *name, const char *sig, jvalue v) {
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, sig);
	(*env)->CallVoidMethodA(env, o, m, &v);
}

static jlong done(JNIEnv *env, jobject picb, int rc) {
	call_set(env, picb, "setRC", "(S)V", (jvalue) { .s = (jshort) rc });
	return rc;
}

static void add_element(JNIEnv *env, jobject vector, jobject o) {
	call_set(env, vector, "addElement", "(Ljava/lang/Object;)V", (jvalue) { .l = o });
	(*env)->DeleteLocalRef(env, o);
}

static jstring new_string(JNIEnv *env, ustr u) {
	return (*env)->NewString(env, u.s, u.len);
}

static jobject new_object(JNIEnv *env, const char *cls) {
	jclass c = (*env)->FindClass(env, cls);
	return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

/* the text of the PICB's first element, copied; u.s is NULL when there is none */
static ustr element_text(JNIEnv *env, jobject picb) {
	ustr u = { NULL, 0 };
	jobjectArray elements = call_obj(env, picb, "getElements_p", "()[Lcom/ibm/langware/v27/wrapper/JlwElement;");
	if (!elements || (*env)->GetArrayLength(env, elements) == 0) return u;
	jobject element = (*env)->GetObjectArrayElement(env, elements, 0);
	if (!element) return u;
	jstring s = call_obj(env, element, "getData_p", "()Ljava/lang/String;");
	const jchar *chars = (*env)->GetStringChars(env, s, NULL);
	u = ustr_copy(chars, (*env)->GetStringLength(env, s));
	(*env)->ReleaseStringChars(env, s, chars);
	return u;
}

/* the dictionaries named by the PICB's tokens, into out; the return code */
static int picb_dicts(JNIEnv *env, jobject picb, dict **out, int *count) {
	jshort n = call_short(env, picb, "getDict_tkns_ct");
	jcharArray tokens = call_obj(env, picb, "getDict_tkns", "()[C");
	if (n < 1 || n > MAX_DICTS || !tokens || (*env)->GetArrayLength(env, tokens) < n) return RC_BAD_DICT_TKN_CNT;
	jchar t[MAX_DICTS];
	(*env)->GetCharArrayRegion(env, tokens, 0, n, t);
	for (int i = 0; i < n; i++)
		if (!(out[i] = by_token(t[i]))) return RC_BAD_DICT_TKN;
	*count = n;
	return RC_OK;
}

/* the dictionaries of the PICB's tokens and the text of its first element; the return code */
static int picb_input(JNIEnv *env, jobject picb, dict **ds, int *n, ustr *text) {
	int rc = picb_dicts(env, picb, ds, n);
	if (rc != RC_OK) return rc;
	*text = element_text(env, picb);
	return text->s ? RC_OK : RC_ELE_P;
}

static entry *lookup(dict **ds, int n, ustr word) {
	for (int i = 0; i < n; i++)
		for (int j = 0; j < ds[i]->count; j++)
			if (matches(word, ds[i]->entries[j].word)) return &ds[i]->entries[j];
	return NULL;
}

static char *picb_name(JNIEnv *env, jobject picb) {
	jstring s = call_obj(env, picb, "getDict_names_p", "()Ljava/lang/String;");
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	char *name = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return name;
}

/* fills the JlwDict for the dictionary in slot i */
static void describe(JNIEnv *env, jobject picb, jobject out, int i) {
	dict *d = &dicts[i];
	call_set(env, out, "setDictToken", "(C)V", (jvalue) { .c = (jchar) (i + 1) });
	call_set(env, out, "setName", "(Ljava/lang/String;)V", (jvalue) { .l = (*env)->NewStringUTF(env, d->path) });
	call_set(env, out, "setDictionaryPath", "(Ljava/lang/String;)V", (jvalue) { .l = (*env)->NewStringUTF(env, d->path) });
	call_set(env, out, "setInputCodePage", "(J)V", (jvalue) { .j = call_short(env, picb, "getNum_cpg") });
	call_set(env, out, "setDictType", "(C)V", (jvalue) { .c = (jchar) d->type });
	call_set(env, out, "setLangCode", "(S)V", (jvalue) { .s = d->lang });
	jchar content = 0;
	for (int j = 0; j < d->count; j++) {
		entry *e = &d->entries[j];
		content |= (e->syn.count ? LX_DCTSYN : 0) | (e->gif.count ? LX_DCTCLS : 0) | (e->cmp.count ? LX_DCTBOF : 0);
	}
	call_set(env, out, "setDictContent", "(C)V", (jvalue) { .c = content });
	call_set(env, picb, "setServ_area_p", "(S)V", (jvalue) { .s = 1 });
}

static int free_slot(void) {
	for (int i = 0; i < MAX_DICTS; i++) if (!dicts[i].used) return i;
	return -1;
}

/* ---- natives ---- */

JNIEXPORT jboolean JNICALL Java_com_ibm_langware_v27_wrapper_JlwJNI_nlp_1Initialize(JNIEnv *env, jclass cls, jstring dir) {
	return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_com_ibm_langware_v27_wrapper_JlwJNI_nlp_1Activate(JNIEnv *env, jobject self, jobject picb, jobject out) {
	int i = free_slot();
	if (i < 0) return done(env, picb, RC_2_MANY_DICTS);
	char *name = picb_name(env, picb);
	FILE *f = fopen(name, "r");
	if (!f) { free(name); return done(env, picb, RC_FL_NO_FND); }
	dict *d = &dicts[i];
	d->used = 1;
	d->path = name;
	d->type = TYPE_GENERAL;
	dict_load(d, f);
	fclose(f);
	describe(env, picb, out, i);
	return done(env, picb, RC_OK);
}

JNIEXPORT jlong JNICALL Java_com_ibm_langware_v27_wrapper_JlwJNI_nlp_1Create(JNIEnv *env, jobject self, jobject picb, jobject out) {
	int i = free_slot();
	if (i < 0) return done(env, picb, RC_2_MANY_DICTS);
	dict *d = &dicts[i];
	d->path = picb_name(env, picb);
	d->type = TYPE_ADDENDA;
	int rc = dict_save(d);
	if (rc != RC_OK) { dict_free(d); return done(env, picb, rc); }
	d->used = 1;
	describe(env, picb, out, i);
	return done(env, picb, RC_OK);
}

static dict *first_token(JNIEnv *env, jobject picb) {
	jcharArray tokens = call_obj(env, picb, "getDict_tkns", "()[C");
	if (!tokens || (*env)->GetArrayLength(env, tokens) < 1) return NULL;
	jchar t;
	(*env)->GetCharArrayRegion(env, tokens, 0, 1, &t);
	return by_token(t);
}

JNIEXPORT jlong JNICALL Java_com_ibm_langware_v27_wrapper_JlwJNI_nlp_1Deactivate(JNIEnv *env, jobject self, jobject picb) {
	dict *d = first_token(env, picb);
	if (!d) return done(env, picb, RC_BAD_DICT_TKN);
	dict_free(d);
	return done(env, picb, RC_OK);
}

JNIEXPORT jlong JNICALL Java_com_ibm_langware_v27_wrapper_JlwJNI_nlp_1Save(JNIEnv *env, jobject self, jobject picb) {
	dict *d = first_token(env, picb);
	return done(env, picb, d ? dict_save(d) : RC_BAD_DICT_TKN);
}

JNIEXPORT jlong JNICALL Java_com_ibm_langware_v27_wrapper_JlwJNI_nlp_1AddRemoveWord(JNIEnv *env, jobject self, jobject picb, jboolean add) {
	dict *d = first_token(env, picb);
	if (!d) return done(env, picb, RC_BAD_DICT_TKN);
	ustr word = element_text(env, picb);
	if (!word.s) return done(env, picb, RC_ELE_P);
	if (word.len == 0) { free(word.s); return done(env, picb, RC_NO_DATA_SAT); }
	for (int j = 0; j < d->count; j++) {
		if (!equals_case(word, d->entries[j].word, 0)) continue;
		free(word.s);
		if (add) return done(env, picb, RC_DUP_WORD);
		free_entry(&d->entries[j]);
		memmove(&d->entries[j], &d->entries[j + 1], sizeof(entry) * (d->count - j - 1));
		d->count--;
		return done(env, picb, RC_OK);
	}
	if (!add) { free(word.s); return done(env, picb, RC_WORD_NOT_FOUND); }
	dict_add(d, word);
	return done(env, picb, RC_OK);
}

JNIEXPORT jlong JNICALL Java_com_ibm_langware_v27_wrapper_JlwJNI_nlp_1SpellVerify(JNIEnv *env, jobject self, jobject picb, jobject result) {
	dict *ds[MAX_DICTS];
	int n;
	ustr text;
	int rc = picb_input(env, picb, ds, &n, &text);
	if (rc != RC_OK) return done(env, picb, rc);
	if (text.len == 0) { free(text.s); return done(env, picb, RC_NO_DATA_SAT); }
	int pos = 0, len, start;
	while ((start = next_word(text.s, text.len, &pos, &len)) >= 0) {
		ustr word = { text.s + start, len };
		if (lookup(ds, n, word)) continue;
		jobject w = new_object(env, "com/ibm/langware/v27/wrapper/JlwWord");
		call_set(env, w, "setWord", "(Ljava/lang/String;)V", (jvalue) { .l = new_string(env, word) });
		call_set(env, w, "setOffset", "(J)V", (jvalue) { .j = start });
		add_element(env, result, w);
	}
	free(text.s);
	return done(env, picb, RC_OK);
}

/* restricted Damerau-Levenshtein distance, ignoring case, capped at 3 */
static int distance(ustr a, ustr b) {
	if (abs(a.len - b.len) > 2) return 3;
	int w = b.len + 1, *d = malloc(sizeof(int) * (a.len + 1) * w);
	for (int i = 0; i <= a.len; i++) d[i * w] = i;
	for (int j = 0; j <= b.len; j++) d[j] = j;
	for (int i = 1; i <= a.len; i++)
		for (int j = 1; j <= b.len; j++) {
			int cost = lower(a.s[i - 1]) != lower(b.s[j - 1]), v = d[(i - 1) * w + j - 1] + cost;
			if (d[(i - 1) * w + j] + 1 < v) v = d[(i - 1) * w + j] + 1;
			if (d[i * w + j - 1] + 1 < v) v = d[i * w + j - 1] + 1;
			if (i > 1 && j > 1 && lower(a.s[i - 1]) == lower(b.s[j - 2]) && lower(a.s[i - 2]) == lower(b.s[j - 1])
					&& d[(i - 2) * w + j - 2] + 1 < v)
				v = d[(i - 2) * w + j - 2] + 1;
			d[i * w + j] = v;
		}
	int r = d[a.len * w + b.len];
	free(d);
	return r > 3 ? 3 : r;
}

/* a suggestion as the file's top says: plain, or for a Chinese language code its code-page bytes */
static jstring suggestion(JNIEnv *env, ustr u, jshort lang) {
	iconv_t cd = lang == 4029 || lang == 4030 ? iconv_open(lang == 4029 ? "GB2312" : "CP950", "UTF-16BE") : (iconv_t) -1;
	if (cd == (iconv_t) -1) return new_string(env, u);
	unsigned char *in = malloc(2 * u.len + 1), *out = malloc(4 * u.len + 2);
	for (int i = 0; i < u.len; i++) { in[2 * i] = u.s[i] >> 8; in[2 * i + 1] = u.s[i] & 0xFF; }
	char *ip = (char *) in, *op = (char *) out;
	size_t il = 2 * u.len, ol = 4 * u.len;
	while (il > 0 && iconv(cd, &ip, &il, &op, &ol) == (size_t) -1) { *op++ = '?'; ol--; ip += 2; il -= 2; }
	iconv_close(cd);
	int n = (int) (op - (char *) out);
	if (n % 2) out[n++] = 0;
	ustr pairs = { malloc(sizeof(jchar) * (n / 2 + 1)), n / 2 };
	for (int i = 0; i < pairs.len; i++) pairs.s[i] = (jchar) (out[2 * i] << 8 | out[2 * i + 1]);
	jstring s = new_string(env, pairs);
	free(in); free(out); free(pairs.s);
	return s;
}

JNIEXPORT jlong JNICALL Java_com_ibm_langware_v27_wrapper_JlwJNI_nlp_1SpellAid(JNIEnv *env, jobject self, jobject picb, jobject result) {
	dict *ds[MAX_DICTS];
	int n;
	ustr word;
	int rc = picb_input(env, picb, ds, &n, &word);
	if (rc != RC_OK) return done(env, picb, rc);
	int found = 0;
	jshort lang = call_short(env, picb, "getLang_Code");
	for (int dist = 0; dist <= 2 && found < MAX_SUGGESTIONS; dist++)
		for (int i = 0; i < n; i++)
			for (int j = 0; j < ds[i]->count && found < MAX_SUGGESTIONS; j++) {
				ustr head = ds[i]->entries[j].word;
				if (distance(word, head) != dist || matches(word, head)) continue;
				add_element(env, result, suggestion(env, head, lang));
				found++;
			}
	free(word.s);
	return done(env, picb, found ? RC_OK : RC_NO_AID_AVAIL);
}

/* synonym aid, inflected forms and compound parts: the list at offset field of the word's entry */
static jlong entry_list(JNIEnv *env, jobject picb, jobject result, size_t field) {
	dict *ds[MAX_DICTS];
	int n;
	ustr word;
	int rc = picb_input(env, picb, ds, &n, &word);
	if (rc != RC_OK) return done(env, picb, rc);
	entry *e = lookup(ds, n, word);
	free(word.s);
	if (!e) return done(env, picb, RC_WORD_NOT_FOUND);
	ulist *l = (ulist *) ((char *) e + field);
	for (int i = 0; i < l->count; i++) add_element(env, result, new_string(env, l->items[i]));
	return done(env, picb, l->count ? RC_OK : RC_NO_DATA_SAT);
}

JNIEXPORT jlong JNICALL Java_com_ibm_langware_v27_wrapper_JlwJNI_nlp_1SynonymAid(JNIEnv *env, jobject self, jobject picb, jobject result) {
	return entry_list(env, picb, result, offsetof(entry, syn));
}

JNIEXPORT jlong JNICALL Java_com_ibm_langware_v27_wrapper_JlwJNI_nlp_1GIF(JNIEnv *env, jobject self, jobject picb, jobject result) {
	return entry_list(env, picb, result, offsetof(entry, gif));
}

JNIEXPORT jlong JNICALL Java_com_ibm_langware_v27_wrapper_JlwJNI_nlp_1CompundWord(JNIEnv *env, jobject self, jobject picb, jobject result) {
	return entry_list(env, picb, result, offsetof(entry, cmp));
}

JNIEXPORT jlong JNICALL Java_com_ibm_langware_v27_wrapper_JlwJNI_nlp_1DataElementCreation(JNIEnv *env, jobject self, jobject picb, jobject result) {
	ustr text = element_text(env, picb);
	if (!text.s) return done(env, picb, RC_ELE_P);
	int pos = 0, len, start, found = 0;
	jclass cls = (*env)->FindClass(env, "com/ibm/langware/v27/wrapper/JlwElement");
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;)V");
	while ((start = next_word(text.s, text.len, &pos, &len)) >= 0) {
		jobject e = (*env)->NewObject(env, cls, init, new_string(env, (ustr) { text.s + start, len }));
		call_set(env, e, "setData_len", "(S)V", (jvalue) { .s = (jshort) len });
		add_element(env, result, e);
		found++;
	}
	free(text.s);
	return done(env, picb, found ? RC_OK : RC_NO_DATA_SAT);
}

static int by_name(const void *a, const void *b) {
	return strcmp(*(char *const *) a, *(char *const *) b);
}

JNIEXPORT jlong JNICALL Java_com_ibm_langware_v27_wrapper_JlwJNI_nlp_1FindDicts(JNIEnv *env, jobject self, jobject picb, jobject result) {
	char *name = picb_name(env, picb);
	struct stat st;
	if (stat(name, &st) != 0 || !S_ISDIR(st.st_mode)) {
		char *slash = strrchr(name, '/');
		if (slash) *slash = 0; else strcpy(name, ".");
	}
	DIR *dir = opendir(name);
	if (!dir) { free(name); return done(env, picb, RC_FL_NO_FND); }
	char **files = NULL;
	int count = 0;
	struct dirent *de;
	while ((de = readdir(dir))) {
		size_t len = strlen(de->d_name);
		if (len < 5 || strcmp(de->d_name + len - 4, ".dic") != 0) continue;
		char *path = malloc(strlen(name) + len + 2);
		sprintf(path, "%s/%s", name, de->d_name);
		if (stat(path, &st) != 0 || !S_ISREG(st.st_mode)) { free(path); continue; }
		files = realloc(files, sizeof(char *) * (count + 1));
		files[count++] = path;
	}
	closedir(dir);
	free(name);
	qsort(files, count, sizeof(char *), by_name);
	jclass cls = (*env)->FindClass(env, "com/ibm/langware/v27/wrapper/JlwDict");
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;J)V");
	jlong cpg = call_short(env, picb, "getNum_cpg");
	for (int i = 0; i < count; i++) {
		jobject d = (*env)->NewObject(env, cls, init, (*env)->NewStringUTF(env, files[i]), cpg);
		call_set(env, d, "setDictionaryPath", "(Ljava/lang/String;)V", (jvalue) { .l = (*env)->NewStringUTF(env, files[i]) });
		add_element(env, result, d);
		free(files[i]);
	}
	free(files);
	return done(env, picb, count ? RC_OK : RC_NO_DATA_SAT);
}
