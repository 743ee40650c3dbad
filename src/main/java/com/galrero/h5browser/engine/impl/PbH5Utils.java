/*
 * Looks up a module by name through the platform controller. It passes a fresh PbModuleObject as
 * an out parameter and returns whatever that holder contains afterwards.
 */
package com.galrero.h5browser.engine.impl;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.platform.PbPlatMainController;

/**
 * Module lookup for the H5 engine and the pages.
 */
public class PbH5Utils {

    /**
     * @return the module registered under name, or null
     */
    public static Object queryModule(String name) {
        PbModuleObject module = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule(name, 0, module);
        return module.mModuleObj;
    }
}
