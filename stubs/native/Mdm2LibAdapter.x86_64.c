/*
 * Stand-in for the vendor's MDM graphics board DDC library, second generation
 * (libMdm2LibAdapter.x86_64.so, loaded by com.garrolor.dt.comm.ddc.mdm.linux.Mdm2LibAdapter when
 * /tmp/mdmGraphic names RV770 or BARTS). The board's DDC ports are simulated buses named
 * "mdm:PORT" in com.garrolor.stubs.bridge.I2cBridge.
 */
#include "i2c_bridge.h"

JNIEXPORT jint JNICALL Java_com_garrolor_dt_comm_ddc_mdm_linux_Mdm2LibAdapter_mdmOpen(JNIEnv *env, jclass cls, jstring port, jint displayIndex)
{
    return i2c_open_mdm(env, port);
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_comm_ddc_mdm_linux_Mdm2LibAdapter_mdmClose(JNIEnv *env, jclass cls, jint handle)
{
    i2c_close(env, handle);
}

JNIEXPORT void JNICALL Java_com_garrolor_dt_comm_ddc_mdm_linux_Mdm2LibAdapter_mdmWriteRead(JNIEnv *env, jclass cls, jint handle,
        jint address, jbyteArray source, jbyteArray destination)
{
    i2c_transfer(env, handle, address, source, destination);
}
