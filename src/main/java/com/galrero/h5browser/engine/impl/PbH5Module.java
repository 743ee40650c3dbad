package com.galrero.h5browser.engine.impl;

/**
 * A module that takes requests from H5 pages (through PbEngine.request).
 */
public interface PbH5Module {

    /**
     * Starts request functionNO with the JSON params; the answer goes to receiver through
     * PbPlatMainController's reply protocol.
     * @return the request number, negative on failure
     */
    int H5Request(int owner, int receiver, int reservId, int functionNO, String jParams);
}
