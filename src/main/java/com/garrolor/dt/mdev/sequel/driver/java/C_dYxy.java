/*
 * Mutable holder for Y, x, y and z doubles, which toString prints in that order.
 */
package com.garrolor.dt.mdev.sequel.driver.java;

class C_dYxy {
    public double Y;
    public double x;
    public double y;
    public double z;

    @Override
    public String toString() {
        return String.format("C_dYxy[Y=%s; x=%s; y=%s; z=%s]", Y, x, y, z);
    }

}
