package com.weltatia.nsadvancedlite;

/**
 * Profile table for this model. Each row has eleven columns, and each getter below reads one fixed
 * column by index, so the column order must not change.
 */
public class Frontier40Profile implements ScanData {  //VQ40DE for Nissan Frontier 4.0 V6
    /**
     * Shared by all instances and never copied. Getters return fresh arrays of element references,
     * so changing the returned arrays leaves this table intact.
     */
    private static String[][] parameters = new String[][]{
    			
    			/* Air-Conditioning Compressor  */
                {"[NADV] A/C Compressor", 			//module name
                 "AC Comp", 						//short name
                 "-22db70", 						//description
                 "(N & 19) > 1", 					//suggested parameter grouping
                 "0", 								//min. scan range (for gauges)
                 "1", 								//max. scan range (for gauges)
                 "", 								//conversion
                 "7E0", 							//address range
                 "65P5", 							//response header
                 "6536", 							//enable response headers
                 "-2212b0,-1668065604"}, 			//data prefix
    			
    			/* Idle Control */
                 {"[NADV] Idle Control", 			//module name
    			 "Idle CTR", 						//short name
    			 "-2a3d07", 						//description
    			 "(N & 7) > 6", 					//suggested parameter grouping
    			 "0", 								//min. scan range (for gauges)
    			 "1", 								//max. scan range (for gauges)
    			 "", 								//conversion
    			 "7E0", 							//address range
    			 "65P5", 							//response header
    			 "6536", 							//enable response headers
    			 "-2212b0,-1559618182"}, 			//data prefix
    			
    			/* Engine RPM */
                {"[NADV] Current Engine Speed", 	//module name
    			 "CUR RPM", 						//short name
    			 "-2aac70", 						//description
    			 "((N*701)+O)*67.0", 				//suggested parameter grouping
    			 "0", 								//min. scan range (for gauges)
    			 "7000", 							//max. scan range (for gauges)
    			 "ecz", 							//conversion
    			 "7E0", 							//address range
    			 "65P5", 							//response header
    			 "6536", 							//enable response headers
    			 "-2211aa,1567948213"}, 			//data prefix
				
    			/* Fuel Pulse-Width */
                {"[NADV] Fuel Base Pulse Width", 	//module name
    			 "BS P.Wdt", 						//short name
    			 "-29f228", 						//description
    			 "((N*701)+O)*5.55593373670", 		//suggested parameter grouping
    			 "0", 								//min. scan range (for gauges)
    			 "50", 								//max. scan range (for gauges)
    			 "zf", 								//conversion
    			 "7E0", 							//address range
    			 "65P5", 							//response header
    			 "6536", 							//enable response headers
    			 "-2211b1,755293092"} 				//data prefix
        };

    @Override  
    public String getModelName() {
        // The newline splits the model line from the chassis and engine line when displayed.
        return "Nissan Frontier 4.0 V6\n(D40 VQ40DE)";
    }

    @Override
    public String[] getHeaders() {
        String[] result = new String[size()];
        for (int i = 0; i < size(); i++) {
            // Reads column 8 of each row.
            result[i] = parameters[i][8];
        }
        return result;
    }

    @Override
    public String[] getShortNames() {
        String[] result = new String[size()];
        for (int i = 0; i < size(); i++) {
            // Column 1 is passed through rot13 before use, so it must be stored in rotated form.
            result[i] = ProfileFactory.rot13(parameters[i][1]);
        }
        return (result);
    }

    @Override
    public String[] getPidGroups() {
        String[] result = new String[size()];
        for (int i = 0; i < size(); i++) {
            // Reads column 3 unchanged.
            result[i] = parameters[i][3];
        }
        return (result);
    }

    @Override
    public String[] getRanges() {
        String[] result = new String[size()];
        for (int i = 0; i < size(); i++) {
            // Reads column 7 unchanged.
            result[i] = parameters[i][7];
        }
        return (result);
    }

    @Override
    public float[] getMinValues() {
        float[] result = new float[size()];
        for (int i = 0; i < size(); i++) {
            // Column 4 must parse as a float, or this throws NumberFormatException.
            result[i] = Float.parseFloat(parameters[i][4]);
        }
        return (result);
    }

    @Override
    public String[] getEnableResponseHeaders() {
        String[] result = new String[size()];
        for (int i = 0; i < size(); i++) {
            // Reads column 9.
            result[i] = parameters[i][9];
        }
        return result;
    }

    @Override
    public String[] getConversions() {
        String[] result = new String[size()];
        for (int i = 0; i < size(); i++) {
            // Reads column 6. It may be an empty string.
            result[i] = parameters[i][6];
        }
        return result;
    }

    @Override  
    public String[] getModuleNames() {
        String[] result = new String[size()];
        for (int i = 0; i < size(); i++) {
            // Column 0 is passed through rot13, so the displayed text is the rotated form of the
            // stored text.
            result[i] = ProfileFactory.rot13(parameters[i][0]);
        }
        return result;
    }

    @Override
    public float[] getMaxValues() {
        float[] result = new float[size()];
        for (int i = 0; i < size(); i++) {
            // Column 5 must parse as a float, or this throws NumberFormatException.
            result[i] = Float.parseFloat(parameters[i][5]);
        }
        return result;
    }

    @Override
    public String[] getDescriptions() {
        String[] result = new String[size()];
        for (int i = 0; i < size(); i++) {
            // Reads column 2 as stored, without rotation.
            result[i] = parameters[i][2];
        }
        return result;
    }

    /**
     * The row count sets the length of every array the getters return.
     */
    public int size() {
        return parameters.length;
    }
}
