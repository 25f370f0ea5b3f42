/*
 * Mutable holder for X, Y and Z doubles, filled in as an out parameter.
 */
package com.garrolor.dt.mdev.sequel.driver.java;

import edu.umd.cs.findbugs.annotations.SuppressWarnings;

@SuppressWarnings(value = "UUF_UNUSED_FIELD", justification = "dRGBData is used as 'C style out parameter'")
class C_dXYZ {
    double X;
    double Y;
    double Z;
}
