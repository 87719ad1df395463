package com.weltatia.nsadvancedlite;

/**
 * Per-model scan tables. The arrays are meant to be read in parallel, so each one is indexed the
 * same way.
 */
interface ScanData {

    String getModelName();

    String[] getHeaders();

    String[] getResponseFilters();

    String[] getDescriptions();

    String[] getPidGroups();

    float[] getRangeWeights();

    String[] getRanges();

    String[] getRequestPrefixes();

    String[] getModuleNames();

    float[] getScaleFactors();

    String[] getProtocolHeaders();
}
