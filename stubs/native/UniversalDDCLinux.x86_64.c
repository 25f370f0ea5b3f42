/*
 * Stand-in for the vendor's native DDC library for Linux (libUniversalDDCLinux.x86_64.so, loaded
 * by com.garrolor.dt.comm.ddc.universal.linux.UniversalDDCLinux through JNILoader).
 * A /dev/i2c-N port is driven through the kernel's i2c-dev interface (I2C_RDWR); a port name that
 * com.garrolor.stubs.bridge.I2cBridge knows as a simulated bus is handed on to it.
 */
#include "i2c_bridge.h"
#include <fcntl.h>
#include <unistd.h>
#include <errno.h>
#include <stdlib.h>
#include <sys/ioctl.h>
#include <linux/i2c.h>
#include <linux/i2c-dev.h>

#define SIM_BASE 0x40000000

static void i2c_dev_throw(JNIEnv *env, const char *what)
{
    char message[200];
    snprintf(message, sizeof(message), "%s: %s", what, strerror(errno));
    stub_throw(env, message);
}

JNIEXPORT jint JNICALL Java_com_garrolor_dt_comm_ddc_universal_linux_UniversalDDCLinux_jniOpen(JNIEnv *env, jclass cls, jstring phyPortId)
{
    const char *name = (*env)->GetStringUTFChars(env, phyPortId, NULL);
    jint sim = i2c_open(env, name);
    int fd;
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ReleaseStringUTFChars(env, phyPortId, name);
        return -1;
    }
    if (sim >= 0) {
        (*env)->ReleaseStringUTFChars(env, phyPortId, name);
        return SIM_BASE + sim;
    }
    fd = open(name, O_RDWR);
    if (fd < 0) {
        i2c_dev_throw(env, name);
    }
    (*env)->ReleaseStringUTFChars(env, phyPortId, name);
    return fd;
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_comm_ddc_universal_linux_UniversalDDCLinux_jniClose(JNIEnv *env, jclass cls, jint handle)
{
    if (handle >= SIM_BASE) {
        i2c_close(env, handle - SIM_BASE);
    } else if (close(handle) != 0) {
        i2c_dev_throw(env, "close");
    }
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_comm_ddc_universal_linux_UniversalDDCLinux_jniRead(JNIEnv *env, jclass cls, jint handle,
        jbyte busAddr, jbyteArray readBuffer, jbyte readCmd, jint waitMsec)
{
    jsize length = (*env)->GetArrayLength(env, readBuffer);
    unsigned char command = (unsigned char) readCmd;
    unsigned char *buffer;
    struct i2c_msg messages[2];
    struct i2c_rdwr_ioctl_data transfer;
    if (handle >= SIM_BASE) {
        jbyteArray write = (*env)->NewByteArray(env, 1);
        (*env)->SetByteArrayRegion(env, write, 0, 1, &readCmd);
        if (waitMsec > 0) {
            usleep(waitMsec * 1000);
        }
        i2c_transfer(env, handle - SIM_BASE, busAddr, write, readBuffer);
        return;
    }
    buffer = malloc(length > 0 ? length : 1);
    messages[0].addr = (unsigned char) busAddr >> 1;
    messages[0].flags = 0;
    messages[0].len = 1;
    messages[0].buf = &command;
    messages[1].addr = (unsigned char) busAddr >> 1;
    messages[1].flags = I2C_M_RD;
    messages[1].len = (unsigned short) length;
    messages[1].buf = buffer;
    transfer.msgs = messages;
    transfer.nmsgs = 1;
    if (ioctl(handle, I2C_RDWR, &transfer) < 0) {
        free(buffer);
        i2c_dev_throw(env, "I2C write of the read command");
        return;
    }
    if (waitMsec > 0) {
        usleep(waitMsec * 1000);
    }
    transfer.msgs = &messages[1];
    if (ioctl(handle, I2C_RDWR, &transfer) < 0) {
        free(buffer);
        i2c_dev_throw(env, "I2C read");
        return;
    }
    (*env)->SetByteArrayRegion(env, readBuffer, 0, length, (jbyte *) buffer);
    free(buffer);
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_comm_ddc_universal_linux_UniversalDDCLinux_jniWrite(JNIEnv *env, jclass cls, jint handle,
        jbyte busAddr, jbyteArray writeData, jbyte writeCommand)
{
    jsize length = (*env)->GetArrayLength(env, writeData);
    unsigned char *buffer = malloc(length + 1);
    struct i2c_msg message;
    struct i2c_rdwr_ioctl_data transfer;
    buffer[0] = (unsigned char) writeCommand;
    (*env)->GetByteArrayRegion(env, writeData, 0, length, (jbyte *) buffer + 1);
    if (handle >= SIM_BASE) {
        jbyteArray write = (*env)->NewByteArray(env, length + 1);
        (*env)->SetByteArrayRegion(env, write, 0, length + 1, (jbyte *) buffer);
        free(buffer);
        i2c_transfer(env, handle - SIM_BASE, busAddr, write, NULL);
        return;
    }
    message.addr = (unsigned char) busAddr >> 1;
    message.flags = 0;
    message.len = (unsigned short) (length + 1);
    message.buf = buffer;
    transfer.msgs = &message;
    transfer.nmsgs = 1;
    if (ioctl(handle, I2C_RDWR, &transfer) < 0) {
        i2c_dev_throw(env, "I2C write");
    }
    free(buffer);
}
