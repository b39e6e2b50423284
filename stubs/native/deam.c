/*
 * Stand-in for the native engine "libnative" that net.dortevo.xctool.XCDeam loads. The real
 * engine (discovery, network, codecs, video renderer) cannot be had, so this plain C library
 * takes its place: it implements every native method of XCDeam, keeps the engine's state in
 * memory and answers through XCDeam's private nativeDeamNotify* methods from a thread of its
 * own. It does no networking, no coding and no rendering.
 *
 * Other devices come from the text file that the environment variable DEAM_PEERS names (no
 * variable or no file: no devices). One line a device, fields separated by '|':
 *
 *   user name | status | channels | avatar file | calls
 *
 *   user name    up to 32 ASCII characters, sent as the 32-byte node.userid.field
 *   status       online, away, busy or offline (sent as "status.<status>.value")
 *   channels     1 for a plain device; more makes a multichannel device (ConnectorPresent
 *                with "p2m.bnd.<count>.chnl")
 *   avatar file  image file, relative to the peers file's folder; its bytes are node.avatar.field
 *   calls        yes: the device calls this one (an incoming Binding once it is announced); no
 *
 * Empty lines and lines starting with '#' are skipped.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define JNI(ret, name, ...) \
    JNIEXPORT ret JNICALL Java_net_dortevo_xctool_XCDeam_##name(JNIEnv *env, jobject thiz, ##__VA_ARGS__)
#define PKG "net/dortevo/xctool/"
#define XID "L" PKG "XCXID;"
#define DIR "L" PKG "XCDirection;"
#define RES "L" PKG "XCVideoResolution;"
#define DIM "L" PKG "XCAudioDimension;"

#define IDSIZE 32
#define MAXPEERS 16
#define MAXBIND 8
#define MAXDEV 8
#define MAXLINKS 16
#define MAXSTREAMS 8
#define MAXFIELDS 16
#define MAXCONFIG 64
#define QSIZE 256
#define NRES 7 /* automatic, maximum, super, high, medium, classic, low */
#define FCC_NONE 0x454E4F4E
#define FCC_RGBA 0x41424752
#define FCC_H264 875967048
#define FCC_H265 892744264
#define FCC_LPCM 1835233388

typedef struct { unsigned char b[IDSIZE]; } xid;
typedef struct { int w, h, num, den; } res_t;
typedef struct { int rate, channels, bits, order, format; } dim_t;
typedef struct { long long step, min, max, value; } value_t;

typedef struct {
    char name[IDSIZE + 1], status[16];
    int channels, calls, announced;
    unsigned char *avatar;
    long avatar_len;
} peer_t;

enum { IN_PROGRESS = 1, BOUND = 2 };
typedef struct { xid channel, session, stream; int dir, state; } binding_t;
typedef struct { xid id; int video, output, sel; res_t res[NRES]; dim_t dim; } device_t;
typedef struct { long long ip; char name[64]; } link_t;
typedef struct { xid id; long long frames, bytes; } stream_t;
typedef struct { xid id; unsigned char *data; int len; } field_t;
typedef struct { char field[32], text[256]; int index; long long number; } config_t;

enum { EV_STATE, EV_ANNOUNCE, EV_CONNECTOR, EV_STREAM, EV_CHANNEL_INFO, EV_ROTATION, EV_BROADCAST };
/* a: channel (or slot), b: session (or stream / sync id), arg: direction, state, peer or angle */
typedef struct { int kind, code, arg, flow; xid a, b; res_t res; dim_t dim; } event_t;

static JavaVM *vm;

/* Classes and ids, cached on a Java thread: a native thread's FindClass would use the system
 * class loader, while the app's classes may live in another one (Robolectric's sandbox). */
static struct {
    jclass xid, addr, dir, res, dim, value, media, cvideo, cvext, caudio, caext, size;
    jmethodID xid_new, xid_bytes, addr_new, dir_new, res_new, dim_new, value_new, media_new,
        media_new2, cvideo_new, cvideo_new0, cvext_new, caudio_new, caudio_new0, caext_new, size_new;
    jfieldID v_step, v_min, v_max, v_value, r_size, r_rate, s_w, s_h, f_num, f_den,
        d_rate, d_channels, d_bits, d_order, d_format, n_address, n_name, a_ip, fp_ifaces, fp_port;
    /* callbacks on XCDeam */
    jmethodID state, s_create, s_field, s_peer, c_binding, c_binded, c_streaming, c_unbinding,
        c_unbinded, c_present, c_close, m_start, m_end, m_info, m_total, m_rotation, b_start, b_stop;
} J;

static pthread_mutex_t mx = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;
static pthread_t thread;
static int running, stopping;
static jobject deam, surface; /* global refs: the XCDeam of the last Init, the preview Surface */

static event_t queue[QSIZE];
static int qhead, qtail;

static peer_t peers[MAXPEERS];
static int npeers;
static binding_t binds[MAXBIND];
static device_t devs[MAXDEV];
static link_t links[MAXLINKS];
static int nlinks;
static stream_t streams[MAXSTREAMS];
static field_t fields[MAXFIELDS];
static config_t config[MAXCONFIG];
static int nconfig, ncodecs, node_state, fired, broadcast, port = 60149;
static unsigned int seq;
static xid source_dev[2], entry_dev[2]; /* [0] audio, [1] video */
static value_t bcsh[4];
static int encoder[2], decoder[2], bitrate_policy, delay_preview, force_aspect;
static double scale_x = 1, scale_y = 1;
static long long interval_bytes, interval_frames, report_ms;

/* ---------------------------------------------------------------- helpers */

static long long now_ms(clockid_t clock)
{
    struct timespec ts;
    clock_gettime(clock, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

static xid text_id(const char *text)
{
    xid id;
    size_t n = strlen(text);
    memset(&id, 0, sizeof id);
    memcpy(id.b, text, n < IDSIZE ? n : IDSIZE);
    return id;
}

static xid num_id(const char *format, unsigned int number)
{
    char text[IDSIZE + 1];
    snprintf(text, sizeof text, format, number);
    return text_id(text);
}

static int id_eq(const xid *a, const xid *b) { return memcmp(a->b, b->b, IDSIZE) == 0; }
static int id_empty(const xid *a) { static const xid zero; return id_eq(a, &zero); }

static void cache(JNIEnv *env, jclass *cls, const char *name)
{
    jclass local = (*env)->FindClass(env, name);
    if (*cls) (*env)->DeleteGlobalRef(env, *cls);
    *cls = (*env)->NewGlobalRef(env, local);
    (*env)->DeleteLocalRef(env, local);
}

/* Runs on a Java thread: at every Init, and at the first call that needs a class before it. */
static void cache_classes(JNIEnv *env)
{
    cache(env, &J.xid, PKG "XCXID");
    cache(env, &J.addr, PKG "XCAddress");
    cache(env, &J.dir, PKG "XCDirection");
    cache(env, &J.res, PKG "XCVideoResolution");
    cache(env, &J.dim, PKG "XCAudioDimension");
    cache(env, &J.value, PKG "XCValue");
    cache(env, &J.media, PKG "XCCodecMedia");
    cache(env, &J.cvideo, PKG "XCCodecVideo");
    cache(env, &J.cvext, PKG "XCCodecVideoExtension");
    cache(env, &J.caudio, PKG "XCCodecAudio");
    cache(env, &J.caext, PKG "XCCodecAudioExtension");
    cache(env, &J.size, PKG "XCSize");
    J.xid_new = (*env)->GetMethodID(env, J.xid, "<init>", "([B)V");
    J.xid_bytes = (*env)->GetMethodID(env, J.xid, "getBytes", "()[B");
    J.addr_new = (*env)->GetMethodID(env, J.addr, "<init>", "(JI)V");
    J.dir_new = (*env)->GetMethodID(env, J.dir, "<init>", "(I)V");
    J.res_new = (*env)->GetMethodID(env, J.res, "<init>", "(IIII)V");
    J.dim_new = (*env)->GetMethodID(env, J.dim, "<init>", "(IIIII)V");
    J.value_new = (*env)->GetMethodID(env, J.value, "<init>", "(JJJJ)V");
    J.media_new = (*env)->GetMethodID(env, J.media, "<init>", "()V");
    J.media_new2 = (*env)->GetMethodID(env, J.media, "<init>", "(L" PKG "XCCodecAudio;L" PKG "XCCodecVideo;)V");
    J.cvideo_new = (*env)->GetMethodID(env, J.cvideo, "<init>", "(IIIIIILjava/lang/String;Ljava/lang/String;JJL"
        PKG "XCCodecVideoExtension;L" PKG "XCCodecVideoExtension;L" PKG "XCSize;)V");
    J.cvideo_new0 = (*env)->GetMethodID(env, J.cvideo, "<init>", "()V");
    J.cvext_new = (*env)->GetMethodID(env, J.cvext, "<init>", "(JJ" RES RES ")V");
    J.caudio_new = (*env)->GetMethodID(env, J.caudio, "<init>", "(IIIIIILjava/lang/String;Ljava/lang/String;JJL"
        PKG "XCCodecAudioExtension;L" PKG "XCCodecAudioExtension;)V");
    J.caudio_new0 = (*env)->GetMethodID(env, J.caudio, "<init>", "()V");
    J.caext_new = (*env)->GetMethodID(env, J.caext, "<init>", "(JJ" DIM DIM ")V");
    J.size_new = (*env)->GetMethodID(env, J.size, "<init>", "(II)V");
    J.v_step = (*env)->GetFieldID(env, J.value, "step", "J");
    J.v_min = (*env)->GetFieldID(env, J.value, "minimum", "J");
    J.v_max = (*env)->GetFieldID(env, J.value, "maximum", "J");
    J.v_value = (*env)->GetFieldID(env, J.value, "value", "J");
    J.r_size = (*env)->GetFieldID(env, J.res, "size", "L" PKG "XCSize;");
    J.r_rate = (*env)->GetFieldID(env, J.res, "rate", "L" PKG "XCFraction;");
    J.s_w = (*env)->GetFieldID(env, J.size, "width", "I");
    J.s_h = (*env)->GetFieldID(env, J.size, "height", "I");
    jclass fraction = (*env)->FindClass(env, PKG "XCFraction");
    J.f_num = (*env)->GetFieldID(env, fraction, "numerator", "I");
    J.f_den = (*env)->GetFieldID(env, fraction, "denominator", "I");
    J.d_rate = (*env)->GetFieldID(env, J.dim, "sampleRate", "I");
    J.d_channels = (*env)->GetFieldID(env, J.dim, "channels", "I");
    J.d_bits = (*env)->GetFieldID(env, J.dim, "bits", "I");
    J.d_order = (*env)->GetFieldID(env, J.dim, "order", "I");
    J.d_format = (*env)->GetFieldID(env, J.dim, "format", "I");
    jclass network = (*env)->FindClass(env, PKG "XCNetwork");
    J.n_address = (*env)->GetFieldID(env, network, "address", "L" PKG "XCAddress;");
    J.n_name = (*env)->GetFieldID(env, network, "name", "Ljava/lang/String;");
    J.a_ip = (*env)->GetFieldID(env, J.addr, "ip", "J");
    jclass fp = (*env)->FindClass(env, PKG "XCForegroundParams");
    J.fp_ifaces = (*env)->GetFieldID(env, fp, "interfaces", "[L" PKG "XCNetwork;");
    J.fp_port = (*env)->GetFieldID(env, fp, "discoveryPort", "I");
}

static void need_classes(JNIEnv *env)
{
    if (!J.xid) cache_classes(env);
}

static jobject new_xid(JNIEnv *env, const xid *id)
{
    jbyteArray bytes = (*env)->NewByteArray(env, IDSIZE);
    (*env)->SetByteArrayRegion(env, bytes, 0, IDSIZE, (const jbyte *)id->b);
    jobject object = (*env)->NewObject(env, J.xid, J.xid_new, bytes);
    (*env)->DeleteLocalRef(env, bytes);
    return object;
}

static xid get_xid(JNIEnv *env, jobject object)
{
    xid id;
    memset(&id, 0, sizeof id);
    if (object) {
        need_classes(env);
        jbyteArray bytes = (*env)->CallObjectMethod(env, object, J.xid_bytes);
        (*env)->GetByteArrayRegion(env, bytes, 0, IDSIZE, (jbyte *)id.b);
        (*env)->DeleteLocalRef(env, bytes);
    }
    return id;
}

static jobject new_res(JNIEnv *env, const res_t *r)
{
    return (*env)->NewObject(env, J.res, J.res_new, r->w, r->h, r->num, r->den);
}

static res_t get_res(JNIEnv *env, jobject object)
{
    res_t r = { 0, 0, 0, 0 };
    if (object) {
        need_classes(env);
        jobject size = (*env)->GetObjectField(env, object, J.r_size);
        jobject rate = (*env)->GetObjectField(env, object, J.r_rate);
        if (size) r.w = (*env)->GetIntField(env, size, J.s_w), r.h = (*env)->GetIntField(env, size, J.s_h);
        if (rate) r.num = (*env)->GetIntField(env, rate, J.f_num), r.den = (*env)->GetIntField(env, rate, J.f_den);
    }
    return r;
}

static jobject new_dim(JNIEnv *env, const dim_t *d)
{
    return (*env)->NewObject(env, J.dim, J.dim_new, d->rate, d->channels, d->bits, d->order, d->format);
}

static dim_t get_dim(JNIEnv *env, jobject object)
{
    dim_t d = { 48000, 2, 16, 0x4C45, 0x53 };
    if (object) {
        need_classes(env);
        d.rate = (*env)->GetIntField(env, object, J.d_rate);
        d.channels = (*env)->GetIntField(env, object, J.d_channels);
        d.bits = (*env)->GetIntField(env, object, J.d_bits);
        d.order = (*env)->GetIntField(env, object, J.d_order);
        d.format = (*env)->GetIntField(env, object, J.d_format);
    }
    return d;
}

static int res_valid(const res_t *r) { return r->w && r->h && r->num && r->den; }

/* ---------------------------------------------------------------- state (callers hold mx) */

static void push(event_t ev)
{
    if (!running || (qtail + 1) % QSIZE == qhead) return;
    queue[qtail] = ev;
    qtail = (qtail + 1) % QSIZE;
    pthread_cond_signal(&cv);
}

static void push_state(int state)
{
    event_t ev = { .kind = EV_STATE, .arg = state };
    node_state = state;
    push(ev);
}

static void push_connector(int code, const xid *channel, const xid *session, int dir)
{
    event_t ev = { .kind = EV_CONNECTOR, .code = code, .a = *channel, .b = *session, .arg = dir };
    push(ev);
}

static void push_stream(int code, const xid *slot, const xid *stream, int flow)
{
    event_t ev = { .kind = EV_STREAM, .code = code, .a = *slot, .b = *stream, .flow = flow };
    push(ev);
}

static device_t *find_dev(const xid *id)
{
    for (int i = 0; i < MAXDEV; i++)
        if (!id_empty(&devs[i].id) && id_eq(&devs[i].id, id)) return &devs[i];
    return NULL;
}

static res_t dev_res(const xid *id)
{
    static const res_t fallback = { 1280, 720, 30, 1 };
    device_t *d = find_dev(id);
    return d ? d->res[d->sel] : fallback;
}

static dim_t dev_dim(const xid *id)
{
    static const dim_t fallback = { 48000, 2, 16, 0x4C45, 0x53 };
    device_t *d = find_dev(id);
    return d ? d->dim : fallback;
}

/* The stream id that buildStreamID gives: "stream.%08X", index 0 (audio) or 1 (video) in the top
 * two bits, so that AppUtils.getStreamSizeClass reads class 0 or 1. */
static xid stream_id(int type, int index, int option)
{
    return num_id("stream.%08X", ((unsigned)(index & 3) << 30) | ((type & 0xFF) << 16) | (option & 0xFFFF));
}

static void announce_all(void)
{
    for (int i = 0; i < npeers; i++) {
        if (peers[i].announced) continue;
        peers[i].announced = 1;
        event_t ev = { .kind = EV_ANNOUNCE, .arg = i };
        push(ev);
    }
}

static void discovery(void)
{
    if (fired && nlinks > 0 && node_state != 3) {
        push_state(3);
        announce_all();
    }
}

static xid session_id(int index) { return num_id("session.%08X", index + 1); }

static int peer_of(const xid *session)
{
    for (int i = 0; i < npeers; i++) {
        xid id = session_id(i);
        if (peers[i].announced && id_eq(session, &id)) return i;
    }
    return -1;
}

/* Finds a binding whose channel (or session) is id, any binding for an empty id; state is a mask
 * of IN_PROGRESS / BOUND, dir 0 for any direction. */
static binding_t *find_bind(const xid *id, int by_session, int state, int dir)
{
    for (int i = 0; i < MAXBIND; i++) {
        binding_t *b = &binds[i];
        if (!(b->state & state) || (dir && b->dir != dir)) continue;
        if (id_empty(id) || id_eq(id, by_session ? &b->session : &b->channel)) return b;
    }
    return NULL;
}

static binding_t *new_bind(const xid *channel, const xid *session, int dir, int state)
{
    for (int i = 0; i < MAXBIND; i++) {
        if (binds[i].state) continue;
        binding_t *b = &binds[i];
        b->channel = *channel, b->session = *session, b->dir = dir, b->state = state;
        memset(&b->stream, 0, sizeof b->stream);
        return b;
    }
    return NULL;
}

static void set_field(const xid *id, const unsigned char *data, int len)
{
    field_t *f = NULL;
    for (int i = 0; i < MAXFIELDS && !f; i++)
        if (id_eq(&fields[i].id, id) || id_empty(&fields[i].id)) f = &fields[i];
    if (!f) return;
    free(f->data);
    f->id = *id;
    f->data = malloc(len ? len : 1);
    if (len) memcpy(f->data, data, len);
    f->len = len;
}

static void set_config(const char *field, int index, long long number, const char *text)
{
    config_t *c = NULL;
    for (int i = 0; i < nconfig && !c; i++)
        if (!strcmp(config[i].field, field) && config[i].index == index) c = &config[i];
    if (!c && nconfig < MAXCONFIG) c = &config[nconfig++];
    if (!c) return;
    snprintf(c->field, sizeof c->field, "%s", field);
    snprintf(c->text, sizeof c->text, "%s", text ? text : "");
    c->index = index;
    c->number = number;
}

static char *trim(char *s)
{
    while (*s == ' ' || *s == '\t') s++;
    char *end = s + strlen(s);
    while (end > s && strchr(" \t\r\n", end[-1])) *--end = 0;
    return s;
}

static unsigned char *read_file(const char *path, long *len)
{
    FILE *f = fopen(path, "rb");
    unsigned char *data = NULL;
    *len = 0;
    if (!f) return NULL;
    if (fseek(f, 0, SEEK_END) == 0 && (*len = ftell(f)) > 0 && *len < (1 << 20)) {
        data = malloc(*len);
        rewind(f);
        if (fread(data, 1, *len, f) != (size_t)*len) free(data), data = NULL, *len = 0;
    } else {
        *len = 0;
    }
    fclose(f);
    return data;
}

static void load_peers(void)
{
    const char *path = getenv("DEAM_PEERS");
    char line[1024], folder[768] = ".";
    FILE *f = path && *path ? fopen(path, "r") : NULL;
    if (!f) return;
    const char *slash = strrchr(path, '/');
    if (slash) snprintf(folder, sizeof folder, "%.*s", (int)(slash - path), path);
    while (npeers < MAXPEERS && fgets(line, sizeof line, f)) {
        char *field[5], *s = trim(line);
        int n = 0;
        if (!*s || *s == '#') continue;
        for (field[n++] = s; n < 5 && (s = strchr(s, '|')); field[n++] = ++s) *s = 0;
        if (n < 5) continue;
        peer_t *p = &peers[npeers++];
        memset(p, 0, sizeof *p);
        snprintf(p->name, sizeof p->name, "%s", trim(field[0]));
        snprintf(p->status, sizeof p->status, "%s", trim(field[1]));
        p->channels = atoi(trim(field[2]));
        p->calls = !strcmp(trim(field[4]), "yes");
        char *avatar = trim(field[3]), file[1024];
        snprintf(file, sizeof file, "%s/%s", folder, avatar);
        p->avatar = read_file(*avatar == '/' ? avatar : file, &p->avatar_len);
    }
    fclose(f);
}

static void reset(void)
{
    for (int i = 0; i < npeers; i++) free(peers[i].avatar);
    for (int i = 0; i < MAXFIELDS; i++) free(fields[i].data);
    memset(peers, 0, sizeof peers);
    memset(binds, 0, sizeof binds);
    memset(devs, 0, sizeof devs);
    memset(links, 0, sizeof links);
    memset(streams, 0, sizeof streams);
    memset(fields, 0, sizeof fields);
    memset(source_dev, 0, sizeof source_dev);
    memset(entry_dev, 0, sizeof entry_dev);
    npeers = nlinks = nconfig = ncodecs = node_state = fired = broadcast = 0;
    qhead = qtail = 0;
    interval_bytes = interval_frames = 0;
    bcsh[0] = bcsh[1] = bcsh[2] = (value_t){ 1, 0, 100, 50 };
    bcsh[3] = (value_t){ 1, -50, 50, 0 };
}

/* ---------------------------------------------------------------- notify thread */

static void check(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void session_field(JNIEnv *env, jobject session, const char *name, const void *data, int len)
{
    xid id = text_id(name);
    jbyteArray bytes = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, bytes, 0, len, data);
    (*env)->CallVoidMethod(env, deam, J.s_field, session, new_xid(env, &id), bytes);
    check(env);
}

/* One device, in the order the Java side expects: SessionCreate, the four fields, PeerAdd (the
 * first peer makes the session visible); then Present for a multichannel device, and the incoming
 * Binding (in progress on this device's main channel) for a device that calls this one. */
static void announce(JNIEnv *env, int index)
{
    const peer_t *p = &peers[index];
    xid session = session_id(index), node = num_id("node.%08X", index + 1);
    xid user = text_id(p->name);
    const char *direction = "direction.bidirectional.value";
    char status[48];
    jobject jsession = new_xid(env, &session), juser = new_xid(env, &user);
    (*env)->CallVoidMethod(env, deam, J.s_create, jsession, juser);
    check(env);
    session_field(env, jsession, "node.userid.field", user.b, IDSIZE);
    session_field(env, jsession, "node.avatar.field", p->avatar, p->avatar_len);
    snprintf(status, sizeof status, "status.%s.value", p->status);
    session_field(env, jsession, "node.status.field", status, strlen(status));
    session_field(env, jsession, "node.binder.direction.field", direction, strlen(direction));
    jobject address = (*env)->NewObject(env, J.addr, J.addr_new, (jlong)(0xC6336400LL + 10 + index), port);
    (*env)->CallVoidMethod(env, deam, J.s_peer, jsession, new_xid(env, &node), new_xid(env, &node), address);
    check(env);
    if (p->channels > 1) {
        xid channels = num_id("p2m.bnd.%08X.chnl", p->channels);
        jobject jchannels = new_xid(env, &channels);
        (*env)->CallVoidMethod(env, deam, J.c_present, jchannels, jsession, jchannels, jsession,
            (*env)->NewObject(env, J.dir, J.dir_new, 0));
        check(env);
    }
    if (p->calls) {
        xid channel = text_id("p2p.bnd.00000000.chnl");
        pthread_mutex_lock(&mx);
        binding_t *b = new_bind(&channel, &session, 2, IN_PROGRESS);
        pthread_mutex_unlock(&mx);
        if (b) {
            jobject jchannel = new_xid(env, &channel);
            (*env)->CallVoidMethod(env, deam, J.c_binding, jchannel, jsession, jchannel, jsession,
                (*env)->NewObject(env, J.dir, J.dir_new, 2));
            check(env);
        }
    }
}

static void dispatch(JNIEnv *env, const event_t *ev)
{
    static const jmethodID *connector[] = { &J.c_binding, &J.c_binded, &J.c_streaming, NULL,
        &J.c_unbinding, &J.c_unbinded, &J.c_present, &J.c_close };
    jobject a = new_xid(env, &ev->a), b = new_xid(env, &ev->b);
    switch (ev->kind) {
    case EV_STATE:
        (*env)->CallVoidMethod(env, deam, J.state, ev->arg);
        break;
    case EV_ANNOUNCE:
        announce(env, ev->arg);
        break;
    case EV_CONNECTOR: {
        jobject dir = (*env)->NewObject(env, J.dir, J.dir_new, ev->arg);
        if (ev->code == 58)
            (*env)->CallVoidMethod(env, deam, J.c_streaming, a, b, a, b, dir, (*env)->NewStringUTF(env, ""));
        else
            (*env)->CallVoidMethod(env, deam, *connector[ev->code - 56], a, b, a, b, dir);
        break;
    }
    case EV_STREAM:
        /* video interfaces: 1 BCSH, 2 scale, 4 reform (zoom and aspect), 8 forced aspect ratio */
        (*env)->CallVoidMethod(env, deam, ev->code == 48 ? J.m_start : J.m_end, 1, 15, a, b, ev->flow, 0);
        break;
    case EV_CHANNEL_INFO: {
        jobject r = new_res(env, &ev->res), d = new_dim(env, &ev->dim);
        int fps = ev->res.den ? ev->res.num / ev->res.den : 0;
        (*env)->CallVoidMethod(env, deam, J.m_info, a, b, (*env)->NewObject(env, J.dir, J.dir_new, ev->arg),
            (jlong)now_ms(CLOCK_REALTIME), (jlong)0, (jlong)0, r, r, r, r, fps, fps, (jlong)0, (jlong)0,
            d, d, d, d, 0, 0);
        break;
    }
    case EV_ROTATION:
        (*env)->CallVoidMethod(env, deam, J.m_rotation, b, ev->arg);
        break;
    case EV_BROADCAST:
        (*env)->CallVoidMethod(env, deam, ev->code == 64 ? J.b_start : J.b_stop, a, b);
        break;
    }
    check(env);
}

/* MediaTotalInfo: bytes pushed on all streams so far, video frames and bit rate of the last
 * interval (at least a second). Called with mx held; returns 0 when nothing is due. */
static int total_due(long long now, event_t *ev, long long *sent, long long *frames, long long *bitrate)
{
    if (!interval_bytes || now - report_ms < 1000) return 0;
    *sent = 0;
    for (int i = 0; i < MAXSTREAMS; i++) *sent += streams[i].bytes;
    *frames = interval_frames * 1000 / (now - report_ms);
    *bitrate = interval_bytes * 8000 / (now - report_ms);
    ev->res = dev_res(&source_dev[1]);
    ev->dim = dev_dim(&source_dev[0]);
    interval_bytes = interval_frames = 0;
    report_ms = now;
    return 1;
}

static void *notify_thread(void *unused)
{
    JNIEnv *env;
    JavaVMAttachArgs args = { JNI_VERSION_1_6, "deam-notify", NULL };
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, &args);
    pthread_mutex_lock(&mx);
    while (!stopping) {
        event_t ev;
        long long sent, frames, bitrate;
        if (qhead != qtail) {
            ev = queue[qhead];
            qhead = (qhead + 1) % QSIZE;
            pthread_mutex_unlock(&mx);
            (*env)->PushLocalFrame(env, 64);
            dispatch(env, &ev);
            (*env)->PopLocalFrame(env, NULL);
            pthread_mutex_lock(&mx);
        } else if (total_due(now_ms(CLOCK_MONOTONIC), &ev, &sent, &frames, &bitrate)) {
            pthread_mutex_unlock(&mx);
            (*env)->PushLocalFrame(env, 16);
            (*env)->CallVoidMethod(env, deam, J.m_total, new_dim(env, &ev.dim), new_res(env, &ev.res),
                (jlong)0, (jlong)0, (jlong)sent, (jint)frames, (jlong)bitrate);
            check(env);
            (*env)->PopLocalFrame(env, NULL);
            pthread_mutex_lock(&mx);
        } else {
            struct timespec ts;
            clock_gettime(CLOCK_REALTIME, &ts);
            ts.tv_nsec += 250 * 1000000L;
            if (ts.tv_nsec >= 1000000000L) ts.tv_sec++, ts.tv_nsec -= 1000000000L;
            pthread_cond_timedwait(&cv, &mx, &ts);
        }
    }
    pthread_mutex_unlock(&mx);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* ---------------------------------------------------------------- lifecycle */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved)
{
    vm = jvm;
    return JNI_VERSION_1_6;
}

/* Stops the notify thread: no callback comes after this returns. */
static void stop(JNIEnv *env)
{
    pthread_mutex_lock(&mx);
    if (!running) {
        pthread_mutex_unlock(&mx);
        return;
    }
    running = 0;
    stopping = 1;
    pthread_cond_signal(&cv);
    pthread_mutex_unlock(&mx);
    pthread_join(thread, NULL);
    (*env)->DeleteGlobalRef(env, deam);
    deam = NULL;
    if (surface) (*env)->DeleteGlobalRef(env, surface);
    surface = NULL;
}

/* Captures this XCDeam and its classes (a new object comes at every start), reads the peers
 * file and starts the notify thread. */
JNI(jint, nativeDeamInit, jobject context)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    const char *xid5 = "(" XID XID XID XID DIR ")V";
    stop(env);
    cache_classes(env);
    J.state = (*env)->GetMethodID(env, cls, "nativeDeamNotifyNodeState", "(I)V");
    J.s_create = (*env)->GetMethodID(env, cls, "nativeDeamNotifySessionCreate", "(" XID XID ")V");
    J.s_field = (*env)->GetMethodID(env, cls, "nativeDeamNotifySessionField", "(" XID XID "[B)V");
    J.s_peer = (*env)->GetMethodID(env, cls, "nativeDeamNotifySessionPeerAdd", "(" XID XID XID "L" PKG "XCAddress;)V");
    J.c_binding = (*env)->GetMethodID(env, cls, "nativeDeamNotifyConnectorBinding", xid5);
    J.c_binded = (*env)->GetMethodID(env, cls, "nativeDeamNotifyConnectorBinded", xid5);
    J.c_streaming = (*env)->GetMethodID(env, cls, "nativeDeamNotifyConnectorStreaming",
        "(" XID XID XID XID DIR "Ljava/lang/String;)V");
    J.c_unbinding = (*env)->GetMethodID(env, cls, "nativeDeamNotifyConnectorUnbinding", xid5);
    J.c_unbinded = (*env)->GetMethodID(env, cls, "nativeDeamNotifyConnectorUnbinded", xid5);
    J.c_present = (*env)->GetMethodID(env, cls, "nativeDeamNotifyConnectorPresent", xid5);
    J.c_close = (*env)->GetMethodID(env, cls, "nativeDeamNotifyConnectorClose", xid5);
    J.m_start = (*env)->GetMethodID(env, cls, "nativeDeamNotifyMediaStreamStart", "(II" XID XID "II)V");
    J.m_end = (*env)->GetMethodID(env, cls, "nativeDeamNotifyMediaStreamEnd", "(II" XID XID "II)V");
    J.m_info = (*env)->GetMethodID(env, cls, "nativeDeamNotifyMediaChannelInfo",
        "(" XID XID DIR "JJJ" RES RES RES RES "IIJJ" DIM DIM DIM DIM "II)V");
    J.m_total = (*env)->GetMethodID(env, cls, "nativeDeamNotifyMediaTotalInfo", "(" DIM RES "JJJIJ)V");
    J.m_rotation = (*env)->GetMethodID(env, cls, "nativeDeamNotifyMediaRotation", "(" XID "I)V");
    J.b_start = (*env)->GetMethodID(env, cls, "nativeDeamNotifyBroadcastStart", "(" XID XID ")V");
    J.b_stop = (*env)->GetMethodID(env, cls, "nativeDeamNotifyBroadcastStop", "(" XID XID ")V");
    if ((*env)->ExceptionCheck(env)) return -1; /* NoSuchMethodError is thrown to the caller */

    pthread_mutex_lock(&mx);
    reset();
    load_peers();
    deam = (*env)->NewGlobalRef(env, thiz);
    running = 1;
    stopping = 0;
    report_ms = now_ms(CLOCK_MONOTONIC);
    pthread_mutex_unlock(&mx);
    pthread_create(&thread, NULL, notify_thread, NULL);
    return 0;
}

JNI(void, nativeDeamDone) { stop(env); }

JNI(jint, nativeDeamConfigAddString, jstring field, jint index, jstring string)
{
    const char *f = (*env)->GetStringUTFChars(env, field, NULL);
    const char *s = string ? (*env)->GetStringUTFChars(env, string, NULL) : NULL;
    pthread_mutex_lock(&mx);
    set_config(f, index, 0, s);
    pthread_mutex_unlock(&mx);
    if (s) (*env)->ReleaseStringUTFChars(env, string, s);
    (*env)->ReleaseStringUTFChars(env, field, f);
    return 0;
}

static jint add_number(JNIEnv *env, jstring field, jint index, jlong number)
{
    const char *f = (*env)->GetStringUTFChars(env, field, NULL);
    pthread_mutex_lock(&mx);
    set_config(f, index, number, NULL);
    pthread_mutex_unlock(&mx);
    (*env)->ReleaseStringUTFChars(env, field, f);
    return 0;
}

JNI(jint, nativeDeamConfigAddNumber32, jstring field, jint index, jint number) { return add_number(env, field, index, number); }
JNI(jint, nativeDeamConfigAddNumber64, jstring field, jint index, jlong number) { return add_number(env, field, index, number); }
JNI(jint, nativeDeamResourceAddNumber, jstring field, jint index, jlong number) { return add_number(env, field, index, number); }
JNI(jint, nativeDeamResourceAddString, jstring field, jint index, jstring string)
{
    return Java_net_dortevo_xctool_XCDeam_nativeDeamConfigAddString(env, thiz, field, index, string);
}

JNI(jint, nativeDeamGetCPUType) { return (jint)sysconf(_SC_NPROCESSORS_ONLN); }

JNI(jint, nativeDeamCodecVideoAdd, jobject video) { ncodecs++; return 0; }
JNI(jint, nativeDeamCodecAudioAdd, jobject audio) { ncodecs++; return 0; }
JNI(jint, nativeDeamConfigureBegin) { return 0; }
JNI(jint, nativeDeamConfigureEnd) { return 0; }

static jint send_field(JNIEnv *env, jobject fieldID, jbyteArray value)
{
    xid id = get_xid(env, fieldID);
    int len = value ? (*env)->GetArrayLength(env, value) : 0;
    jbyte *data = value ? (*env)->GetByteArrayElements(env, value, NULL) : NULL;
    pthread_mutex_lock(&mx);
    set_field(&id, (const unsigned char *)data, len);
    pthread_mutex_unlock(&mx);
    if (data) (*env)->ReleaseByteArrayElements(env, value, data, JNI_ABORT);
    return 0;
}

JNI(jint, nativeDeamConfigureField, jobject fieldID, jbyteArray value) { return send_field(env, fieldID, value); }
JNI(jlong, nativeDeamNodeSendField, jobject fieldID, jbyteArray value) { return send_field(env, fieldID, value); }

static void add_link(JNIEnv *env, jobject network)
{
    jobject address = (*env)->GetObjectField(env, network, J.n_address);
    jstring name = (*env)->GetObjectField(env, network, J.n_name);
    link_t l = { address ? (*env)->GetLongField(env, address, J.a_ip) : 0, "" };
    if (name) {
        const char *s = (*env)->GetStringUTFChars(env, name, NULL);
        snprintf(l.name, sizeof l.name, "%s", s);
        (*env)->ReleaseStringUTFChars(env, name, s);
    }
    pthread_mutex_lock(&mx);
    int i = 0;
    while (i < nlinks && (links[i].ip != l.ip || strcmp(links[i].name, l.name))) i++;
    if (i == nlinks && nlinks < MAXLINKS) links[nlinks++] = l;
    discovery();
    pthread_mutex_unlock(&mx);
}

JNI(jlong, nativeDeamForeground, jobject fg, jlong timeout)
{
    need_classes(env);
    jobjectArray ifaces = (*env)->GetObjectField(env, fg, J.fp_ifaces);
    int n = ifaces ? (*env)->GetArrayLength(env, ifaces) : 0;
    pthread_mutex_lock(&mx);
    if ((*env)->GetIntField(env, fg, J.fp_port)) port = (*env)->GetIntField(env, fg, J.fp_port);
    pthread_mutex_unlock(&mx);
    for (int i = 0; i < n; i++) add_link(env, (*env)->GetObjectArrayElement(env, ifaces, i));
    return 1;
}

JNI(jlong, nativeDeamFire, jlong timeout)
{
    pthread_mutex_lock(&mx);
    fired = 1;
    push_state(1);
    discovery();
    pthread_mutex_unlock(&mx);
    return 1;
}

JNI(jlong, nativeDeamFreeze, jlong timeout) { return 1; }

JNI(jlong, nativeDeamBackground, jlong timeout)
{
    pthread_mutex_lock(&mx);
    fired = 0;
    pthread_mutex_unlock(&mx);
    return 1;
}

static jint wait_ms(jlong ms)
{
    if (ms > 0) usleep(ms * 1000);
    return 0;
}

JNI(jint, nativeDeamActionWait, jlong seconds, jlong nanoseconds) { return wait_ms(seconds); }
JNI(jint, nativeDeamNotifyWait, jlong timeout, jlong epsilon) { return wait_ms(timeout); }

/* ---------------------------------------------------------------- ids */

static jobject id_result(JNIEnv *env, xid id)
{
    need_classes(env);
    return new_xid(env, &id);
}

JNI(jobject, nativeDeamBuildChannelID, jint type, jint option)
{
    return id_result(env, num_id(type == 1 ? "p2m.bnd.%08X.chnl" : "p2p.bnd.%08X.chnl", option));
}

JNI(jobject, nativeDeamBuildStreamID, jint type, jint index, jint option)
{
    return id_result(env, stream_id(type, index, option));
}

static unsigned int next_seq(void)
{
    pthread_mutex_lock(&mx);
    unsigned int n = ++seq;
    pthread_mutex_unlock(&mx);
    return n;
}

JNI(jobject, nativeDeamSequencerGenerateSimpleID, jint salt)
{
    char text[IDSIZE + 1];
    snprintf(text, sizeof text, "seq.%08X.%08X", (unsigned)salt, next_seq());
    return id_result(env, text_id(text));
}

JNI(jobject, nativeDeamSequencerGenerateUniqueID, jobject baseID, jint salt)
{
    xid base = get_xid(env, baseID);
    unsigned int hash = 2166136261u;
    char text[IDSIZE + 1];
    for (int i = 0; i < IDSIZE; i++) hash = (hash ^ base.b[i]) * 16777619u;
    snprintf(text, sizeof text, "uid.%08X.%08X.%08X", hash, (unsigned)salt, next_seq());
    return id_result(env, text_id(text));
}

JNI(jobject, nativeDeamGetFirstUUID)
{
    xid id;
    memset(&id, 0, sizeof id);
    id.b[IDSIZE - 1] = 1;
    return id_result(env, id);
}

JNI(jobject, nativeDeamGetInvalidUUID)
{
    xid id;
    memset(&id, 0, sizeof id);
    return id_result(env, id);
}

JNI(jobject, nativeDeamGetLastUUID)
{
    xid id;
    memset(&id, 0xFF, sizeof id);
    return id_result(env, id);
}

/* ---------------------------------------------------------------- connector */

/* Outgoing, a known session: Binding, Binded, Streaming, stream start (flow 1), channel info with
 * the viewer's video device and rotation. The accepted incoming binding: Binded and stream start
 * (flow 0). An unknown session: Close. */
JNI(jint, nativeDeamConnectorChannelBind, jobject channelID, jobject sessionID)
{
    xid channel = get_xid(env, channelID), session = get_xid(env, sessionID);
    pthread_mutex_lock(&mx);
    binding_t *b = NULL;
    for (int i = 0; i < MAXBIND && !b; i++)
        if (binds[i].state && id_eq(&binds[i].channel, &channel) && id_eq(&binds[i].session, &session)) b = &binds[i];
    if (b && b->dir == 2 && b->state == IN_PROGRESS) {
        b->state = BOUND;
        b->stream = stream_id(broadcast, 1, 0);
        push_connector(57, &channel, &session, 2);
        push_stream(48, &channel, &b->stream, 0);
        event_t info = { .kind = EV_CHANNEL_INFO, .a = channel, .b = session, .arg = 2,
            .res = dev_res(&source_dev[1]), .dim = dev_dim(&source_dev[0]) };
        push(info);
    } else if (!b && peer_of(&session) >= 0 && (b = new_bind(&channel, &session, 1, BOUND))) {
        b->stream = num_id("stream.%08X", 0x40800000 | (++seq & 0xFFFF));
        push_connector(56, &channel, &session, 1);
        push_connector(57, &channel, &session, 1);
        push_connector(58, &channel, &session, 1);
        push_stream(48, &channel, &b->stream, 1);
        event_t info = { .kind = EV_CHANNEL_INFO, .a = channel, .b = session, .arg = 1,
            .res = dev_res(&entry_dev[1]), .dim = dev_dim(&entry_dev[0]) };
        push(info);
        event_t rotation = { .kind = EV_ROTATION, .b = b->stream, .arg = 0 };
        push(rotation);
    } else if (!b) {
        push_connector(63, &channel, &session, 1);
    }
    pthread_mutex_unlock(&mx);
    return 0;
}

/* Ends every binding whose channel or session is the given id (all of them for an empty id):
 * Unbinding, Unbinded and, for a bound one, stream end. */
JNI(jint, nativeDeamConnectorChannelUnbind, jobject sessionID)
{
    xid id = get_xid(env, sessionID);
    pthread_mutex_lock(&mx);
    for (int i = 0; i < MAXBIND; i++) {
        binding_t *b = &binds[i];
        if (!b->state || !(id_empty(&id) || id_eq(&id, &b->channel) || id_eq(&id, &b->session))) continue;
        push_connector(60, &b->channel, &b->session, b->dir);
        push_connector(61, &b->channel, &b->session, b->dir);
        if (b->state == BOUND) push_stream(49, &b->channel, &b->stream, b->dir == 1 ? 1 : 0);
        b->state = 0;
    }
    pthread_mutex_unlock(&mx);
    return 0;
}

static jboolean has_bind(JNIEnv *env, jobject channelID, int state, int dir)
{
    xid channel = get_xid(env, channelID);
    pthread_mutex_lock(&mx);
    jboolean found = find_bind(&channel, 0, state, dir) != NULL;
    pthread_mutex_unlock(&mx);
    return found;
}

JNI(jboolean, nativeDeamConnectorChannelIsBinded, jobject channelID) { return has_bind(env, channelID, BOUND, 0); }
JNI(jboolean, nativeDeamConnectorChannelIsInProgress, jobject channelID) { return has_bind(env, channelID, IN_PROGRESS, 0); }
JNI(jboolean, nativeDeamConnectorChannelIsIncoming, jobject channelID) { return has_bind(env, channelID, IN_PROGRESS | BOUND, 2); }
JNI(jboolean, nativeDeamConnectorChannelIsOutgoing, jobject channelID) { return has_bind(env, channelID, IN_PROGRESS | BOUND, 1); }

JNI(jboolean, nativeDeamConnectorIsInProgress)
{
    xid any;
    memset(&any, 0, sizeof any);
    pthread_mutex_lock(&mx);
    jboolean found = find_bind(&any, 0, IN_PROGRESS, 0) != NULL;
    pthread_mutex_unlock(&mx);
    return found;
}

/* The other id of a binding found by channel (or session); configured is any binding, the
 * incoming one first. An empty XCXID when there is none. */
static jobject bind_id(JNIEnv *env, jobject object, int by_session, int state)
{
    xid id = get_xid(env, object), result;
    memset(&result, 0, sizeof result);
    pthread_mutex_lock(&mx);
    binding_t *b = find_bind(&id, by_session, state, 2);
    if (!b) b = find_bind(&id, by_session, state, 0);
    if (b) result = by_session ? b->channel : b->session;
    pthread_mutex_unlock(&mx);
    return id_result(env, result);
}

JNI(jobject, nativeDeamConnectorGetBindedChannelID, jobject sessionID) { return bind_id(env, sessionID, 1, BOUND); }
JNI(jobject, nativeDeamConnectorGetBindedSessionID, jobject channelID) { return bind_id(env, channelID, 0, BOUND); }
JNI(jobject, nativeDeamConnectorGetConfiguredChannelID, jobject sessionID) { return bind_id(env, sessionID, 1, IN_PROGRESS | BOUND); }
JNI(jobject, nativeDeamConnectorGetConfiguredSessionID, jobject channelID) { return bind_id(env, channelID, 0, IN_PROGRESS | BOUND); }
JNI(jobject, nativeDeamConnectorGetInProgressChannelID, jobject sessionID) { return bind_id(env, sessionID, 1, IN_PROGRESS); }
JNI(jobject, nativeDeamConnectorGetInProgressSessionID, jobject channelID) { return bind_id(env, channelID, 0, IN_PROGRESS); }

JNI(jboolean, nativeDeamConnectorIsBroadcast)
{
    pthread_mutex_lock(&mx);
    jboolean on = broadcast;
    pthread_mutex_unlock(&mx);
    return on;
}

/* BroadcastStart, and the local stream starts (flow 0) so that the app pushes its buffers;
 * BroadcastStop ends that stream unless an accepted incoming binding still streams. */
static jint set_broadcast(int on)
{
    xid channel = text_id("p2m.bnd.00000000.chnl"), stream;
    pthread_mutex_lock(&mx);
    if (broadcast != on) {
        xid any;
        memset(&any, 0, sizeof any);
        event_t ev = { .kind = EV_BROADCAST, .code = on ? 64 : 65, .a = channel,
            .b = num_id("sync.%08X", ++seq) };
        stream = stream_id(1, 1, 0);
        broadcast = on;
        push(ev);
        if (on) push_stream(48, &channel, &stream, 0);
        else if (!find_bind(&any, 0, BOUND, 2)) push_stream(49, &channel, &stream, 0);
    }
    pthread_mutex_unlock(&mx);
    return 0;
}

JNI(jint, nativeDeamConnectorStartBroadcast) { return set_broadcast(1); }
JNI(jint, nativeDeamConnectorStopBroadcast) { return set_broadcast(0); }
JNI(jint, nativeDeamConnectorSync) { return 0; }

/* ---------------------------------------------------------------- media */

static jint push_buffer(JNIEnv *env, jobject streamID, jlong length, int video)
{
    xid id = get_xid(env, streamID);
    pthread_mutex_lock(&mx);
    stream_t *s = NULL;
    for (int i = 0; i < MAXSTREAMS && !s; i++)
        if (id_eq(&streams[i].id, &id) || (id_empty(&streams[i].id) && !streams[i].frames)) s = &streams[i];
    if (s) {
        s->id = id;
        s->frames++;
        s->bytes += length;
    }
    if (!interval_bytes) report_ms = now_ms(CLOCK_MONOTONIC);
    interval_bytes += length;
    interval_frames += video;
    pthread_mutex_unlock(&mx);
    return 0;
}

JNI(jint, nativeDeamMediaAudioPushBuffer, jobject streamID, jobject buffer, jlong length, jobject push, jobject info)
{
    return push_buffer(env, streamID, length, 0);
}

JNI(jint, nativeDeamMediaVideoPushBuffer, jobject streamID, jobject buffer, jlong length, jobject push, jobject info)
{
    return push_buffer(env, streamID, length, 1);
}

/* Keeps the Surface (the second argument, as VideoActivity passes it) and draws nothing. */
JNI(jint, nativeDeamMediaConfigurePreview, jobject object, jobject configuration)
{
    jobject target = configuration ? configuration : object;
    pthread_mutex_lock(&mx);
    if (surface) (*env)->DeleteGlobalRef(env, surface);
    surface = target ? (*env)->NewGlobalRef(env, target) : NULL;
    pthread_mutex_unlock(&mx);
    return 0;
}

static device_t *new_dev(const xid *id, int video, int output)
{
    device_t *d = find_dev(id);
    for (int i = 0; i < MAXDEV && !d; i++)
        if (id_empty(&devs[i].id)) d = &devs[i];
    if (d) {
        memset(d, 0, sizeof *d);
        d->id = *id, d->video = video, d->output = output;
    }
    return d;
}

JNI(jint, nativeDeamMediaCreateVirtualAudioDevice, jobject dimension, jint source, jint encoding, jint input,
    jint output, jobject streamID, jstring name)
{
    xid id = get_xid(env, streamID);
    dim_t dim = get_dim(env, dimension);
    pthread_mutex_lock(&mx);
    device_t *d = new_dev(&id, 0, output);
    if (d) d->dim = dim;
    pthread_mutex_unlock(&mx);
    return d ? 0 : -1;
}

/* Resolutions: 0 automatic (the last valid one given), 1 maximum (the largest given), then
 * super/high/medium/classic/low: the maximum brought down to 1080/720/540/480/360 lines. */
static void derive(device_t *d, const res_t given[3])
{
    static const int lines[] = { 1080, 720, 540, 480, 360 };
    res_t max = { 0, 0, 0, 0 }, last = { 0, 0, 0, 0 };
    for (int i = 0; i < 3; i++) {
        if (!res_valid(&given[i])) continue;
        last = given[i];
        if ((long long)given[i].w * given[i].h > (long long)max.w * max.h) max = given[i];
    }
    d->res[0] = last;
    d->res[1] = max;
    for (int i = 0; i < 5; i++) {
        res_t r = max;
        int shorter = r.w < r.h ? r.w : r.h;
        if (shorter > lines[i]) {
            r.w = (int)((long long)r.w * lines[i] / shorter) & ~1;
            r.h = (int)((long long)r.h * lines[i] / shorter) & ~1;
        }
        d->res[2 + i] = r;
    }
}

JNI(jint, nativeDeamMediaCreateVirtualVideoDevice, jobject source, jobject destination, jobject maximum, jint deviceType,
    jint bitrate, jint profile, jint level, jobject streamID, jstring name)
{
    xid id = get_xid(env, streamID);
    res_t given[3] = { get_res(env, source), get_res(env, destination), get_res(env, maximum) };
    pthread_mutex_lock(&mx);
    device_t *d = new_dev(&id, 1, level);
    if (d) derive(d, given);
    pthread_mutex_unlock(&mx);
    return d ? 0 : -1;
}

static jint destroy_dev(JNIEnv *env, jobject streamID)
{
    xid id = get_xid(env, streamID);
    pthread_mutex_lock(&mx);
    device_t *d = find_dev(&id);
    if (d) memset(d, 0, sizeof *d);
    pthread_mutex_unlock(&mx);
    return d ? 0 : -1;
}

JNI(jint, nativeDeamMediaDestroyVirtualAudioDevice, jint type, jobject streamID) { return destroy_dev(env, streamID); }
JNI(jint, nativeDeamMediaDestroyVirtualVideoDevice, jint type, jobject streamID) { return destroy_dev(env, streamID); }

static jint set_dev(JNIEnv *env, xid *slot, jint type, jobject streamID)
{
    xid id = get_xid(env, streamID);
    if (type != 0 && type != 1) return -1;
    pthread_mutex_lock(&mx);
    slot[type] = id;
    pthread_mutex_unlock(&mx);
    return 0;
}

JNI(jint, nativeDeamMediaSetSourceDevice, jint type, jobject streamID) { return set_dev(env, source_dev, type, streamID); }
JNI(jint, nativeDeamMediaSetEntryDevice, jint type, jobject streamID) { return set_dev(env, entry_dev, type, streamID); }
JNI(jint, nativeDeamMediaResetSourceDevice, jint type) { return set_dev(env, source_dev, type, NULL); }
JNI(jint, nativeDeamMediaResetEntryDevice, jint type) { return set_dev(env, entry_dev, type, NULL); }

JNI(jlong, nativeDeamMediaGetVideoResolutionCount, jobject deviceID)
{
    xid id = get_xid(env, deviceID);
    pthread_mutex_lock(&mx);
    device_t *d = find_dev(&id);
    jlong count = d && d->video ? NRES : 0;
    pthread_mutex_unlock(&mx);
    return count;
}

JNI(jobject, nativeDeamMediaGetVideoResolution, jobject deviceID, jlong index)
{
    xid id = get_xid(env, deviceID);
    res_t r = { 0, 0, 0, 0 };
    need_classes(env);
    pthread_mutex_lock(&mx);
    device_t *d = find_dev(&id);
    if (d && d->video && index >= 0 && index < NRES) r = d->res[index];
    pthread_mutex_unlock(&mx);
    return new_res(env, &r);
}

JNI(jint, nativeDeamMediaSelectVideoResolution, jobject deviceID, jobject resolution)
{
    xid id = get_xid(env, deviceID);
    res_t r = get_res(env, resolution);
    int found = 0;
    pthread_mutex_lock(&mx);
    device_t *d = find_dev(&id);
    for (int i = 0; d && d->video && i < NRES && !found; i++)
        if (!memcmp(&d->res[i], &r, sizeof r)) d->sel = i, found = 1;
    pthread_mutex_unlock(&mx);
    return found ? 0 : -1;
}

/* The codecs of this stand-in: [type 0 audio | 1 video][encoder | decoder], entry 0 automatic. */
typedef struct { const char *name; int source, destination; } codec_t;
static const codec_t codecs[2][2][3] = {
    { { { "", FCC_NONE, FCC_NONE }, { "stand-in.pcm", FCC_LPCM, FCC_LPCM } },
      { { "", FCC_NONE, FCC_NONE }, { "stand-in.pcm", FCC_LPCM, FCC_LPCM } } },
    { { { "", FCC_NONE, FCC_NONE }, { "stand-in.h264", FCC_RGBA, FCC_H264 } },
      { { "", FCC_NONE, FCC_NONE }, { "stand-in.h264", FCC_H264, FCC_RGBA }, { "stand-in.h265", FCC_H265, FCC_RGBA } } },
};

static jlong codec_count(jint type, int decoder)
{
    jlong n = 0;
    if (type == 0 || type == 1)
        while (n < 3 && codecs[type][decoder][n].name) n++;
    return n;
}

static jobject codec(JNIEnv *env, jint type, jint index, int decoder)
{
    need_classes(env);
    if (index < 0 || index >= codec_count(type, decoder)) return (*env)->NewObject(env, J.media, J.media_new);
    const codec_t *c = &codecs[type][decoder][index];
    int kind = decoder ? 2 : 1, room = index ? 1 : 0, method = index ? 1 : 0;
    jstring domain = (*env)->NewStringUTF(env, ""), name = (*env)->NewStringUTF(env, c->name);
    jobject audio, video;
    if (type == 1) {
        res_t lo = { 160, 120, 1, 1 }, hi = { 1920, 1080, 60, 1 };
        jobject ext = (*env)->NewObject(env, J.cvext, J.cvext_new, (jlong)0, (jlong)0, new_res(env, &lo), new_res(env, &hi));
        audio = (*env)->NewObject(env, J.caudio, J.caudio_new0);
        video = (*env)->NewObject(env, J.cvideo, J.cvideo_new, kind, method, room, c->source, c->destination, index,
            domain, name, (jlong)0, (jlong)0, ext, ext, (*env)->NewObject(env, J.size, J.size_new, 16, 2));
    } else {
        dim_t lo = { 8000, 1, 16, 0x4C45, 0x53 }, hi = { 48000, 2, 16, 0x4C45, 0x53 };
        jobject ext = (*env)->NewObject(env, J.caext, J.caext_new, (jlong)0, (jlong)0, new_dim(env, &lo), new_dim(env, &hi));
        audio = (*env)->NewObject(env, J.caudio, J.caudio_new, kind, method, room, c->source, c->destination, index,
            domain, name, (jlong)0, (jlong)0, ext, ext);
        video = (*env)->NewObject(env, J.cvideo, J.cvideo_new0);
    }
    return (*env)->NewObject(env, J.media, J.media_new2, audio, video);
}

static jint select_codec(int *selected, jint type, jint index, int decoder)
{
    if (index < 0 || index >= codec_count(type, decoder)) return -1;
    pthread_mutex_lock(&mx);
    selected[type] = index;
    pthread_mutex_unlock(&mx);
    return 0;
}

JNI(jlong, nativeDeamMediaGetEncodersCount, jint type) { return codec_count(type, 0); }
JNI(jlong, nativeDeamMediaGetDecodersCount, jint type) { return codec_count(type, 1); }
JNI(jobject, nativeDeamMediaGetEncoder, jint type, jint option) { return codec(env, type, option, 0); }
JNI(jobject, nativeDeamMediaGetDecoder, jint type, jint option) { return codec(env, type, option, 1); }
JNI(jint, nativeDeamMediaSelectEncoder, jint type, jint option) { return select_codec(encoder, type, option, 0); }
JNI(jint, nativeDeamMediaSelectDecoder, jint type, jint option) { return select_codec(decoder, type, option, 1); }

/* Brightness, contrast, saturation, hue: a Get returns what the last Set (or SendSet) gave. */
enum { BRIGHTNESS, CONTRAST, SATURATION, HUE };

static jobject get_value(JNIEnv *env, int which)
{
    need_classes(env);
    pthread_mutex_lock(&mx);
    value_t v = bcsh[which];
    pthread_mutex_unlock(&mx);
    return (*env)->NewObject(env, J.value, J.value_new, (jlong)v.step, (jlong)v.min, (jlong)v.max, (jlong)v.value);
}

static jint set_value(JNIEnv *env, int which, jobject value)
{
    if (!value) return -1;
    need_classes(env);
    value_t v = { (*env)->GetLongField(env, value, J.v_step), (*env)->GetLongField(env, value, J.v_min),
        (*env)->GetLongField(env, value, J.v_max), (*env)->GetLongField(env, value, J.v_value) };
    pthread_mutex_lock(&mx);
    bcsh[which] = v;
    pthread_mutex_unlock(&mx);
    return 0;
}

JNI(jobject, nativeDeamMediaGetBrightness) { return get_value(env, BRIGHTNESS); }
JNI(jobject, nativeDeamMediaGetContrast) { return get_value(env, CONTRAST); }
JNI(jobject, nativeDeamMediaGetSaturation) { return get_value(env, SATURATION); }
JNI(jobject, nativeDeamMediaGetHue) { return get_value(env, HUE); }
JNI(jint, nativeDeamMediaSetBrightness, jobject value) { return set_value(env, BRIGHTNESS, value); }
JNI(jint, nativeDeamMediaSetContrast, jobject value) { return set_value(env, CONTRAST, value); }
JNI(jint, nativeDeamMediaSetSaturation, jobject value) { return set_value(env, SATURATION, value); }
JNI(jint, nativeDeamMediaSetHue, jobject value) { return set_value(env, HUE, value); }
JNI(jlong, nativeDeamMediaSendSetBrightness, jobject value) { return set_value(env, BRIGHTNESS, value); }
JNI(jlong, nativeDeamMediaSendSetContrast, jobject value) { return set_value(env, CONTRAST, value); }
JNI(jlong, nativeDeamMediaSendSetSaturation, jobject value) { return set_value(env, SATURATION, value); }
JNI(jlong, nativeDeamMediaSendSetHue, jobject value) { return set_value(env, HUE, value); }

static jlong set_int(int *target, int value)
{
    pthread_mutex_lock(&mx);
    *target = value;
    pthread_mutex_unlock(&mx);
    return 0;
}

JNI(jlong, nativeDeamMediaSendSetBitratePolicy, jint policy) { return set_int(&bitrate_policy, policy); }
JNI(jlong, nativeDeamMediaSendSetDelayPreview, jint timeout) { return set_int(&delay_preview, timeout); }
JNI(jlong, nativeDeamMediaSendSetForceAspectRatio, jboolean stretch) { return set_int(&force_aspect, stretch); }

JNI(jlong, nativeDeamMediaSendSetScale, jdouble scaleX, jdouble scaleY)
{
    pthread_mutex_lock(&mx);
    scale_x = scaleX, scale_y = scaleY;
    pthread_mutex_unlock(&mx);
    return 0;
}

JNI(jlong, nativeDeamMediaSendPreviewStart) { return 0; }
JNI(jlong, nativeDeamMediaSendPreviewStop) { return 0; }

/* ---------------------------------------------------------------- node */

/* Node state: 3 (Discovery) once a link is added after Fire, 2 (No connection) when the last one
 * is deleted. */
JNI(jlong, nativeDeamNodeSendLinkAdd, jobject link)
{
    need_classes(env);
    if (link) add_link(env, link);
    return 0;
}

JNI(jlong, nativeDeamNodeSendLinkDel, jobject link)
{
    need_classes(env);
    jobject address = link ? (*env)->GetObjectField(env, link, J.n_address) : NULL;
    jstring name = link ? (*env)->GetObjectField(env, link, J.n_name) : NULL;
    long long ip = address ? (*env)->GetLongField(env, address, J.a_ip) : 0;
    const char *s = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    pthread_mutex_lock(&mx);
    for (int i = 0; i < nlinks; i++) {
        if (links[i].ip != ip || strcmp(links[i].name, s ? s : "")) continue;
        links[i] = links[--nlinks];
        if (fired && !nlinks) push_state(2);
        break;
    }
    pthread_mutex_unlock(&mx);
    if (s) (*env)->ReleaseStringUTFChars(env, name, s);
    return 0;
}

JNI(jlong, nativeDeamNodeSendRequestState)
{
    pthread_mutex_lock(&mx);
    push_state(node_state);
    pthread_mutex_unlock(&mx);
    return 0;
}

JNI(jlong, nativeDeamNodeSendRequestIfaces) { return 0; }
JNI(jlong, nativeDeamNodeSendResync) { return 0; }
JNI(jlong, nativeDeamNodeSendConnect, jobject address) { return 0; }
JNI(jlong, nativeDeamNodeSendDisconnect, jobject address) { return 0; }
JNI(jlong, nativeDeamNodeSendAddBan, jobject userID) { return 0; }
JNI(jlong, nativeDeamNodeSendDeleteBan, jobject userID) { return 0; }
