package com.solvilio.dataman.sdk;

/**
 * Marker type with no methods; writer tasks hold implementations only weakly.
 */
interface AbstractSystemConnector$CommandInfoWriterTaskListener {
    }
