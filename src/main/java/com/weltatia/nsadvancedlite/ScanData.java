/*
 * Declares what a scan profile exposes: model name, request headers, sensor names and
 * descriptions, PID groups, value limits, ranges and conversions.
 */
package com.weltatia.nsadvancedlite;

interface ScanData {

    String getModelName();

    String[] getHeaders();

    String[] getShortNames();

    String[] getDescriptions();

    String[] getPidGroups();

    float[] getMinValues();

    String[] getRanges();

    String[] getEnableResponseHeaders();

    String[] getModuleNames();

    float[] getMaxValues();

    String[] getConversions();
}
