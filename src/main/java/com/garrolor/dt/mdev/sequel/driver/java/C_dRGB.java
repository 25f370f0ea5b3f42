package com.garrolor.dt.mdev.sequel.driver.java;

/** container of a RGB with double precision. */
class C_dRGB {

    /** double precision red value. */
    double R;

    /** double precision green value. */
    double G;

    /** double precision blue value. */
    double B;
}
