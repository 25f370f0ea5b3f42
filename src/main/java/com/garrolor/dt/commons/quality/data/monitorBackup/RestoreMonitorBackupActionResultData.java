/*
 * Records the outcome of restoring a monitor backup: error messages and the registers that could
 * not be restored, both persisted with the entity. The getters create empty containers on first
 * access, so callers and doGetState never see null. The state is OK only when both containers are
 * empty; otherwise it is STOP.
 */
package com.garrolor.dt.commons.quality.data.monitorBackup;

import com.garrolor.dt.commons.monitor.RegisterValueMap;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityData;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.state.State;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.Transient;

import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.IndexColumn;

@Entity
public class RestoreMonitorBackupActionResultData extends QualityData {

    private static final long serialVersionUID = 1L;

    private List<String> errorStrings;

    private RegisterValueMap notRestoredRegisters;

    public RestoreMonitorBackupActionResultData(final MonitorInfo monitorInfo, final QualityDataType qualityDataType) {
        super(monitorInfo, null, qualityDataType);
    }

    /**
     * Default constructor. Do not use.
     */
    @Deprecated
    public RestoreMonitorBackupActionResultData() {
        super();
    }

    /**
     * Appends through the getter, so it works on a fresh instance whose list was never set.
     */
    @Transient
    public final void addErrorStrings(final Collection<String> newErrorStrings) {
        getErrorStrings().addAll(newErrorStrings);
    }

    @Override
    public final State doGetState() {
        // For example, one error string and no registers gives STOP, while nothing recorded at all
        // gives OK.
        if (getErrorStrings().isEmpty() && getNotRestoredRegisters().isEmpty()) {
            return State.OK;
        }
        return State.STOP;
    }

    @CollectionOfElements(targetElement = String.class, fetch = FetchType.EAGER)
    @IndexColumn(name = "index")
    @Lob
    public List<String> getErrorStrings() {
        // Lazy creation also replaces a null passed to setErrorStrings with a new empty list on
        // the next read.
        if (errorStrings == null) {
            errorStrings = new ArrayList<String>();
        }
        return errorStrings;
    }

    @Embedded
    public RegisterValueMap getNotRestoredRegisters() {
        if (notRestoredRegisters == null) {
            notRestoredRegisters = new RegisterValueMap();
        }
        return notRestoredRegisters;
    }

    /**
     * Stores the given list itself, so later addErrorStrings calls change that same list.
     */
    public void setErrorStrings(final List<String> errorStrings) {
        this.errorStrings = errorStrings;
    }

    public void setNotRestoredRegisters(final RegisterValueMap notRestoredRegisters) {
        this.notRestoredRegisters = notRestoredRegisters;
    }
}
