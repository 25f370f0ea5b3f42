/*
 * Stand-in for the vendor's native serial port library (libSerialPort.x86_64.so, loaded by
 * com.garrolor.dt.comm.serialport.SerialPort through JNILoader).
 * A port that the simulation (com.garrolor.stubs.bridge.SerialBridge) holds a simulated device
 * for is handed on to it; every other port is a real tty driven through termios.
 */
#include "stub_bridge.h"
#include <fcntl.h>
#include <unistd.h>
#include <errno.h>
#include <termios.h>
#include <poll.h>
#include <sys/ioctl.h>
#include <sys/time.h>

#define BRIDGE "com/garrolor/stubs/bridge/SerialBridge"
#define SIM_BASE 0x40000000

static int is_sim(jint handle)
{
    return handle >= SIM_BASE;
}

static long now_ms(void)
{
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return tv.tv_sec * 1000L + tv.tv_usec / 1000;
}

JNIEXPORT jint JNICALL Java_com_garrolor_dt_comm_serialport_SerialPort_jniOpen__I(JNIEnv *env, jclass cls, jint comId)
{
    stub_throw(env, "COM port numbers are not supported on this system");
    return -1;
}

JNIEXPORT jint JNICALL Java_com_garrolor_dt_comm_serialport_SerialPort_jniOpen__Ljava_lang_String_2(JNIEnv *env, jclass cls, jstring portName)
{
    jclass bridge;
    jmethodID mid = stub_method(env, &bridge, BRIDGE, "open", "(Ljava/lang/String;)I");
    const char *name;
    jint sim;
    int fd;
    struct termios tio;
    char message[300];
    if (mid == NULL) {
        return -1;
    }
    sim = (*env)->CallStaticIntMethod(env, bridge, mid, portName);
    if ((*env)->ExceptionCheck(env)) {
        return -1;
    }
    if (sim >= 0) {
        return SIM_BASE + sim;
    }
    name = (*env)->GetStringUTFChars(env, portName, NULL);
    fd = open(name, O_RDWR | O_NOCTTY | O_NONBLOCK);
    if (fd < 0) {
        snprintf(message, sizeof(message), "can't open %s: %s", name, strerror(errno));
        (*env)->ReleaseStringUTFChars(env, portName, name);
        stub_throw(env, message);
        return -1;
    }
    (*env)->ReleaseStringUTFChars(env, portName, name);
    if (tcgetattr(fd, &tio) == 0) {
        cfmakeraw(&tio);
        tio.c_cflag |= CLOCAL | CREAD;
        tcsetattr(fd, TCSANOW, &tio);
    }
    return fd;
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_comm_serialport_SerialPort_jniClose(JNIEnv *env, jclass cls, jint handle)
{
    if (is_sim(handle)) {
        jclass bridge;
        jmethodID mid = stub_method(env, &bridge, BRIDGE, "close", "(I)V");
        if (mid != NULL) {
            (*env)->CallStaticVoidMethod(env, bridge, mid, handle - SIM_BASE);
        }
        return;
    }
    if (close(handle) != 0) {
        stub_throw(env, strerror(errno));
    }
}

JNIEXPORT jint JNICALL Java_com_garrolor_dt_comm_serialport_SerialPort_jniWrite(JNIEnv *env, jclass cls, jint handle, jbyteArray data, jint timeout)
{
    jsize length = (*env)->GetArrayLength(env, data);
    jbyte *bytes;
    jsize written = 0;
    long end = now_ms() + timeout;
    if (is_sim(handle)) {
        jclass bridge;
        jmethodID mid = stub_method(env, &bridge, BRIDGE, "write", "(I[B)I");
        if (mid == NULL) {
            return 0;
        }
        return (*env)->CallStaticIntMethod(env, bridge, mid, handle - SIM_BASE, data);
    }
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    while (written < length) {
        ssize_t n = write(handle, bytes + written, length - written);
        if (n > 0) {
            written += n;
        } else if (n < 0 && errno != EAGAIN) {
            (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
            stub_throw(env, strerror(errno));
            return written;
        } else {
            struct pollfd pfd = { handle, POLLOUT, 0 };
            long left = end - now_ms();
            if (left <= 0) {
                break;
            }
            poll(&pfd, 1, (int) left);
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return written;
}

JNIEXPORT jint JNICALL Java_com_garrolor_dt_comm_serialport_SerialPort_jniRead(JNIEnv *env, jclass cls, jint handle, jbyteArray data, jint timeout)
{
    jsize length = (*env)->GetArrayLength(env, data);
    jbyte *bytes;
    jsize got = 0;
    long end = now_ms() + timeout;
    if (is_sim(handle)) {
        jclass bridge;
        jmethodID mid = stub_method(env, &bridge, BRIDGE, "read", "(I[BI)I");
        if (mid == NULL) {
            return 0;
        }
        return (*env)->CallStaticIntMethod(env, bridge, mid, handle - SIM_BASE, data, timeout);
    }
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    while (got < length) {
        ssize_t n = read(handle, bytes + got, length - got);
        if (n > 0) {
            got += n;
        } else if (n < 0 && errno != EAGAIN) {
            (*env)->ReleaseByteArrayElements(env, data, bytes, 0);
            stub_throw(env, strerror(errno));
            return got;
        } else {
            struct pollfd pfd = { handle, POLLIN, 0 };
            long left = end - now_ms();
            if (left <= 0) {
                break;
            }
            poll(&pfd, 1, (int) left);
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, 0);
    return got;
}

static speed_t to_speed(jint baudrate)
{
    switch (baudrate) {
    case 1200: return B1200;
    case 2400: return B2400;
    case 4800: return B4800;
    case 19200: return B19200;
    case 38400: return B38400;
    case 57600: return B57600;
    case 115200: return B115200;
    case 230400: return B230400;
    default: return B9600;
    }
}

/* parity, stop bits and byte size come in the values of the Windows DCB fields. */
JNIEXPORT void JNICALL Java_com_garrolor_dt_comm_serialport_SerialPort_jniSetCommParams(JNIEnv *env, jclass cls, jint handle, jint baudrate, jbyte parity, jbyte stopBits, jbyte byteSize)
{
    struct termios tio;
    if (is_sim(handle)) {
        return;
    }
    if (tcgetattr(handle, &tio) != 0) {
        stub_throw(env, strerror(errno));
        return;
    }
    cfsetispeed(&tio, to_speed(baudrate));
    cfsetospeed(&tio, to_speed(baudrate));
    tio.c_cflag &= ~(CSIZE | PARENB | PARODD | CSTOPB);
    switch (byteSize) {
    case 5: tio.c_cflag |= CS5; break;
    case 6: tio.c_cflag |= CS6; break;
    case 7: tio.c_cflag |= CS7; break;
    default: tio.c_cflag |= CS8; break;
    }
    if (parity == 1) {
        tio.c_cflag |= PARENB | PARODD;
    } else if (parity == 2) {
        tio.c_cflag |= PARENB;
    }
    if (stopBits == 2) {
        tio.c_cflag |= CSTOPB;
    }
    if (tcsetattr(handle, TCSANOW, &tio) != 0) {
        stub_throw(env, strerror(errno));
    }
}

JNIEXPORT jint JNICALL Java_com_garrolor_dt_comm_serialport_SerialPort_jniGetAvailableByteCount(JNIEnv *env, jclass cls, jint handle)
{
    int count = 0;
    if (is_sim(handle)) {
        jclass bridge;
        jmethodID mid = stub_method(env, &bridge, BRIDGE, "available", "(I)I");
        if (mid == NULL) {
            return 0;
        }
        return (*env)->CallStaticIntMethod(env, bridge, mid, handle - SIM_BASE);
    }
    if (ioctl(handle, FIONREAD, &count) != 0) {
        stub_throw(env, strerror(errno));
    }
    return count;
}
