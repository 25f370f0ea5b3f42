/*
 * Register-level prog, read and write operations on raw bytes, each protocol reporting its Monitor
 * through getMonitor.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * Common protocol commands.
 */
public interface CommProtocol {

  void prog(Register<?> register) throws ResourceException;

  Monitor getMonitor();

  /**
   * Listeners are varargs, so callers may pass none.
   */
  byte[] read(Register<?> register, ProgressListener... listeners) throws ResourceException;

  void write(Register<?> register, byte[] value) throws ResourceException;

}
