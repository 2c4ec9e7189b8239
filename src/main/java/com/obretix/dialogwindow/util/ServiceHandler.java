/*
 * Hands its logger, prefix, plugin name, server software and server object unchanged to the
 * MoreLib CoreFunctions constructor, adding no fields or methods of its own.
 */
package com.obretix.dialogwindow.util;

import com.obretix.dialogwindow.external.morelib.core.functions.CoreFunctions;
import com.obretix.dialogwindow.external.morelib.core.functions.ServerSoftware;

import java.util.logging.Logger;

/**
 * Thin wrapper around MoreLib's {@link CoreFunctions}.
 */
public class ServiceHandler extends CoreFunctions {

    public ServiceHandler(Logger logger, String prefix, String pluginName, ServerSoftware software, Object server) {
        super(logger, prefix, pluginName, software, server);
    }
}
