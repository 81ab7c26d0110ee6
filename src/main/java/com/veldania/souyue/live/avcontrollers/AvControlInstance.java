package com.veldania.souyue.live.avcontrollers;

/**
 * Stand-in for the AV SDK's device service: it keeps the AV identity given at login
 * and whether the AV context is started; no audio or video device is opened.
 */
public final class AvControlInstance {
    /**
     * One instance for the whole process, built eagerly.
     */
    private static final AvControlInstance INSTANCE = new AvControlInstance();
    private int appId;
    private String accountType;
    private String identifier;
    private boolean started;

    public static AvControlInstance getInstance() {
        return INSTANCE;
    }

    public void login(int appId, String accountType, String identifier) {
        this.appId = appId;
        this.accountType = accountType;
        this.identifier = identifier;
    }

    /** Starts only once an identity is set. */
    public void startAv() {
        // A null or empty identifier, or a call made before login, leaves started false. A second
        // call checks again instead of keeping the old value.
        started = identifier != null && identifier.length() > 0;
    }

    public void stopAv() {
        started = false;
    }
}
