package gb.co.smavis.st.lt.host;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a contactless transit card, a device that can't be had here. The shadows of IsoDep
 * and NfcB hand every command to the placed card. A command is what the stand-in libSmaReader
 * builds: the command byte, p1 (the record number), p2, p3, then data. The card answers in the
 * reply layouts that SmartCard's read methods parse, with status 9000, 6A83 after the last record
 * and 6A82 for a command it doesn't know.
 */
public class StandInCard {
    public enum Kind { TMONEY, CASHBEE, KS6924, HIPASS, TYPE_B, UNKNOWN }

    static final String OK = "9000";
    static final String END_OF_RECORDS = "6A83";
    static final String NOT_FOUND = "6A82";
    static final String AID = "D4100000030001";
    /** The KS6924 card names this as its balance command (tag 11). */
    static final String BALANCE_COMMAND = "904C000004";

    private static StandInCard placed;

    final Kind kind;
    /** Type byte as hex: the identity reply's type, the KS6924 tag 43, or a HiPass issuer id. */
    final String type;
    final String id;
    final int balance;
    private boolean postpaid;
    private String subType = "01";
    private final List<String[]> records = new ArrayList<>();
    private final List<String[]> secondLog = new ArrayList<>();
    private final Map<Integer, String> fixedReplies = new HashMap<>();

    public StandInCard(Kind kind, String type, String id, int balance) {
        this.kind = kind;
        this.type = type;
        this.id = id;
        this.balance = balance;
    }

    /** Puts the card on the reader; null takes it away. */
    public static void place(StandInCard card) {
        placed = card;
    }

    static byte[] transceive(byte[] command) throws IOException {
        if (placed == null) throw new IOException("Tag was lost.");
        return hexToBytes(placed.answer(bytesToHex(command)));
    }

    public StandInCard postpaid() {
        postpaid = true;
        return this;
    }

    public StandInCard subType(String subType) {
        this.subType = subType;
        return this;
    }

    /** Adds a record; records are read back in the order they were added, newest first. */
    public StandInCard record(String recordType, int amount, int balanceAfter) {
        records.add(new String[]{recordType, hex8(amount), hex8(balanceAfter), "0000"});
        return this;
    }

    /** Adds a record that carries the 9001 flag, which U-pay readers skip. */
    public StandInCard skippedRecord(String recordType, int amount, int balanceAfter) {
        records.add(new String[]{recordType, hex8(amount), hex8(balanceAfter), "9001"});
        return this;
    }

    /** Adds a HiPass record to log 1 or 2; time is the key the app sorts on, newest first. */
    public StandInCard logRecord(int log, String recordType, int amount, int balanceAfter, int time) {
        (log == 1 ? records : secondLog).add(new String[]{recordType, hex8(amount), hex8(balanceAfter), hex8(time)});
        return this;
    }

    /** Answers every command with this command byte with the given hex reply. */
    public StandInCard reply(int command, String hexReply) {
        fixedReplies.put(command, hexReply);
        return this;
    }

    String answer(String apdu) {
        int command = Integer.parseInt(apdu.substring(0, 2), 16);
        int recordNo = Integer.parseInt(apdu.substring(2, 4), 16);
        if (fixedReplies.containsKey(command)) return fixedReplies.get(command);
        boolean tmoneyLike = kind == Kind.TMONEY || kind == Kind.CASHBEE || kind == Kind.TYPE_B;
        if (kind == Kind.KS6924 && apdu.equals(BALANCE_COMMAND)) return hex8(balance) + OK;
        switch (command) {
            case 0x03:
                return kind == Kind.TMONEY || kind == Kind.TYPE_B ? OK : NOT_FOUND;
            case 0x04:
                return kind == Kind.CASHBEE ? OK : NOT_FOUND;
            case 0x01:
                return kind == Kind.HIPASS ? OK : NOT_FOUND;
            case 0x02:
                return kind == Kind.KS6924 ? ks6924Info() : NOT_FOUND;
            case 0x05:
                return kind == Kind.KS6924 && apdu.substring(8).equals(AID) ? OK : NOT_FOUND;
            case 0x5B:
                return tmoneyLike ? hex8(balance) + OK : NOT_FOUND;
            case 0x16:
                // pay mode nibble at hex 8, type at 14, id at 16 to 32, sub type at 58
                return tmoneyLike ? zeros(8) + (postpaid ? "10" : "00") + zeros(4) + type + id + zeros(26) + subType + OK
                        : NOT_FOUND;
            case 0x15:
                return kind == Kind.KS6924 ? zeros(34) + id + OK : NOT_FOUND;
            case 0x19:
            case 0x1A:
            case 0x1E:
                return tmoneyLike || kind == Kind.KS6924 ? commonRecord(recordNo) : NOT_FOUND;
            case 0x1F:
                return kind == Kind.KS6924 ? upayRecord(recordNo) : NOT_FOUND;
            case 0x0C:
                return kind == Kind.HIPASS ? zeros(24) + type + OK : NOT_FOUND;
            case 0x0B:
                return kind == Kind.HIPASS ? zeros(20) + (postpaid ? "02" : "01") + "00" + id + OK : NOT_FOUND;
            case 0x5C:
            case 0x5D:
                return kind == Kind.HIPASS ? hex8(balance) + OK : NOT_FOUND;
            case 0x20:
                return kind == Kind.HIPASS ? hipassRecord(records, recordNo, false) : NOT_FOUND;
            case 0x1D:
                return kind == Kind.HIPASS ? hipassRecord(secondLog, recordNo, true) : NOT_FOUND;
            default:
                return NOT_FOUND;
        }
    }

    private String ks6924Info() {
        String items = tlv("4F", AID) + tlv("12", id) + tlv("50", postpaid ? "1100" : "0000") + tlv("45", subType)
                + tlv("43", type) + tlv("11", BALANCE_COMMAND);
        return tlv("6F", items) + OK;
    }

    // type at hex 0, balance after at 4 to 12, amount at 20 to 28
    private String commonRecord(int recordNo) {
        if (recordNo > records.size()) return END_OF_RECORDS;
        String[] r = records.get(recordNo - 1);
        return r[0] + "00" + r[2] + zeros(8) + r[1] + OK;
    }

    // type at hex 0, amount at 2 to 10, balance after at 18 to 26, then the two-byte flag
    private String upayRecord(int recordNo) {
        if (recordNo > records.size()) return END_OF_RECORDS;
        String[] r = records.get(recordNo - 1);
        return r[0] + r[1] + zeros(8) + r[2] + r[3] + OK;
    }

    // type at hex 4, time at 6 to 14; log 1 has the amount at 14 and the balance at 22, log 2 the reverse
    private String hipassRecord(List<String[]> log, int recordNo, boolean balanceFirst) {
        if (recordNo > log.size()) return END_OF_RECORDS;
        String[] r = log.get(recordNo - 1);
        return "0000" + r[0] + r[3] + (balanceFirst ? r[2] + r[1] : r[1] + r[2]) + OK;
    }

    private static String tlv(String tag, String value) {
        return tag + String.format("%02X", value.length() / 2) + value;
    }

    private static String hex8(int value) {
        return String.format("%08X", value);
    }

    private static String zeros(int count) {
        return "0".repeat(count);
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02X", b & 0xFF));
        return hex.toString();
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
