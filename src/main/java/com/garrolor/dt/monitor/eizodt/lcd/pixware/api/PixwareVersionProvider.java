/*
 * Reports versions for four monitor components. The controller board version is the string given
 * at construction. Config, firmware and firmware type are read from number registers on each
 * request and split into a version and a revision.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AbstractVersionProvider;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.api.Version;

public class PixwareVersionProvider extends AbstractVersionProvider
{
  // ---------- private (member data) ----------
  private final String boardVersion;

  // ---------- protected ----------
  protected PixwareVersionProvider(final PixwareMonitor monitor, final String boardVersion)
  {
    super(monitor, MonitorComponent.CONTROLLER_BOARD, MonitorComponent.CONFIG, MonitorComponent.FIRMWARE,
          MonitorComponent.FIRMWARE_TYPE);
    Verify.notNull("boardVersion", boardVersion);
    this.boardVersion = boardVersion;
  }

  @Override
  protected final Version doGetVersion(final MonitorComponent monitorComponent) throws ResourceException
  {
    // Only the components passed to the superclass constructor have a case here.
    switch(monitorComponent)
    {
    case CONTROLLER_BOARD:
    {
      return new Version(monitorComponent, getBoardVersion());
    }

    case CONFIG:
    {
      return readVersionFromRegister(monitorComponent, RegisterIdent.CONFIG_VERSION);
    }

    case FIRMWARE:
    {
      return readVersionFromRegister(monitorComponent, RegisterIdent.FIRMWARE_VERSION);
    }

    case FIRMWARE_TYPE:
    {
      return readVersionFromRegister(monitorComponent, RegisterIdent.FIRMWARE_TYP);
    }

    default:
      // Any other component yields null.
      return null;
    }
  }

  // ---------- private ----------
  private String getBoardVersion()
  {
    return boardVersion;
  }

  @SuppressWarnings("boxing")
  private Version readVersionFromRegister(final MonitorComponent monitorComponent,
                                          final RegisterIdent registerIdent) throws ResourceException
  {
    // Each call reads the register again; no value is cached.
    long value = getMonitor().getNumberRegister(registerIdent).getValue().longValue();
    // The register value holds version times 100 plus revision, so 1203 gives version 12 and
    // revision 3.
    int version = (int)(value / 100);
    int revision = (int)(value % 100);
    return new Version(monitorComponent, version, revision, 2);
  }

}
