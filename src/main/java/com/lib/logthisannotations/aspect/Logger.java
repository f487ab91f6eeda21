/*
 * Provides a logger whose static init call builds a fresh instance each time.
 */
package com.lib.logthisannotations.aspect;

import java.io.File;

public class Logger {

    public static Logger init() {
        return new Logger();
    }


    public void storeLogs(File zipFile) {

    }
}
