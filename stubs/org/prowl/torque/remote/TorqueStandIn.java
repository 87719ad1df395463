package org.prowl.torque.remote;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Torque, its ELM327 adapter and the car's ECU, which no registry serves. It keeps
 * what setDataLog receives and answers the plug-in's commands from the table of ECU PIDs that its
 * caller gives (request, such as "2101" or "221101", to data bytes). It decodes nothing.
 */
public class TorqueStandIn extends ITorqueService.Stub {

    private static final String[] PROTOCOL_NAMES = {"AUTOMATIC", "SAE J1850 PWM", "SAE J1850 VPW",
            "ISO 9141-2", "ISO 14230-4 (KWP 5BAUD)", "ISO 14230-4 (KWP FAST)", "ISO 15765-4 (CAN 11/500)",
            "ISO 15765-4 (CAN 29/500)", "ISO 15765-4 (CAN 11/250)", "ISO 15765-4 (CAN 29/250)"};

    public boolean fullAccess = true;
    public boolean connected = true;
    public int lockResult = 0;
    public boolean released = true;
    /** What ATDPN answers: the ELM327 protocol number, "A" marking an automatic choice. */
    public String protocol = "A6";
    /** The arguments of the last setDataLog, in their order. */
    public Object[] dataLog;

    private final Map<String, String> ecuPids = new HashMap<>();

    public TorqueStandIn(Map<String, String> ecuPids) {
        for (Map.Entry<String, String> pid : ecuPids.entrySet())
            this.ecuPids.put(pid.getKey().toUpperCase(), pid.getValue().replace(" ", ""));
    }

    @Override
    public void setDataLog(String name, String[] moduleNames, String[] shortNames, String[] descriptions,
            String[] pidGroups, float[] minValues, float[] maxValues, String[] conversions,
            String[] ranges, String[] headers, String[] enableResponseHeaders) {
        dataLog = new Object[]{name, moduleNames, shortNames, descriptions, pidGroups, minValues,
                maxValues, conversions, ranges, headers, enableResponseHeaders};
    }

    @Override
    public boolean hasFullPermissions() {
        return fullAccess;
    }

    @Override
    public boolean isConnectedToEcu() {
        return connected;
    }

    @Override
    public int requestExclusiveLock(String owner) {
        return lockResult;
    }

    @Override
    public boolean releaseExclusiveLock(String owner, boolean release) {
        return released;
    }

    @Override
    public String[] sendCommandGetResponse(String header, String command) {
        String request = command.replace(" ", "").toUpperCase();
        if (request.equals("ATDPN"))
            return new String[]{protocol};
        if (request.equals("ATDP"))
            return new String[]{(protocol.startsWith("A") ? "AUTO, " : "") + PROTOCOL_NAMES[Integer.parseInt(protocol.replace("A", ""))]};
        // Every other AT command gets OK here, though an ELM327 answers ATZ and ATI with its
        // version text.
        if (request.startsWith("AT"))
            return new String[]{"OK"};

        String data = ecuPids.get(request);
        String service = request.substring(0, 2);
        String positive = String.format("%02X", Integer.parseInt(service, 16) + 0x40) + request.substring(2);
        if (request.equals("0100"))
            return reply("7E8", positive + (data == null ? "00000000" : data));
        if (data != null)
            return reply(replyHeader(header), positive + data);
        if (service.equals("21") || service.equals("22"))
            return reply(replyHeader(header), "7F" + service + "31");
        return new String[]{"NO DATA"};
    }

    /** A CAN 11-bit ECU answers 8 above its request id; the others swap target and source. */
    private static String replyHeader(String header) {
        if (header.length() == 6)
            return header.substring(0, 2) + header.substring(4) + header.substring(2, 4);
        if (header.length() == 3 && !header.equals("7DF"))
            return Integer.toHexString(Integer.parseInt(header, 16) + 8).toUpperCase();
        return "7E8";
    }

    private static String[] reply(String header, String payload) {
        return new String[]{header + " " + String.format("%02X", payload.length() / 2) + " " + payload};
    }
}
