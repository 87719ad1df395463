/*
 * Holds static lookup tables, a factory that maps a numeric model id to a ScanData profile, and
 * two string helpers. The tables share one row order of four rows, and the protocol comments on
 * requestIds name that order. Within requestIds and protocolNames the same column index pairs an
 * id with its display label. The profile classes call rot13 here on their stored module and short
 * names before handing them out.
 */
package com.weltatia.nsadvancedlite;

public class ProfileFactory {

  /**
   * Has one single-element row per protocol row, in the same order as requestIds.
   */
  public static final String[][] ecuAddresses = new String[][]{
      {"686AF1"},
      {"C233F1"},
      {"7DF"},
      {"DB33F1"}
   	};

    /**
     * Has four rows of eight ids each; column i matches column i of protocolNames in the same row.
     */
    public static final String[][] requestIds = new String[][]{
        {"6C10F1", "6C19F1", "6C63F1", "6C48F1", "6CA1F1", "6C47F1", "6C58F1", "6C72F1"}, //ISO-9141
        {"8210F1", "8219F1", "8263F1", "8248F1", "82A1F1", "8247F1", "8258F1", "8272F1"}, //ISO-14230
        {"7E0", "7E1", "743", "745", "74C", "74D", "71D", "71C"}, //CAN-11
        {"DA10F1", "DA19F1", "DA63F1", "DA48F1", "DAA1F1", "DA47F1", "DA58F1", "DA72F1"} //CAN-29
        };

    /**
     * Holds display labels whose bracketed text repeats part of the id at the same position in
     * requestIds, for example "7E0" with "CAN-11(E0)".
     */
    public static final String[][] protocolNames = new String[][]{
        {"ISO-9141(10)", "ISO-9141(19)", "ISO-9141(63)", "ISO-9141(48)", "ISO-9141(A1)", "ISO-9141(47)", "ISO-9141(58)", "ISO-9141(72)"},
        {"ISO-14230(10/82)", "ISO-14230(19/82)", "ISO-14230(63/82)", "ISO-14230(48/82)", "ISO-14230(A1/82)", "ISO-14230(47/82)", "ISO-14230(58/82)", "ISO-14230(72/82)"},
        {"CAN-11(E0)", "CAN-11(E1)", "CAN-11(43)", "CAN-11(45)", "CAN-11(4C)", "CAN-11(4D)", "CAN-11(1D)", "CAN-11(1C)"},
        {"CAN-29(10)", "CAN-29(19)", "CAN-29(63)", "CAN-29(48)", "CAN-29(A1)", "CAN-29(47)", "CAN-29(58)", "CAN-29(72)"}
        };

    /**
     * Paired by index with pidEnds to give ten inclusive ranges, ascending and non-overlapping;
     * some touch end to start, such as 4863 and 4864. For example, index 1 covers 1280 to 1535
     * (0x500 to 0x5FF), which is 256 values.
     */
    public static final int[] pidStarts = new int[]{0, 1280, 2048, 4096, 4864, 5376, 6144, 8192, 10240, 11008};
    public static final int[] pidEnds = new int[]{255, 1535, 2303, 4863, 5375, 6143, 6911, 10239, 11007, 12287};

    /**
     * Has four rows, each with ten columns that line up with the ten pid ranges; only the first
     * column differs from the rest.
     */
    public static final String[][] responseIds = new String[][]{
        {"7F21", "7F22", "7F22", "7F22", "7F22", "7F22", "7F22", "7F22", "7F22", "7F22"},
        {"7F21", "7F22", "7F22", "7F22", "7F22", "7F22", "7F22", "7F22", "7F22", "7F22"},
        {"7F21", "7F22", "7F22", "7F22", "7F22", "7F22", "7F22", "7F22", "7F22", "7F22"},
        {"7F21", "7F22", "7F22", "7F22", "7F22", "7F22", "7F22", "7F22", "7F22", "7F22"}
        };

    /**
     * Uses the same shape as responseIds; column 0 holds "21" and every other column holds "22",
     * matching the endings of the responseIds entries.
     */
    public static final String[][] serviceModes = new String[][]{
        {"21", "22", "22", "22", "22", "22", "22", "22", "22", "22"},
        {"21", "22", "22", "22", "22", "22", "22", "22", "22", "22"},
        {"21", "22", "22", "22", "22", "22", "22", "22", "22", "22"},
        {"21", "22", "22", "22", "22", "22", "22", "22", "22", "22"}
        };

    /**
     * Builds a new instance on each call, so callers never share a profile object; any id outside
     * 1 to 21, including 0 and negatives, matches no case and returns null.
     */
    public static final ScanData createProfile(int modelId) {
        ScanData result = null;

        switch (modelId) {
            case 1: {
                result = new Z370Profile();
                break;
            }
            case 2: {
                result = new AltimaQr25deProfile();
                break;
            }
            case 3: {
                result = new AltimaVq35deProfile();
                break;
            }
            case 4: {
                result = new FrontierProfile();
                break;
            }
            case 5: {
                result = new Frontier40Profile();
                break;
            }
            case 6: {
                result = new MaximaProfile();
                break;
            }
            case 7: {
                result = new MuranoProfile();
                break;
            }
            case 8: {
                result = new PathfinderVq40deProfile();
                break;
            }
            case 9: {
                result = new SentraProfile();
                break;
            }
            case 10: {
                result = new TiidaVersaProfile();
                break;
            }
            case 11: {
                result = new TitanProfile();
                break;
            }
            case 12: {
                result = new XterraVq40deProfile();
                break;
            }
            case 13: {
                result = new MarchMicraHr15deProfile();
                break;
            }
            case 14: {
                result = new MarchMicraHr16deProfile();
                break;
            }
            case 15: {
                result = new RogueProfile();
                break;
            }
            case 16: {
                result = new XTrail20Profile();
                break;
            }
            case 17: {
                result = new XTrail25Profile();
                break;
            }
            case 18: {
                result = new ArmadaProfile();
                break;
            }
            case 19: {
                result = new QashqaiHr16deProfile();
                break;
            }
            case 20: {
                result = new QashqaiMr20deProfile();
                break;
            }
            case 21: {
                result = new QuestProfile();
                break;
            }
        }

        return result;
    }

    /**
     * Pads only on the left and never truncates; for example, 255 with 4 digits gives "ff" then
     * "00ff", while 4096 with 2 digits stays "1000".
     */
    public static final String toHexPadded(int value, int numDigits) {
        // Integer.toString with radix 16 yields lowercase digits with no "0x" prefix.
        String result = Integer.toString(value, 16);

        int length = result.length();
        if (length < numDigits) {
            for (int padding = 0; padding < (numDigits - length); padding++) {
                result = "0" + result;
            }
        }
        return result;
    }

    /**
     * Rotates letters by 13 within their case and digits by 5, so applying it twice restores the
     * input; for example, "a" becomes "n" and "3" becomes "8". All other characters pass through
     * unchanged.
     */
    public static final String rot13(String inputString) {
        StringBuffer result = new StringBuffer();
        char inputChar;
        for (int i = 0; i < inputString.length(); i++) {
            inputChar = inputString.charAt(i);
            // Because A to M is caught first, the later 'A' to 'Z' test only ever sees N to Z.
            if ((inputChar >= 'a') && (inputChar <= 'm')) inputChar += 13;
            else if ((inputChar >= 'n') && (inputChar <= 'z')) inputChar -= 13;
            else if ((inputChar >= 'A') && (inputChar <= 'M')) inputChar += 13;
            else if ((inputChar >= 'A') && (inputChar <= 'Z')) inputChar -= 13;
            else if ((inputChar >= '0') && (inputChar <= '4')) inputChar += 5;
            else if ((inputChar >= '5') && (inputChar <= '9')) inputChar -= 5;
            result.append(inputChar);
        }
        return (result.toString());
    }
}
