/*
 * Gives subclasses shared access to the helper objects of one SequelLMDriverJava. Each protected
 * final getter forwards to the driver given at construction, so subclasses need no references of
 * their own.
 */
package com.garrolor.dt.mdev.sequel.driver.java;

/**
 * <p>Base class for all Java classes in the Sequel driver implementation which provides default access to all
 * {@link SequelLMDriverJava} helper beans.</p>
 */
public abstract class AbstractSequelDriverFunction {

    /**
     * Set only by the constructor; every getter reads through it.
     */
    private SequelLMDriverJava driver;

    /**
     * There is no null check here, so a null driver fails with a NullPointerException at the first
     * getter call.
     */
    AbstractSequelDriverFunction(final SequelLMDriverJava driver) {
        this.driver = driver;
    }

    /**
     * Getters are final so subclasses cannot redirect a helper, and each call asks the driver
     * again rather than caching the result.
     */
    protected final CalDataBlock getAllocatedBlock() {
        return driver.getAllocatedBlock();
    }

    protected final ChrFuncs getChrFuncs() {
        return driver.getChrFuncs();
    }

    protected final G5Funcs getG5Funcs() {
        return driver.getG5Funcs();
    }

    protected final GammaFuncs getGammaFuncs() {
        return driver.getGammaFuncs();
    }

    protected final SequelIO getSequelIO() {
        return driver.getSequelIO();
    }

    protected final SigFuncs getSigFuncs() {
        return driver.getSigFuncs();
    }

    protected final SipCal getSipCal() {
        return driver.getSipCal();
    }

    protected final SipGam getSipGam() {
        return driver.getSipGam();
    }

    protected final SipLCD getSipLCD() {
        return driver.getSipLCD();
    }

    protected final UserCal getUserCal() {
        return driver.getUserCal();
    }

}
