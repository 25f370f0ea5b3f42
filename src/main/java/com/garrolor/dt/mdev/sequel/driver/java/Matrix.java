package com.garrolor.dt.mdev.sequel.driver.java;

/**
 * This class contains static mathematical functions.
 *
 */
class Matrix {

    /*******************************************************
     FUNCTION:	matMult

     INPUT:		double *,int,int,double *,int,int,double *

     RETURN:		ErrorCode

     ********************************************************
     */
    static Structs.ErrorCode matMult(
            double[] arrA, int nrow, int pcol, double[] arrB, int prow, int ncol, double[] arrOut) {
        int i, j, k, cptr, dptr, eptr;

        // Verify that matrices are in the correct order
        //
        if (pcol != prow) {
            // On a dimension mismatch, arrOut is left untouched.
            return Structs.ErrorCode.ERR_INVALID_MATRICES_ORDER;
        }

        // Take advantage of our knowledge of the internal
        //	linear representations of linear arrays.
        //
        for (i = 0; i < nrow; i++) {
            for (j = 0; j < ncol; j++) {
                cptr = i * ncol + j;
                arrOut[cptr] = 0.0;
                int ibase = i * pcol;
                for (k = 0; k < pcol; k++) {
                    dptr = ibase + k;
                    eptr = k * ncol + j;
                    arrOut[cptr] += arrA[dptr] * arrB[eptr];
                }
            }
        }
        return Structs.ErrorCode.SUCCESS;
    }    // end matMult
}
