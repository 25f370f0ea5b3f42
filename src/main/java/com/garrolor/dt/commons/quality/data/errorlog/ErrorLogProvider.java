/*
 * Reads and clears an error log; both calls may throw ResourceException.
 */
package com.garrolor.dt.commons.quality.data.errorlog;

import com.garrolor.dt.commons.resourceman.ResourceException;

public interface ErrorLogProvider {

    ErrorLog getErrorLog() throws ResourceException;


    void clearErrorLog() throws ResourceException;
}
