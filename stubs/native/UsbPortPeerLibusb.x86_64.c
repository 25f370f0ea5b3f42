/*
 * Stand-in for the vendor's native USB HID library (libUsbPortPeerLibusb.x86_64.so, loaded by
 * com.garrolor.dt.comm.usb.UsbPortPeerLibusb through JNILoader).
 * Real devices are driven through Debian's libusb-1.0; the simulated devices that
 * com.garrolor.stubs.bridge.UsbBridge holds are listed after them and handed on to it.
 * A device "pointer" below 4096 stands for simulated device number (pointer - 1).
 */
// LDFLAGS: -lusb-1.0
#include "stub_bridge.h"
#include <stdlib.h>
#include <stdint.h>
#include <libusb-1.0/libusb.h>

#define BRIDGE "com/garrolor/stubs/bridge/UsbBridge"
#define SIM_LIMIT 4096

typedef struct {
    int sim;
    int simIndex;
    int open;
    libusb_device *dev;
    libusb_device_handle *handle;
    int iface;
    unsigned char epIn;
    unsigned char epOut;
    int inSize;
} Peer;

static libusb_context *context;
static int contextState; /* 0 untried, 1 ok, -1 failed */

static libusb_context *usb(void)
{
    if (contextState == 0) {
        contextState = libusb_init(&context) == 0 ? 1 : -1;
    }
    return contextState == 1 ? context : NULL;
}

static int is_sim(jlong device)
{
    return device > 0 && device < SIM_LIMIT;
}

static jint bridge_int(JNIEnv *env, const char *name, int index)
{
    jclass cls;
    jmethodID mid = stub_method(env, &cls, BRIDGE, name, "(I)I");
    return mid == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, mid, index);
}

static jboolean bridge_bool(JNIEnv *env, const char *name, int index)
{
    jclass cls;
    jmethodID mid = stub_method(env, &cls, BRIDGE, name, "(I)Z");
    return mid == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, cls, mid, index);
}

static void usb_throw(JNIEnv *env, const char *what, int code)
{
    char message[200];
    snprintf(message, sizeof(message), "%s failed: %s", what, libusb_error_name(code));
    stub_throw(env, message);
}

JNIEXPORT jlong JNICALL Java_com_garrolor_dt_comm_usb_UsbPortPeerLibusb_jniCreate(JNIEnv *env, jobject self)
{
    Peer *peer = calloc(1, sizeof(Peer));
    if (peer == NULL) {
        stub_throw(env, "out of memory");
        return 0;
    }
    return (jlong) (intptr_t) peer;
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_comm_usb_UsbPortPeerLibusb_jniDestroy(JNIEnv *env, jobject self, jlong peerAddress)
{
    free((Peer *) (intptr_t) peerAddress);
}

JNIEXPORT jlongArray JNICALL Java_com_garrolor_dt_comm_usb_UsbPortPeerLibusb_jniEnumerate(JNIEnv *env, jobject self)
{
    libusb_device **list = NULL;
    ssize_t real = 0;
    jint simulated = bridge_int(env, "deviceCount", 0);
    jlongArray result;
    jlong *values;
    ssize_t i;
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    if (simulated < 0) {
        simulated = 0;
    }
    if (usb() != NULL) {
        real = libusb_get_device_list(context, &list);
        if (real < 0) {
            real = 0;
        }
    }
    result = (*env)->NewLongArray(env, (jsize) (real + simulated));
    values = (*env)->GetLongArrayElements(env, result, NULL);
    for (i = 0; i < real; i++) {
        /* the list is freed without unreferencing, so every pointer stays valid */
        values[i] = (jlong) (intptr_t) list[i];
    }
    for (i = 0; i < simulated; i++) {
        values[real + i] = i + 1;
    }
    (*env)->ReleaseLongArrayElements(env, result, values, 0);
    if (list != NULL) {
        libusb_free_device_list(list, 0);
    }
    return result;
}

JNIEXPORT jint JNICALL Java_com_garrolor_dt_comm_usb_UsbPortPeerLibusb_jniGetVendorId(JNIEnv *env, jobject self, jlong device)
{
    struct libusb_device_descriptor descriptor;
    if (is_sim(device)) {
        return bridge_int(env, "vendorId", (int) device - 1);
    }
    if (libusb_get_device_descriptor((libusb_device *) (intptr_t) device, &descriptor) != 0) {
        return 0;
    }
    return descriptor.idVendor;
}

JNIEXPORT jint JNICALL Java_com_garrolor_dt_comm_usb_UsbPortPeerLibusb_jniGetProductId(JNIEnv *env, jobject self, jlong device)
{
    struct libusb_device_descriptor descriptor;
    if (is_sim(device)) {
        return bridge_int(env, "productId", (int) device - 1);
    }
    if (libusb_get_device_descriptor((libusb_device *) (intptr_t) device, &descriptor) != 0) {
        return 0;
    }
    return descriptor.idProduct;
}

/* Finds the first HID interface of a real device and, if asked, its interrupt endpoints. */
static int find_hid_interface(libusb_device *dev, Peer *peer)
{
    struct libusb_config_descriptor *config;
    int result = -1;
    int i, a, e;
    if (libusb_get_active_config_descriptor(dev, &config) != 0
            && libusb_get_config_descriptor(dev, 0, &config) != 0) {
        return -1;
    }
    for (i = 0; i < config->bNumInterfaces && result < 0; i++) {
        for (a = 0; a < config->interface[i].num_altsetting && result < 0; a++) {
            const struct libusb_interface_descriptor *alt = &config->interface[i].altsetting[a];
            if (alt->bInterfaceClass != LIBUSB_CLASS_HID) {
                continue;
            }
            result = alt->bInterfaceNumber;
            if (peer != NULL) {
                for (e = 0; e < alt->bNumEndpoints; e++) {
                    const struct libusb_endpoint_descriptor *ep = &alt->endpoint[e];
                    if ((ep->bmAttributes & 3) != LIBUSB_TRANSFER_TYPE_INTERRUPT) {
                        continue;
                    }
                    if (ep->bEndpointAddress & LIBUSB_ENDPOINT_IN) {
                        peer->epIn = ep->bEndpointAddress;
                        peer->inSize = ep->wMaxPacketSize;
                    } else {
                        peer->epOut = ep->bEndpointAddress;
                    }
                }
            }
        }
    }
    libusb_free_config_descriptor(config);
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_garrolor_dt_comm_usb_UsbPortPeerLibusb_jniIsHidDevice(JNIEnv *env, jobject self, jlong device)
{
    if (is_sim(device)) {
        return bridge_bool(env, "isHid", (int) device - 1);
    }
    return find_hid_interface((libusb_device *) (intptr_t) device, NULL) >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_comm_usb_UsbPortPeerLibusb_jniOpen(JNIEnv *env, jobject self, jlong peerAddress, jlong device)
{
    Peer *peer = (Peer *) (intptr_t) peerAddress;
    int rc;
    if (is_sim(device)) {
        if (!bridge_bool(env, "open", (int) device - 1)) {
            stub_throw(env, "simulated USB device is not connected");
            return;
        }
        peer->sim = 1;
        peer->simIndex = (int) device - 1;
        peer->open = 1;
        return;
    }
    peer->sim = 0;
    peer->dev = (libusb_device *) (intptr_t) device;
    peer->iface = find_hid_interface(peer->dev, peer);
    if (peer->iface < 0) {
        peer->iface = 0;
    }
    rc = libusb_open(peer->dev, &peer->handle);
    if (rc != 0) {
        usb_throw(env, "libusb_open", rc);
        return;
    }
    libusb_set_auto_detach_kernel_driver(peer->handle, 1);
    rc = libusb_claim_interface(peer->handle, peer->iface);
    if (rc != 0) {
        libusb_close(peer->handle);
        peer->handle = NULL;
        usb_throw(env, "libusb_claim_interface", rc);
        return;
    }
    peer->open = 1;
}

JNIEXPORT jboolean JNICALL Java_com_garrolor_dt_comm_usb_UsbPortPeerLibusb_jniIsOpen(JNIEnv *env, jobject self, jlong peerAddress)
{
    Peer *peer = (Peer *) (intptr_t) peerAddress;
    return peer != NULL && peer->open ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_comm_usb_UsbPortPeerLibusb_jniClose(JNIEnv *env, jobject self, jlong peerAddress)
{
    Peer *peer = (Peer *) (intptr_t) peerAddress;
    if (!peer->open) {
        return;
    }
    peer->open = 0;
    if (peer->sim) {
        jclass cls;
        jmethodID mid = stub_method(env, &cls, BRIDGE, "close", "(I)V");
        if (mid != NULL) {
            (*env)->CallStaticVoidMethod(env, cls, mid, peer->simIndex);
        }
        return;
    }
    libusb_release_interface(peer->handle, peer->iface);
    libusb_close(peer->handle);
    peer->handle = NULL;
}

JNIEXPORT jint JNICALL Java_com_garrolor_dt_comm_usb_UsbPortPeerLibusb_jniGetInterface(JNIEnv *env, jobject self, jlong peerAddress)
{
    Peer *peer = (Peer *) (intptr_t) peerAddress;
    if (peer->sim) {
        return bridge_int(env, "iface", peer->simIndex);
    }
    return peer->iface;
}

JNIEXPORT jstring JNICALL Java_com_garrolor_dt_comm_usb_UsbPortPeerLibusb_jniGetSerialNumber(JNIEnv *env, jobject self, jlong peerAddress)
{
    Peer *peer = (Peer *) (intptr_t) peerAddress;
    struct libusb_device_descriptor descriptor;
    unsigned char text[256];
    if (peer->sim) {
        jclass cls;
        jmethodID mid = stub_method(env, &cls, BRIDGE, "serial", "(I)Ljava/lang/String;");
        return mid == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, cls, mid, peer->simIndex);
    }
    if (peer->handle == NULL || libusb_get_device_descriptor(peer->dev, &descriptor) != 0
            || descriptor.iSerialNumber == 0
            || libusb_get_string_descriptor_ascii(peer->handle, descriptor.iSerialNumber, text, sizeof(text)) < 0) {
        return NULL;
    }
    return (*env)->NewStringUTF(env, (const char *) text);
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_comm_usb_UsbPortPeerLibusb_jniUsbControlMsg(JNIEnv *env, jobject self, jlong peerAddress,
        jint requestType, jint request, jint value, jint index, jbyteArray data, jint offset, jint length)
{
    Peer *peer = (Peer *) (intptr_t) peerAddress;
    jbyte *bytes;
    int rc;
    if (peer->sim) {
        jclass cls;
        jmethodID mid = stub_method(env, &cls, BRIDGE, "control", "(IIIII[BII)I");
        if (mid == NULL) {
            return;
        }
        rc = (*env)->CallStaticIntMethod(env, cls, mid, peer->simIndex, requestType, request, value, index, data, offset, length);
        if (rc < 0 && !(*env)->ExceptionCheck(env)) {
            stub_throw(env, "control transfer failed (pipe stall)");
        }
        return;
    }
    if (peer->handle == NULL) {
        stub_throw(env, "device not open");
        return;
    }
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    rc = libusb_control_transfer(peer->handle, (uint8_t) requestType, (uint8_t) request, (uint16_t) value, (uint16_t) index,
            (unsigned char *) bytes + offset, (uint16_t) length, 5000);
    (*env)->ReleaseByteArrayElements(env, data, bytes, 0);
    if (rc < 0) {
        usb_throw(env, "libusb_control_transfer", rc);
    }
}

JNIEXPORT jint JNICALL Java_com_garrolor_dt_comm_usb_UsbPortPeerLibusb_jniRead(JNIEnv *env, jobject self, jlong peerAddress,
        jbyteArray data, jint offset, jint length, jlong timeout)
{
    Peer *peer = (Peer *) (intptr_t) peerAddress;
    unsigned char buffer[1024];
    int transferred = 0;
    int rc;
    if (peer->sim) {
        jclass cls;
        jmethodID mid = stub_method(env, &cls, BRIDGE, "readInterrupt", "(I[BIIJ)I");
        return mid == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, mid, peer->simIndex, data, offset, length, timeout);
    }
    if (peer->handle == NULL || peer->epIn == 0) {
        stub_throw(env, "no interrupt IN endpoint");
        return -1;
    }
    rc = libusb_interrupt_transfer(peer->handle, peer->epIn, buffer,
            peer->inSize > 0 && peer->inSize <= (int) sizeof(buffer) ? peer->inSize : (int) sizeof(buffer),
            &transferred, timeout > 0 ? (unsigned int) timeout : 1);
    if (rc == LIBUSB_ERROR_TIMEOUT && transferred == 0) {
        return -1;
    }
    if (rc != 0 && rc != LIBUSB_ERROR_TIMEOUT) {
        usb_throw(env, "libusb_interrupt_transfer", rc);
        return -1;
    }
    if (transferred > length) {
        transferred = length;
    }
    (*env)->SetByteArrayRegion(env, data, offset, transferred, (jbyte *) buffer);
    return transferred;
}

JNIEXPORT jint JNICALL Java_com_garrolor_dt_comm_usb_UsbPortPeerLibusb_jniWrite(JNIEnv *env, jobject self, jlong peerAddress,
        jbyteArray data, jint offset, jint length, jint fill, jlong timeout)
{
    Peer *peer = (Peer *) (intptr_t) peerAddress;
    jsize arrayLength = (*env)->GetArrayLength(env, data);
    jint copy = length;
    unsigned char *buffer;
    int transferred = 0;
    int rc;
    if (offset + copy > arrayLength) {
        copy = arrayLength - offset;
    }
    if (copy < 0) {
        copy = 0;
    }
    if (peer->sim) {
        jclass cls;
        jmethodID mid = stub_method(env, &cls, BRIDGE, "writeInterrupt", "(I[BIIJ)I");
        if (mid == NULL) {
            return 0;
        }
        rc = (*env)->CallStaticIntMethod(env, cls, mid, peer->simIndex, data, offset, copy, timeout);
        if (rc < 0 && !(*env)->ExceptionCheck(env)) {
            stub_throw(env, "USB write failed: device not connected");
        }
        return rc < 0 ? 0 : length;
    }
    if (peer->handle == NULL) {
        stub_throw(env, "device not open");
        return 0;
    }
    if (fill < 0) {
        fill = 0;
    }
    buffer = calloc(1, length + fill + 1);
    (*env)->GetByteArrayRegion(env, data, offset, copy, (jbyte *) buffer);
    if (peer->epOut != 0) {
        rc = libusb_interrupt_transfer(peer->handle, peer->epOut, buffer, length + fill, &transferred,
                timeout > 0 ? (unsigned int) timeout : 1);
    } else {
        /* HID devices without an OUT endpoint take output reports as SET_REPORT (output, id 0) */
        rc = libusb_control_transfer(peer->handle, 0x21, 0x09, 0x0200, (uint16_t) peer->iface, buffer,
                (uint16_t) (length + fill), (unsigned int) timeout);
        transferred = rc < 0 ? 0 : rc;
        rc = rc < 0 ? rc : 0;
    }
    free(buffer);
    if (rc != 0) {
        usb_throw(env, "USB write", rc);
        return 0;
    }
    return transferred >= length ? length : transferred;
}
