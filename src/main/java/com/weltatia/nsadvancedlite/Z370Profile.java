/*
 * Supplies one vehicle's parameter rows from a static table, answering each ScanData getter with
 * one column. Each getter makes a new array of getRowCount entries and copies row i into slot i,
 * so the arrays are parallel and can be joined by index. Names in columns 0 and 1 go through
 * ProfileFactory.rot13, and columns 4 and 5 are parsed to float.
 */
package com.weltatia.nsadvancedlite;

public class Z370Profile implements ScanData {

	/**
	 * Static, so one copy serves every instance. Cells 0 to 9 are read by fixed position, so rows
	 * need at least ten cells in this order, or the getters throw ArrayIndexOutOfBoundsException
	 * or swap meanings.
	 */
	private static String[][] parameterTable = {
		{"[NADV] A/C Compressor","AC Comp","-22db70","(N & 19) > 1","0","1","","7E0","65P5","6536","-2212b0,-1668065604"},
		{"[NADV] Idle Control","Idle CTR","-2a3d07","(N & 7) > 6","0","1","","7E0","65P5","6536","-2212b0,-1559618182"},
		{"[NADV] Current Engine Speed","CUR RPM","-2aac70","((N*701)+O)*67.0","0","7000","ecz","7E0","65P5","6536","-2211aa,1567948213"},
		{"[NADV] Fuel Base Pulse Width","BS P.Wdt","-29f228","((N*701)+O)*5.55593373670","0","50","zf","7E0","65P5","6536","-2211b1,755293092"}
	};
	
	@Override
	public String getModelName() {
		return "Nissan 370Z 3.7 V6\n(Z34 VQ37VHR)";
	}

	@Override
	public String[] getHeaders() {
		String[] arr = new String[getRowCount()];
		for(int i = 0; i < getRowCount(); i++)
			arr[i] = parameterTable[i][8];
		return arr;
	}

	@Override
	public String[] getShortNames() {
		String[] arr = new String[getRowCount()];
		for(int i = 0; i < getRowCount(); i++)
			arr[i] = ProfileFactory.rot13(parameterTable[i][1]);
		return arr;
	}

	@Override
	public String[] getPidGroups() {
		String[] arr = new String[getRowCount()];
		for(int i = 0; i < getRowCount(); i++)
			arr[i] = parameterTable[i][3];
		return arr;
	}

	@Override
	public String[] getRanges() {
		String[] arr = new String[getRowCount()];
		for(int i = 0; i < getRowCount(); i++)
			arr[i] = parameterTable[i][7];
		return arr;
	}

	/**
	 * Parses column 4 on each call, so row 2's "0" yields 0.0f. A non-numeric cell makes
	 * Float.parseFloat throw NumberFormatException.
	 */
	@Override
	public float[] getMinValues() {
		float[] arr = new float[getRowCount()];
		for(int i = 0; i < getRowCount(); i++)
			arr[i] = Float.parseFloat(parameterTable[i][4]);
		return arr;
	}

	@Override
	public String[] getEnableResponseHeaders() {
		String[] arr = new String[getRowCount()];
		for(int i = 0; i < getRowCount(); i++)
			arr[i] = parameterTable[i][9];
		return arr;
	}

	@Override
	public String[] getConversions() {
		String[] arr = new String[getRowCount()];
		for(int i = 0; i < getRowCount(); i++)
			arr[i] = parameterTable[i][6];
		return arr;
	}

	@Override
	public String[] getModuleNames() {
		String[] arr = new String[getRowCount()];
		for(int i = 0; i < getRowCount(); i++)
			arr[i] = ProfileFactory.rot13(parameterTable[i][0]);
		return arr;
	}

	@Override
	public float[] getMaxValues() {
		float[] arr = new float[getRowCount()];
		for(int i = 0; i < getRowCount(); i++)
			arr[i] = Float.parseFloat(parameterTable[i][5]);
		return arr;
	}

	@Override
	public String[] getDescriptions() {
		String[] arr = new String[getRowCount()];
		for(int i = 0; i < getRowCount(); i++)
			arr[i] = parameterTable[i][2];
		return arr;
	}

	/**
	 * Sets the loop bound and length for every getter's array, four entries for the four rows
	 * here.
	 */
	public int getRowCount() {
		return parameterTable.length;
	}

}
