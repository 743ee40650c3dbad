/*
 * A mutable holder passed into a query, so the query can hand back the module it found through
 * mModuleObj.
 */
package com.galrero.commutils.platModule;

/**
 * Out parameter of PbPlatMainController.queryModule: receives the module object.
 */
public class PbModuleObject {
    public Object mModuleObj;
}
