/*
 * Stand-in for the vendor's MDM graphics board DDC library, first generation
 * (libMdm1LibAdapter.x86_64.so, loaded by com.garrolor.dt.comm.ddc.mdm.linux.Mdm1LibAdapter when
 * /dev/rv0 exists). The board's DDC ports are simulated buses named "mdm:PORT" in
 * com.garrolor.stubs.bridge.I2cBridge.
 */
#include "i2c_bridge.h"

JNIEXPORT jint JNICALL Java_com_garrolor_dt_comm_ddc_mdm_linux_Mdm1LibAdapter_jniOpen(JNIEnv *env, jclass cls, jstring device, jstring port)
{
    return i2c_open_mdm(env, port);
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_comm_ddc_mdm_linux_Mdm1LibAdapter_jniClose(JNIEnv *env, jclass cls, jint handle)
{
    i2c_close(env, handle);
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_comm_ddc_mdm_linux_Mdm1LibAdapter_jniReadWrite(JNIEnv *env, jclass cls, jint handle,
        jint address, jbyteArray source, jbyteArray destination)
{
    i2c_transfer(env, handle, address, source, destination);
}
