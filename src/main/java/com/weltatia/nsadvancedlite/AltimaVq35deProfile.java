/*
 * Exposes a fixed four-row table as parallel per-column arrays, where index i in each getter's
 * result refers to the same row. Every getter builds a fresh array of getCount() entries by
 * visiting the rows in order. Columns 0 and 1 are passed through ProfileFactory.rot13, and columns
 * 4 and 5 are parsed as floats. The table is only read, so the getters have no required call
 * order.
 */
package com.weltatia.nsadvancedlite;

/**
 * Columns map to getters as follows: 0 module names, 1 short names, 2 descriptions, 3 pid groups,
 * 4 min values, 5 max values, 6 conversions, 7 ranges, 8 headers and 9 enable-response headers.
 */
public class AltimaVq35deProfile implements ScanData {
    // one row per value; each getter returns one column of all rows

    private static String[][] pidTable =
            {{"[NADV] A/C Compressor"   ,"AC Comp" ,"-22db70","(N & 19) > 1"           ,"0","1"   ,"","7E0","65P5","6536","-2212b0,-1668065604"}
            ,{"[NADV] Idle Control"     ,"Idle CTR","-2a3d07","(N & 7) > 6"            ,"0","1"   ,"","7E0","65P5","6536","-2212b0,-1559618182"}
            ,{"[NADV] Current Engine Speed","CUR RPM","-2aac70","((N*701)+O)*67.0"     ,"0","7000","ecz","7E0","65P5","6536","-2211aa,1567948213"}
            ,{"[NADV] Fuel Base Pulse Width","BS P.Wdt","-29f228","((N*701)+O)*5.55593373670","0","50","zf","7E0","65P5","6536","-2211b1,755293092"}
            };

    @Override
    public String getModelName() {
        // This is a fixed literal with a \n that breaks it into two display lines; it does not
        // come from pidTable.
        return "Nissan Altima 3.5 V6\n(L32 VQ35DE)";
    }

    @Override
    public String[] getHeaders() {
        // Sized by getCount() and allocated on each call, so a new table row is picked up
        // automatically and changes a caller makes to the result never reach pidTable.
        String[] header = new String[getCount()];
        for(int i = 0; i < getCount(); i++) {
            header[i] = pidTable[i][8];
        }
        return header;
    }

    @Override
    public String[] getShortNames() {
        String[] shortNames = new String[getCount()];
        for(int i = 0; i < getCount(); i++) {
            // Column 1 is run through ProfileFactory.rot13, as column 0 is in getModuleNames;
            // every other String getter copies its cell unchanged.
            shortNames[i] = ProfileFactory.rot13(pidTable[i][1]);
        }
        return shortNames;
    }

    @Override
    public String[] getPidGroups() {
        String[] pidGroups = new String[getCount()];
        for(int i = 0; i < getCount(); i++) {
            pidGroups[i] = pidTable[i][3];
        }
        return pidGroups;
    }

    @Override
    public String[] getRanges() {
        String[] ranges = new String[getCount()];
        for(int i = 0; i < getCount(); i++) {
            ranges[i] = pidTable[i][7];
        }
        return ranges;
    }

    @Override
    public float[] getMinValues() {
        float[] minValues = new float[getCount()];
        for(int i = 0; i < getCount(); i++) {
            // Column 4 must parse as a float. A malformed cell throws NumberFormatException on
            // every call, so no min values are returned for any row.
            minValues[i] = Float.parseFloat(pidTable[i][4]);
        }
        return minValues;
    }

    @Override
    public String[] getEnableResponseHeaders() {
        String[] enableResponseHeaders = new String[getCount()];
        for(int i = 0; i < getCount(); i++) {
            enableResponseHeaders[i] = pidTable[i][9];
        }
        return enableResponseHeaders;
    }

    @Override
    public String[] getConversions() {
        String[] conversions = new String[getCount()];
        for(int i = 0; i < getCount(); i++) {
            conversions[i] = pidTable[i][6];
        }
        return conversions;
    }

    @Override
    public String[] getModuleNames() {
        String[] modNames = new String[getCount()];
        for(int i = 0; i < getCount(); i++) {
            modNames[i] = ProfileFactory.rot13(pidTable[i][0]);
        }
        return modNames;
    }

    @Override
    public float[] getMaxValues() {
        float[] maxValues = new float[getCount()];
        for(int i = 0; i < getCount(); i++) {
            // Parsing happens on each call: the four rows yield 1.0, 1.0, 7000.0 and 50.0 in that
            // order.
            maxValues[i] = Float.parseFloat(pidTable[i][5]);
        }
        return maxValues;
    }

    @Override
    public String[] getDescriptions() {
        String[] descrips = new String[getCount()];
        for(int i = 0; i < getCount(); i++) {
            descrips[i] = pidTable[i][2];
        }
        return descrips;
    }

    /**
     * Returns 4 here; each getter relies on it for both the array length and the loop limit.
     */
    public int getCount() { return pidTable.length; }
}
