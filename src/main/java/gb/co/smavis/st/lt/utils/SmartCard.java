/*
 * Reads a contactless transit or payment card through Android NFC and stores its balance, identity
 * and recent transactions. readBalance is the entry point: it checks the language flag, calls
 * detectTechs to set the technology flags, then probes the card with a fixed series of selection
 * commands. The first probe that answers with status 9000 picks the matching read method. That
 * method fills the shared fields and calls a history reader, which rebuilds the history list. The
 * static helpers turn raw card codes into resource strings for display, and findTlvValue pulls
 * single values out of a tag-length-value reply.
 */
package gb.co.smavis.st.lt.utils;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.widget.Toast;

import gb.co.smavis.st.lt.R;
import gb.co.smavis.st.lt.app.SmavisApp;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One instance holds the result of the latest card read. The read methods write straight into its
 * fields, so calls on one instance must not overlap, and a read that fails partway can leave
 * fields from the earlier card mixed with new ones.
 */
public class SmartCard
{
    /**
     * Card fields hold hex text cut from card replies, or resource labels. They stay null until a
     * read method assigns them, and readBalance copies them into the application object.
     */
    private String cardId    = null;
    private String cardName  = null;
    private String cardType  = null;
    private String subType   = null;
    private String payMode   = null;
    private String balance   = null;

    /**
     * Resource label naming the history layout just read. getTransTypeName compares its first
     * argument against these same labels.
     */
    private String historyType = null;
    /**
     * Raw list of Strings. Each entry is a two-character block type followed by two
     * eight-character hex fields, or one of the markers "REC_NONE" or "REC_ERR". Every history
     * reader clears it before filling it.
     */
    private ArrayList history = new ArrayList();

    private Context context     = null;
    /**
     * Static, so it is shared by all instances. readBalance sets it again from the context on
     * every call.
     */
    private static SmavisApp app= null;

    /**
     * A single command builder shared by all instances. Every command sent in this class comes
     * from its capdu method as hex text, which DeviceUtils.hexToBytes turns into bytes.
     */
    private static SmaReader reader = new SmaReader();

    /**
     * Set by detectTechs and read by readBalance, so detectTechs must run first for each new tag.
     */
    private boolean hasNfcA   = false;
    private boolean hasNfcB   = false;
    private boolean hasIsoDep = false;

    public SmartCard( Context c ) {
        context = c;
    }

    public Tag    getTagFromIntent( Intent intent )
    {
        // The result is null if the intent does not carry a discovered tag.
        Tag tag = intent.getParcelableExtra( NfcAdapter.EXTRA_TAG );

        // CHECK ISO 14443-4 ( isodep )
        IsoDep isoDep = null;
        try {
            // IsoDep.get returns null for a tag without ISO 14443-4 support. The
            // NullPointerException from connect is caught and printed here, and the tag is still
            // returned.
            isoDep = IsoDep.get( tag );
            isoDep.connect();
            isoDep.setTimeout( 10 * 1000 );
            isoDep.close();
        } catch (Exception e) { e.printStackTrace(); }

        return tag;
    }

    // Getting card-types from the scanned card
    public boolean  detectTechs( Tag tag )
    {
        AppLog.logWarning( "SmartCard", "getCardType() called." );

        // Clears the flags first so that a tag without a technology does not inherit a flag from
        // the previous tag.
        hasNfcA   = false;
        hasNfcB   = false;
        hasIsoDep = false;

        // A null tag is the only case that returns false. Any non-null tag returns true, even one
        // with none of the three technologies.
        if( tag == null ) return false;

        boolean rtn = true;
        String[] techList = tag.getTechList();

        // Tag.getTechList reports fully qualified class names, so comparing with Class.getName
        // finds each technology. The else-if chain lets each entry set at most one flag.
        for (int i = 0; i < techList.length; i++) {
            if( techList[i].equalsIgnoreCase( NfcA.class.getName() ) )
            {
                hasNfcA = true;
            }
            else if( techList[i].equalsIgnoreCase( NfcB.class.getName() ) )
            {
                hasNfcB = true;
            }
            else if( techList[i].equalsIgnoreCase( IsoDep.class.getName() ) )
            {
                hasIsoDep = true;
            }
        }

        return rtn;
    }

    // *** CARD READER CODES ***

    // ******************************************************************************************
    // ********************** TYPE B ************************************************************
    // ******************************************************************************************

    private boolean isTmoneyTypeB( NfcB tech ) throws IOException
    {
        AppLog.logWarning( "SmartCard", "IsTmoneyTypeB() called." );
        boolean rtn  = true;
        try    {
            // Type B selection probe. The whole reply is turned into hex text so that its status
            // word can be read off the end.
            byte[]  resp = tech.transceive(DeviceUtils.hexToBytes(
                    reader.capdu(0x03, (byte) 0x00, (byte) 0x00, (byte) 0x00, "")));

            String  resp_str = DeviceUtils.bytesToHex(resp, resp.length);
            // The last four hex characters are the two-byte status word. A reply shorter than two
            // bytes makes substring throw, and the exception is logged and thrown again to
            // readBalance.
            String  sw_res = resp_str.substring(resp_str.length() - 4);

            if (!sw_res.equals("9000")) {
                rtn = false;

                AppLog.logInfo("SmartCard", "Select DF = " + sw_res);
            }
        } catch (Exception e) {
            AppLog.logDebug("SmartCard", "Exception when select DF(t-money B):" + e.getMessage() + " " + tech.isConnected());
            throw e;
        }
        return rtn;
    }

    // Read balance and s/n
    private boolean readTmoneyTypeB( NfcB tech ) throws IOException
    {
        AppLog.logWarning( "SmartCard", "ReadTmoneyTypeB() called." );
        boolean       rtn  = true;
        try           {
            byte[] resp = tech.transceive(DeviceUtils.hexToBytes(
                    reader.capdu(0x5B, (byte) 0x00, (byte) 0x00, (byte) 0x00, "")));

            String resp_str = DeviceUtils.bytesToHex(resp, resp.length);
            String sw_res = resp_str.substring(resp_str.length() - 4);

            // Status 6A83 is still accepted here and leaves the balance at 0. Any other status
            // ends the read with false before the identity command is sent.
            if (sw_res.equals("9000") || sw_res.equals("6A83")) {
                int balanceAmount = 0;
                if (sw_res.equals("9000")) {
                    balanceAmount = DeviceUtils.hexToInt(resp_str.substring(0, resp_str.length() - 4));
                }
                // Groups thousands with commas. For example, a reply of 00003039 followed by 9000
                // gives hexToInt("00003039") = 12345, which is shown as "12,345".
                DecimalFormat myFormatter = new DecimalFormat("#,##0");
                balance = myFormatter.format( (long)balanceAmount);

                resp = tech.transceive(DeviceUtils.hexToBytes(
                        reader.capdu(0x16, (byte) 0x00, (byte) 0x00, (byte) 0x00, "")));

                resp_str = DeviceUtils.bytesToHex(resp, resp.length);
                sw_res = resp_str.substring(resp_str.length() - 4);

                if (sw_res.equals("9000")) {
                    // Fixed hex-character offsets into the identity reply. The id is sixteen
                    // characters (eight bytes) from offset 16, the type is the byte at 14, and the
                    // sub type is the byte at 58. A reply under 60 hex characters throws.
                    cardId   = resp_str.substring( 16, 32);
                    cardType = resp_str.substring( 14, 16);

                    subType = resp_str.substring(58, 60);

                    // For type 0F, the pass name is chosen from the first six id characters, and
                    // sub type 04 is stored as 03.
                    if( cardType.equals("0F") )  {
                        cardName = getPassName( context, cardId.substring( 0, 6) );  // 교통카드
                        if (subType.equals("04")) subType = "03";
                    }
                    else if( cardType.equals( DeviceUtils.toHexInt(8) ) )
                        cardName = context.getResources().getString( R.string.tmoney);  // T-Money
                    else
                        cardName = context.getResources().getString( R.string.unknown_card);

                    // Checks a single hex digit, the high nibble of the byte at offset 8. Only "1"
                    // selects the postpaid label; any other digit gives prepaid.
                    if( resp_str.substring( 8, 9).equals( "1") )
                        payMode = context.getResources().getString( R.string.postpay_card);
                    else
                        payMode = context.getResources().getString( R.string.prepay_card );

                    // Fills history and historyType. Its result does not change rtn, so the
                    // balance read still counts as successful if the history read fails.
                    readTransTmoneyTypeB(tech);
                }
                else {
                    rtn = false;
                    AppLog.logInfo("SmartCard", "Read csn = " + resp_str);
                }
            }
            else {
                rtn = false;
                AppLog.logInfo("SmartCard", "Read Balance = " + resp_str);
            }
        } catch (Exception e) {
            AppLog.logDebug("SmartCard", "Exception when reading t-money B card:" + e.getMessage());
            throw e;
        }
        return rtn;
    }

    // Read transactions
    private boolean readTransTmoneyTypeB(NfcB tech) throws IOException {
        AppLog.logWarning("SmartCard", "ReadTransTmoneyTypeB() called.");
        boolean rtn = true;
        // Record numbers start at 1 and are passed as the second capdu argument, so the loop asks
        // for records 1 to 10.
        int     rec_index = 1;

        history.clear();
        historyType = context.getResources().getString(R.string.tmoney);

        // Read record
        try {
            // At most ten records. The loop also stops at the first status that is not 9000.
            while (rec_index < 11) {
                byte[] resp = tech.transceive(DeviceUtils.hexToBytes(
                        reader.capdu(0x19, (byte) rec_index, (byte) 0x00, (byte) 0x00, "")));

                String resp_str = DeviceUtils.bytesToHex(resp, resp.length);
                String sw_res = resp_str.substring(resp_str.length() - 4);

                if (sw_res.equals("9000")) {
                    // Builds the common 18-character entry: the first reply byte, then reply
                    // characters 20 to 28, then 4 to 12. The type-name methods read the first two
                    // characters of this entry.
                    history.add(resp_str.substring(0, 2) + resp_str.substring(20, 28) + resp_str.substring(4, 12));
                    rec_index++;
                } else {
                    AppLog.logInfo("SmartCard", "Read Record_Tmoney= " + resp_str);

                    // 6A83 ends the list. A history with no records gets the "REC_NONE" marker,
                    // while a stop after some records adds no marker.
                    if (sw_res.equals("6A83")) {
                        if (rec_index == 1)
                            history.add("REC_NONE");

                        break;
                    } else {
                        // Any other status adds "REC_ERR" after the records already read and
                        // returns false. Callers in this class do not act on that result.
                        rtn = false;
                        history.add("REC_ERR");
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppLog.logDebug("SmartCard", "Exception when reading Record of TmoneyB card:" + e.getMessage());
            throw e;
        }
        return rtn;
    }

    // ******************************************************************************************
    // ********************** TYPE A ************************************************************
    // ******************************************************************************************

    // Check for CashBee Card
    private boolean isCashbee(IsoDep tech) throws IOException
    {
        AppLog.logWarning( "SmartCard", "IsCashbee() called." );
        boolean rtn  = true;

        // Close & Connect the ISODEP card
        try            {
            // Closes and reconnects before sending, so each probe starts on a new connection
            // instead of the state left by the previous probe. Failures here are only printed; the
            // transceive below then fails and throws.
            tech.close();
            tech.connect();
        } catch ( Exception e ) { e.printStackTrace(); }
        try {
            // Cashbee selection probe. Only a 9000 status makes readBalance treat the card as
            // Cashbee.
            byte[] resp = tech.transceive(DeviceUtils.hexToBytes(
                    reader.capdu(0x04, (byte) 0x00, (byte) 0x00, (byte) 0x00, "")));

            String resp_str = DeviceUtils.bytesToHex( resp, resp.length );
            String sw_res = resp_str.substring( resp_str.length() - 4);

            if( !sw_res.equals( "9000") )  {
                rtn = false;

                AppLog.logInfo( "SmartCard", "Select Config DF = " + sw_res );
            }
        } catch (Exception e) {
            AppLog.logDebug( "SmartCard", "Exception when select ConfigDF(cashbee):" + e.getMessage() );
            throw e;
        }

        return rtn;
    }

    // Check for T-Money Card -  Type A
    public boolean isTmoneySpec( IsoDep tech ) throws IOException
    {
        AppLog.logWarning( "SmartCard", "IsTmoneySpec() called." );
        boolean rtn  = true;

        // Close & Connect the ISODEP card
        try            {
            tech.close();
            tech.connect();
        } catch ( Exception e ) { e.printStackTrace(); }
        try {
            // This is the first probe readBalance tries. A 9000 reply sends the card to
            // readTmoneySpec, and no other probe runs after it.
            byte[] resp = tech.transceive(DeviceUtils.hexToBytes(
                    reader.capdu(0x03, (byte) 0x00, (byte) 0x00, (byte) 0x00, "")));

            String resp_str = DeviceUtils.bytesToHex(resp, resp.length);

            AppLog.logWarning("SmartCard", "Select DF :" + resp_str);

            String sw_res = resp_str.substring(resp_str.length() - 4);

            if (!sw_res.equals("9000")) {
                rtn = false;

                AppLog.logInfo("SmartCard", "Select DF = " + sw_res);
            }
        } catch (Exception e) {
            AppLog.logDebug("SmartCard", "Exception when select DF(t-money):" + e.getMessage());
            throw e;
        }
        return rtn;
    }

    // Read balance and s/n -  Type A
    private boolean readTmoneySpec( IsoDep tech ) throws IOException
    {
        // Same balance and identity steps as readTmoneyTypeB, sent over IsoDep. It is also used
        // for cards found by the Cashbee probe, which is why type 0B is handled here.
        AppLog.logWarning( "SmartCard", "ReadTmoneySpec() called." );
        boolean       rtn  = true;
        try           {
            byte[] resp = tech.transceive(DeviceUtils.hexToBytes(
                    reader.capdu(0x5B, (byte) 0x00, (byte) 0x00, (byte) 0x00, "")));

            String resp_str = DeviceUtils.bytesToHex(resp, resp.length);
            String sw_res = resp_str.substring(resp_str.length() - 4);

            // Status 6A83 on the balance command still allows the identity read, with the balance
            // shown as "0".
            if (sw_res.equals("9000") || sw_res.equals("6A83")) {
                int balanceAmount = 0;
                if (sw_res.equals("9000")) {
                    balanceAmount = DeviceUtils.hexToInt(resp_str.substring(0, resp_str.length() - 4));
                }
                DecimalFormat myFormatter = new DecimalFormat("#,##0");
                balance = myFormatter.format( (long)balanceAmount);

                resp = tech.transceive(DeviceUtils.hexToBytes(
                        reader.capdu(0x16, (byte) 0x00, (byte) 0x00, (byte) 0x00, "")));

                resp_str = DeviceUtils.bytesToHex(resp, resp.length);
                sw_res = resp_str.substring(resp_str.length() - 4);

                if (sw_res.equals("9000")) {
                    cardId   = resp_str.substring( 16, 32);
                    cardType = resp_str.substring( 14, 16);

                    subType = resp_str.substring(58, 60);

                    // Type is checked against 0F, the hex text that DeviceUtils.toHexInt gives for
                    // 8, then 0B; any other value gives the unknown-card label.
                    if( cardType.equals("0F") )  {
                        cardName = getPassName( context, cardId.substring( 0, 6) );  // 교통카드
                        if (subType.equals("04")) subType = "03";
                    }
                    else if( cardType.equals( DeviceUtils.toHexInt(8) ) )
                        cardName = context.getResources().getString( R.string.tmoney);  // T-Money
                    else if( cardType.equals("0B") )
                        cardName = context.getResources().getString( R.string.cashbee);  // 캐쉬비
                    else
                        cardName = context.getResources().getString( R.string.unknown_card);

                    if( resp_str.substring( 8, 9).equals( "1") )
                        payMode = context.getResources().getString( R.string.postpay_card);
                    else
                        payMode = context.getResources().getString( R.string.prepay_card );

                    // The history layout is chosen by the type byte read just above, not by which
                    // probe succeeded. A T-money-probed card reporting 0B still gets the Cashbee
                    // reader.
                    if( cardType.equals("0B") )
                        readTransCashbee(tech);
                    else
                        readTransTmoney(tech);
                }
                else {
                    rtn = false;
                    AppLog.logInfo("SmartCard", "Read csn = " + resp_str);
                }
            }
            else {
                rtn = false;
                AppLog.logInfo("SmartCard", "Read Balance = " + resp_str);
            }
        } catch (Exception e) {
            AppLog.logDebug("SmartCard", "Exception when reading t-money card:" + e.getMessage());
            throw e;
        }
        return rtn;
    }

    // Check for KS6924
    private boolean isKs6924(IsoDep tech) throws IOException
    {
        AppLog.logWarning( "SmartCard", "IsKS6924() called." );
        boolean rtn  = true;

        // Close & Connect the ISODEP card
        try            {
            tech.close();
            tech.connect();
        } catch ( Exception e ) { e.printStackTrace(); }
        try {
            // KS6924 probe. readKs6924 sends the same command again to get the reply it parses.
            byte[] resp = tech.transceive(DeviceUtils.hexToBytes(
                    reader.capdu(0x02, (byte) 0x00, (byte) 0x00, (byte) 0x00, "")));

            String resp_str = DeviceUtils.bytesToHex(resp, resp.length);
            String sw_res = resp_str.substring(resp_str.length() - 4);

            if (!sw_res.equals("9000")) {
                rtn = false;

                AppLog.logInfo("SmartCard", "Select Config DF-SW = " + sw_res);
            }
        } catch (Exception e) {
            AppLog.logDebug("SmartCard", "Exception when select ConfigDF:" + e.getMessage());
            throw e;
        }
        return rtn;
    }

    // Read using ks6924 spec command
    private boolean readKs6924( IsoDep tech ) throws IOException
    {
        AppLog.logWarning( "SmartCard", "ReadKS6924() called." );
        boolean     rtn  = true;
        try            {
            // Sends the probe command again, because isKs6924 does not keep its reply. This reply
            // carries the tag-length-value data parsed below.
            byte[] resp = tech.transceive( DeviceUtils.hexToBytes( reader.capdu( 0x02, (byte) 0x00, (byte) 0x00, (byte) 0x00, "" ) ) );

            String resp_str = DeviceUtils.bytesToHex( resp, resp.length );
            String sw_res = resp_str.substring(resp_str.length() - 4);

            if( !sw_res.equals( "9000" ) )
            {
                rtn = false;

                AppLog.logInfo( "SmartCard", "Select Config DF-SW = " + sw_res );
            }
            else
            {
                // findTlvValue returns "" for a missing tag. An empty card type makes
                // Integer.parseInt throw below, and the exception goes through the catch to
                // readBalance.
                String AID   = findTlvValue( resp, resp.length, 0x4F );
                cardId       = findTlvValue( resp, resp.length, 0x12 );
                payMode      = findTlvValue( resp, resp.length, 0x50 );
                subType      = findTlvValue( resp, resp.length, 0x45 );
                cardType     = findTlvValue( resp, resp.length, 0x43 );
                String cmd   = findTlvValue( resp, resp.length, 0x11 );
                // AID select
                resp = tech.transceive( DeviceUtils.hexToBytes( reader.capdu( 0x05, (byte)0x00, (byte)0x00, (byte)(AID.length() / 2), AID ) ) );

                resp_str = DeviceUtils.bytesToHex( resp, resp.length );
                sw_res = resp_str.substring( resp_str.length() - 4 );

                if( !sw_res.equals( "9000" ) )
                {
                    rtn = false;

                    AppLog.logInfo( "SmartCard", "Select AID (" + AID + ") = " + sw_res );
                }
                else
                {
                    // Set card name
                    cardName = getCardName( Integer.parseInt( cardType, 16 ), payMode, context );

                   // Only the raw value "1100" gives the postpaid label; any other value,
                   // including "", gives prepaid.
                   if( payMode.equals( "1100" ) )
                        payMode      = context.getResources().getString( R.string.postpay_card);
                    else
                        payMode      = context.getResources().getString( R.string.prepay_card);

                    // Get Balance
                    resp = tech.transceive( DeviceUtils.hexToBytes( cmd ) );

                    resp_str = DeviceUtils.bytesToHex( resp, resp.length );
                    sw_res = resp_str.substring( resp_str.length() - 4 );

                    if( sw_res.equals( "9000" ) )
                    {
                        // The balance is the reply without its status word. For example, 000186A0
                        // followed by 9000 gives 100000, shown as "100,000".
                        int balanceAmount = DeviceUtils.hexToInt( resp_str.substring( 0, resp_str.length() - 4 ) );
                        DecimalFormat myFormatter = new DecimalFormat("#,##0");
                        balance = myFormatter.format( (long)balanceAmount);

                        // Type 0F cards need one more command. It replaces cardId with reply
                        // characters 34 to 50, and it replaces the name from getCardName with the
                        // pass name.
                        if( cardType.equals( "0F" ) ) // 교통카드
                        {
                            resp = tech.transceive( DeviceUtils.hexToBytes( reader.capdu( 0x15, (byte) 0x00, (byte) 0x00, (byte) 0x00, "" ) ) );

                            resp_str = DeviceUtils.bytesToHex( resp, resp.length );
                            sw_res = resp_str.substring( resp_str.length() - 4 );

                            if( !sw_res.equals( "9000" ) )
                            {
                                AppLog.logInfo( "SmartCard", "Read csn (" + cardType + ")" + sw_res );

                                // Returns directly, so this card gets no history read, but the
                                // balance and name set above stay in the fields.
                                return false;
                            }

                            cardId = resp_str.substring(34, 50);
                            cardName = getPassName(context, cardId.substring(0, 6));
                        }

                        // Chooses the history layout from cardType. Its result is not used, so rtn
                        // stays true once the balance is read.
                        readTransKs6924( tech );
                    }
                    else
                    {
                        rtn = false;

                        AppLog.logInfo( "SmartCard", "Read Balance = " + resp_str );
                    }
                }
            }
        } catch ( Exception e ) {
            AppLog.logDebug( "SmartCard", "Exception when reading ks6924 card:" + e.getMessage() );
            throw e;
        }
        return rtn;
    }

    // Check for HiPass Card
    private boolean isHiPass( IsoDep tech ) throws IOException
    {
        AppLog.logWarning( "SmartCard", "IsHiPass() called." );
        boolean rtn  = true;


        // Close & Connect the ISODEP card
        try            {
            tech.close();
            tech.connect();
        } catch ( Exception e ) { e.printStackTrace(); }
        try {
            // HiPass probe, the last one readBalance tries. If it fails, the card is reported as
            // unsupported.
            byte[] resp = tech.transceive(DeviceUtils.hexToBytes(
                    reader.capdu(0x01, (byte) 0x00, (byte) 0x00, (byte) 0x00, "")));

            String resp_str = DeviceUtils.bytesToHex(resp, resp.length);
            String sw_res = resp_str.substring(resp_str.length() - 4);

            if (!sw_res.equals("9000")) {
                rtn = false;

                AppLog.logInfo("SmartCard", "Select Config DF = " + sw_res);
            }
        } catch (Exception e) {
            AppLog.logDebug("SmartCard", "Exception when select ConfigDF(HiPass):" + e.getMessage());
            throw e;
        }
        return rtn;
    }

    // Read Card information - HIPASS spec
    private boolean readHiPass( IsoDep tech ) throws IOException {
        AppLog.logWarning( "SmartCard", "ReadHiPass() called." );
        boolean rtn = true;

        try {
            byte[] resp = tech.transceive(DeviceUtils.hexToBytes(
                    reader.capdu(0x0C, (byte) 0x00, (byte) 0x00, (byte) 0x00, "")));

            String resp_str = DeviceUtils.bytesToHex(resp, resp.length);
            String sw_res = resp_str.substring(resp_str.length() - 4);

            if (sw_res.equals("9000")) {
                // Here cardType gets sixteen hex characters (reply 24 to 40). The other paths
                // store one byte, so the two-character comparisons elsewhere never match a HiPass
                // card.
                cardType = resp_str.substring( 24, 40);

                resp = tech.transceive(DeviceUtils.hexToBytes(
                        reader.capdu(0x0B, (byte) 0x00, (byte) 0x00, (byte) 0x00, "")));

                resp_str = DeviceUtils.bytesToHex(resp, resp.length);
                sw_res = resp_str.substring(resp_str.length() - 4);

                if (sw_res.equals("9000")) {
                    // Pay Type
                    String pay_type ;
                    byte[] paycmd;
                    // The byte at reply offset 20 picks the balance command: "01" is prepaid and
                    // uses 0x5C, "02" is postpaid and uses 0x5D. Any other value returns false
                    // before a balance is read.
                    pay_type = resp_str.substring( 20, 22);
                    cardId = resp_str.substring(24, 40);

                    // Get Balance
                    if (pay_type.equals("01"))
                    {
                        paycmd = DeviceUtils.hexToBytes(reader.capdu(0x5C, (byte) 0x00, (byte) 0x00, (byte) 0x00, ""));
                        payMode = context.getResources().getString( R.string.prepay_card);
                    } else if (pay_type.equals("02")) {
                        paycmd = DeviceUtils.hexToBytes(reader.capdu(0x5D, (byte) 0x00, (byte) 0x00, (byte) 0x00, ""));
                        payMode = context.getResources().getString( R.string.postpay_card);

                    } else {
                        paycmd = null;
                        rtn = false;
                        AppLog.logInfo("SmartCard", "can't find payType = " + pay_type);
                        return rtn;
                    }

                    // paycmd is never null at this point, because the branch that sets it to null
                    // returns first.
                    resp = tech.transceive( paycmd );

                    resp_str = DeviceUtils.bytesToHex( resp, resp.length );
                    sw_res = resp_str.substring( resp_str.length() - 4);

                    if( sw_res.equals( "9000") )
                    {
                        int balanceAmount = DeviceUtils.hexToInt( resp_str.substring(0, resp_str.length() - 4));

                        DecimalFormat myFormatter = new DecimalFormat("#,##0");
                        balance = myFormatter.format( (long)balanceAmount);
                        cardName = context.getResources().getString(R.string.hipass);

                        // cardName is set only after the balance succeeds, so a failed balance
                        // read leaves the earlier card's name in place.
                        readTransHipass( tech );
                    }
                    else
                    {
                        rtn = false;

                        AppLog.logInfo( "SmartCard", "Read Balance = " + resp_str );
                    }
                }
                else
                {
                    rtn = false;

                    AppLog.logInfo( "SmartCard", "Read paytype = " + resp_str );
                }
            }
            else
            {   rtn = false;
                AppLog.logInfo( "SmartCard", "Read idcenter = " + resp_str );
            }
        } catch ( Exception e ) {
            AppLog.logDebug( "SmartCard", "Exception when reading hipass card:" + e.getMessage() );
            throw e;
        }
        return rtn;
    }

    // Read transactions - Tmoney spec
    private boolean readTransTmoney( IsoDep tech ) throws IOException
    {
        AppLog.logWarning( "SmartCard", "ReadTransTmoney() called." );
        boolean rtn = true; int rec_index = 1;

        history.clear();
        historyType = context.getResources().getString(R.string.tmoney);

        // Read record
        try            {
            while (rec_index < 11) {
                byte[] resp = tech.transceive(DeviceUtils.hexToBytes(
                        reader.capdu(0x19, (byte) rec_index, (byte) 0x00, (byte) 0x00, "")));

                String resp_str = DeviceUtils.bytesToHex(resp, resp.length);
                String sw_res = resp_str.substring(resp_str.length() - 4);

                if (sw_res.equals("9000")) {
                    history.add(resp_str.substring(0, 2) + resp_str.substring(20, 28) + resp_str.substring(4, 12));
                    rec_index++;
                } else {
                    AppLog.logInfo("SmartCard", "Read Record_Tmoney= " + resp_str);

                    if (sw_res.equals("6A83")) {
                        if (rec_index == 1)
                            history.add("REC_NONE");

                        break;
                    } else {
                        rtn = false;
                        history.add("REC_ERR");
                        break;
                    }
                }
            }
        } catch ( Exception e ) {
            AppLog.logDebug( "SmartCard", "Exception when reading Record of Tmoney card:" + e.getMessage() );
            throw e;
        }
        return rtn;
    }

    // Read transactions - CashBee spec
    private boolean readTransCashbee( IsoDep tech ) throws IOException
    {
        AppLog.logWarning("SmartCard", "ReadTransCashbee() called.");
        boolean rtn = true; int rec_index = 1;

        history.clear();
        historyType = context.getResources().getString(R.string.cashbee);

        // Read record
        try {
            while (rec_index < 11) {
                byte[] resp = tech.transceive(DeviceUtils.hexToBytes(
                        reader.capdu(0x1A, (byte) rec_index, (byte) 0x00, (byte) 0x00, "")));

                String resp_str = DeviceUtils.bytesToHex(resp, resp.length);
                String sw_res = resp_str.substring( resp_str.length() - 4);

                if (sw_res.equals("9000")) {
                    history.add(resp_str.substring(0, 2) + resp_str.substring(20, 28) + resp_str.substring(4, 12));
                    rec_index++;
                } else {
                    AppLog.logInfo("SmartCard", "Read Record_Cashbee= " + resp_str);

                    if (sw_res.equals("6A83")) {
                        if (rec_index == 1)
                            history.add("REC_NONE");

                        break;
                    } else {
                        rtn = false;
                        history.add("REC_ERR");
                        break;
                    }
                }
            }
        } catch ( Exception e ) {
            AppLog.logDebug( "SmartCard", "Error when reading Record of Cashbee card:" + e.getMessage() );
            throw e;
        }
        return rtn;
    }

    // Read transactions - Hipass spec
    private boolean readTransHipass(IsoDep tech) throws IOException
    {
        AppLog.logWarning( "SmartCard", "ReadTransHipass() called." );
        boolean rtn = true; int rec_index = 1;

        // Two logs of at most ten records each, so twenty slots hold every sort key. Unused slots
        // stay 0 and end up at the back after the descending sort.
        int[] sortKeys = new int[20]; int index = 0; int i;
        ArrayList pendingRecords = new ArrayList();

        history.clear();
        historyType = context.getResources().getString(R.string.hipass);

        try {
            // Read records of the first log
            while (rec_index < 11) {
                byte[] resp = tech.transceive(DeviceUtils.hexToBytes(
                        reader.capdu(0x20, (byte) rec_index, (byte) 0x00, (byte) 0x00, "")));

                String resp_str = DeviceUtils.bytesToHex(resp, resp.length);
                String sw_res = resp_str.substring(resp_str.length() - 4);

                if (sw_res.equals("9000")) {
                    // Pending entry of 26 characters: the type byte, reply 14 to 22, the sort key
                    // from reply 6 to 14, then reply 22 to 30. The key sits at characters 10 to
                    // 18, which the arranging loop relies on.
                    pendingRecords.add(resp_str.substring(4, 6) + resp_str.substring(14, 22) + resp_str.substring(6, 14) + resp_str.substring(22, 30));
                    sortKeys[index] = DeviceUtils.hexToInt(resp_str.substring(6, 14));
                    rec_index++;
                    index++;
                } else {if (sw_res.equals("6A83"))
                        break;
                    else {
                        // Any status other than 9000 or 6A83 abandons both logs. history holds
                        // only "REC_ERR" because it was cleared above and nothing was added yet.
                        history.add("REC_ERR");
                        return false;
                    }
                }
            }

            // Read records of the second log
            rec_index = 1;
            // Second log, read with command 0x1D. It uses the same layout, with the key again
            // placed at characters 10 to 18, so records from both logs sort together.
            while (rec_index < 11) {
                byte[] resp = tech.transceive(DeviceUtils.hexToBytes(
                        reader.capdu(0x1D, (byte) rec_index, (byte) 0x00, (byte) 0x00, "")));

                String resp_str = DeviceUtils.bytesToHex(resp, resp.length);
                String sw_res = resp_str.substring(resp_str.length() - 4);

                if (sw_res.equals("9000")) {
                    pendingRecords.add(resp_str.substring(4, 6) + resp_str.substring(22, 30) + resp_str.substring(6, 14) + resp_str.substring(14, 22));
                    sortKeys[index] = DeviceUtils.hexToInt(resp_str.substring(6, 14));
                    rec_index++;
                    index++;

                } else {
                    if (sw_res.equals("6A83"))
                        break;
                    else {
                        history.add("REC_ERR");
                        return false;
                    }
                }
            }
        }catch (Exception e)
        {
            AppLog.logDebug( "SmartCard", "Error when reading Record of Hipass card:" + e.getMessage() );
            throw e;
        }

        // Both logs empty gives only "REC_NONE".
        if (pendingRecords.size() == 0) {
            history.add("REC_NONE");
        } else {
            // Arrange records by their sort key, descending
            Arrays.sort(sortKeys);
            DeviceUtils.reverseArray(sortKeys);

            // index + 1 reaches one zero slot past the real keys, and the length check stops k at
            // 19 when all twenty slots are used. For example, with index 20 the loop would
            // otherwise ask for slot 20.
            for (int k = 0; k < index + 1 && k < sortKeys.length; k++) {
                try {
                    for (i = 0; i < pendingRecords.size(); i++) {
                        // Finds the first pending entry whose key equals the current largest key
                        // and appends it. The entry is then removed, so each k adds one entry and
                        // a second entry with the same key is found at the next k.
                        if (sortKeys[k] == DeviceUtils.hexToInt(pendingRecords.get(i).toString().substring(10, 18))) {
                            // Removes the eight-character key from the output. Characters 0 to 10
                            // plus 18 to 26 give the same 18-character shape as the other history
                            // readers.
                            history.add(pendingRecords.get(i).toString().substring(0, 10) + pendingRecords.get(i).toString().substring(18, 26));
                            pendingRecords.remove(i);

                            break;
                        }
                    }
                } catch (Exception e) {
                    AppLog.logDebug( "SmartCard", "Error when arranging Record of Hipass card:" + e.getMessage() );
                    throw e;
                }
            }
        }
        return rtn;
    }

    // Read transactions
    private boolean readTransKs6924( IsoDep tech ) throws IOException
    {
        AppLog.logWarning("SmartCard", "ReadTransKS6924() called.");
        boolean rtn = true;

        try {
            // cardType is the two-character hex text from tag 0x43. Type 0B is read here with the
            // LDCC layout, not readTransCashbee, and type 07 goes to the HiPass reader.
            if (cardType.equals("11")) { // 국민한파
                readTransHanpay(tech);
            } else if (cardType.equals("0F")) { //교통카드
                readTransUpay(tech);
            } else if (cardType.equals("21")) { // 이동(Rail Plus)
                readTransRailplus(tech);
            } else if (cardType.equals("0B")) { // 캐쉬비
                readTransLdcc(tech);
            } else if (cardType.equals("07")) { // 하이패스
                readTransHipass(tech);
            } else if (cardType.equals(DeviceUtils.toHexInt(8))) { // 티머니
                readTransTmoney(tech);
            } else {
                // Only an unrecognised type makes this method return false. The results of the
                // chosen readers are not passed back. The previous card's history and label are
                // cleared first, so "REC_ERR" is the only entry.
                rtn = false;
                history.clear();
                historyType = null;
                history.add("REC_ERR");
            }
        } catch (Exception e) {
            AppLog.logDebug("SmartCard", "Exception when reading Record of KS6924 card:" + e.getMessage());
            throw e;
        }
        return rtn;
    }

    // Read transactions - Hanpay spec
    private boolean readTransHanpay( IsoDep tech ) throws IOException
    {
        AppLog.logWarning("SmartCard", "ReadTransHanpay() called.");
        // Three record sets of at most ten records, so fifty slots are more than enough. Unused
        // slots stay 0 for the descending sort.
        int[] sortKeys = new int[50]; int index = 0;
        ArrayList pendingRecords = new ArrayList();

        history.clear();
        historyType = context.getResources().getString( R.string.hanpay);

        try {
            // Older record layout, used when the LDCC records can't be read
            if (!readTransLdcc(tech)) {
                history.clear();

                int rec_index = 1;
                while (rec_index < 11) {
                    byte[] resp = tech.transceive(DeviceUtils.hexToBytes(
                            reader.capdu(0x17, (byte) rec_index, (byte) 0x00, (byte) 0x00, "")));

                    String resp_str = DeviceUtils.bytesToHex(resp, resp.length);
                    String sw_res = resp_str.substring(resp_str.length() - 4);

                    if (sw_res.equals("9000")) {
                        // Command 0x17 records: the type byte, reply 22 to 30, then sixteen
                        // characters from 38. Their first eight characters, the sort key, land at
                        // entry characters 10 to 18.
                        pendingRecords.add(resp_str.substring(4, 6) + resp_str.substring(22, 30) + resp_str.substring(38, 54));
                        sortKeys[index] = DeviceUtils.hexToInt(resp_str.substring(38, 46));
                        index++;
                        rec_index++;
                    } else {
                        if (sw_res.equals("6A83"))
                            break;
                        else {
                            history.add("REC_ERR");
                            return false;
                        }
                    }
                }

                rec_index = 1;
                while (rec_index < 11) {
                    byte[] resp = tech.transceive(DeviceUtils.hexToBytes(
                            reader.capdu(0x18, (byte) rec_index, (byte) 0x00, (byte) 0x00, "")));

                    String resp_str = DeviceUtils.bytesToHex(resp, resp.length);
                    String sw_res = resp_str.substring(resp_str.length() - 4);

                    if (sw_res.equals("9000")) {
                        // Command 0x18 records sit two hex characters later than 0x17 records. The
                        // offsets are shifted to match, so the key still lands at entry characters
                        // 10 to 18.
                        pendingRecords.add(resp_str.substring(4, 6) + resp_str.substring(24, 32) + resp_str.substring(40, 56));
                        sortKeys[index] = DeviceUtils.hexToInt(resp_str.substring(40, 48));
                        index++;
                        rec_index++;
                    } else {
                        if (sw_res.equals("6A83"))
                            break;
                        else {
                            history.add("REC_ERR");
                            return false;
                        }
                    }
                }

                rec_index = 1;
                while (rec_index < 11) {
                    byte[] resp = tech.transceive(DeviceUtils.hexToBytes(
                            reader.capdu(0x1C, (byte) rec_index, (byte) 0x00, (byte) 0x00, "")));

                    String resp_str = DeviceUtils.bytesToHex(resp, resp.length);
                    String sw_res = resp_str.substring(resp_str.length() - 4);

                    if (sw_res.equals("9000")) {
                        // Command 0x1C records use the same offsets as command 0x17 records.
                        pendingRecords.add(resp_str.substring(4, 6) + resp_str.substring(22, 30) + resp_str.substring(38, 54));
                        sortKeys[index] = DeviceUtils.hexToInt(resp_str.substring(38, 46));
                        rec_index++;
                        index++;
                    } else {
                        if (sw_res.equals("6A83"))
                            break;
                        else {
                            history.add("REC_ERR");
                            return false;
                        }
                    }
                }

                if (pendingRecords.size() == 0) {
                    history.add("REC_NONE");
                } else {
                    // Arrange records by their sort key, descending
                    Arrays.sort(sortKeys);
                    DeviceUtils.reverseArray(sortKeys);

                    // Each pass adds the first pending entry whose key equals sortKeys[k] and removes
                    // it, so entries with the same key are each added once. The one zero slot
                    // visited past the real keys then matches nothing.
                    for (int k = 0; k < index + 1; k++) {
                        for (int i = 0; i < pendingRecords.size(); i++) {
                            if (sortKeys[k] == DeviceUtils.hexToInt(pendingRecords.get(i).toString().substring(10, 18))) {
                                history.add(pendingRecords.get(i).toString().substring(0, 10) + pendingRecords.get(i).toString().substring(18, 26));
                                pendingRecords.remove(i);

                                break;
                            }
                        }
                    }
                }
            }
        } catch ( Exception e ) {
            AppLog.logDebug( "SmartCard", "Exception when reading Record of Hanpay_Old card:" + e.getMessage() );
            throw e;
        }
        // Returns true whether history was filled by readTransLdcc or by the fallback. Only a
        // fallback record error returns false.
        return true;
    }

    // Read transactions UPAY
    private boolean readTransUpay( IsoDep tech ) throws IOException
    {
        AppLog.logWarning("SmartCard", "ReadTransUpay() called.");
        boolean rtn = true;
        // A limit that can grow, unlike the fixed bound in the other readers, so records flagged
        // 9001 do not count toward the ten kept.
        int     rec_max  = 11;
        int     rec_index= 1;
        String  resp_str;

        history.clear();
        historyType = context.getResources().getString( R.string.upayment);

        // Read record
        try {
            while (rec_index < rec_max) {
                byte[] resp = tech.transceive(DeviceUtils.hexToBytes(
                        reader.capdu(0x1F, (byte) rec_index, (byte) 0x00, (byte) 0x00, "")));

                resp_str = DeviceUtils.bytesToHex(resp, resp.length);
                String sw_res = resp_str.substring(resp_str.length() - 4);

                if (sw_res.equals("9000")) {
                    // a record flagged 9001 is skipped and one more record is read instead
                    if(resp_str.substring( resp_str.length() - 8, resp_str.length() - 4 ).equals( "9001" ) )
                        rec_max++;
                    else {
                        // UPAY entries use reply characters 2 to 10 and 18 to 26, not the 20/4
                        // offsets of the other layouts, but keep the same 18-character shape.
                        history.add(resp_str.substring(0, 2) + resp_str.substring(2, 10) + resp_str.substring(18, 26));
                    }

                    // Moves to the next record whether or not it was kept. For example, if record
                    // 3 is flagged, rec_max becomes 12 and records 1 to 11 are read, keeping ten.
                    rec_index++;
                } else {
                    AppLog.logInfo("SmartCard", "Read Record_UPAY = " + resp_str);

                    if (sw_res.equals("6A83")) {
                        if (rec_index == 1)
                            history.add("REC_NONE");

                        break;
                    } else {
                        rtn = false;
                        history.add("REC_ERR");
                        break;
                    }
                }
            }
        } catch ( Exception e ) {
            AppLog.logDebug( "SmartCard", "Exception when reading Record of Hanpay card:" + e.getMessage() );
            throw e;
        }
        return rtn;
    }

    // Read transactions LDCC
    private boolean readTransLdcc( IsoDep tech ) throws IOException
    {
        AppLog.logWarning("SmartCard", "ReadTransLDCC() called.");
        boolean rtn = true; int rec_index = 1;

        history.clear();
        // Sets historyType only for types 11 and 0B, the two callers' types. For any other type it
        // keeps the label from the previous read.
        if( cardType.equals("11") )
            historyType = context.getResources().getString( R.string.hanpay);
        else if( cardType.equals("0B") )
            historyType = context.getResources().getString( R.string.cashbee);


        // Read record
        try {
            // Uses the same command as readTransCashbee. The first ten records go into history in
            // the common 18-character layout.
            while (rec_index < 11) {
                byte[] resp = tech.transceive(DeviceUtils.hexToBytes(
                        reader.capdu(0x1A, (byte) rec_index, (byte) 0x00, (byte) 0x00, "")));

                String resp_str = DeviceUtils.bytesToHex(resp, resp.length);
                String sw_res = resp_str.substring(resp_str.length() - 4);

                if (sw_res.equals("9000")) {
                    history.add(resp_str.substring(0, 2) + resp_str.substring(20, 28) + resp_str.substring(4, 12));
                    rec_index++;
                } else {
                    AppLog.logInfo("SmartCard", "Read Record_LDCC = " + resp_str);

                    if (sw_res.equals("6A83")) {
                        if (rec_index == 1)
                            history.add("REC_NONE");

                        break;
                    } else {
                        rtn = false;
                        history.add("REC_ERR");
                        break;
                    }
                }
            }
        } catch ( Exception e ) {
            AppLog.logDebug( "SmartCard", "Exception when reading Record of LDCC card:" + e.getMessage() );
            throw e;
        }
        return rtn;
    }

    // Read transactions Rail-plus
    private boolean readTransRailplus( IsoDep tech ) throws IOException
    {
        AppLog.logWarning("SmartCard", "ReadTransRailplus() called.");
        boolean rtn = true;
        int     rec_index= 1;
        String  resp_str;

        history.clear();
        historyType = context.getResources().getString( R.string.railplus);

        // Read record
        try {
            // Rail-plus records, read with command 0x1E, use the common offsets and the same 6A83
            // and error handling as readTransTmoney.
            while (rec_index < 11) {
                byte[] resp = tech.transceive(DeviceUtils.hexToBytes(
                        reader.capdu(0x1E, (byte) rec_index, (byte) 0x00, (byte) 0x00, "")));

                resp_str = DeviceUtils.bytesToHex(resp, resp.length);
                String sw_res = resp_str.substring(resp_str.length() - 4);

                if (sw_res.equals("9000")) {
                    history.add(resp_str.substring(0, 2) + resp_str.substring(20, 28) + resp_str.substring(4, 12));
                    rec_index++;
                } else {
                    AppLog.logInfo("SmartCard", "Read Record_Railplus= " + resp_str);

                    if (sw_res.equals("6A83")) {
                        if (rec_index == 1)
                            history.add("REC_NONE");

                        break;
                    } else {
                        rtn = false;
                        history.add("REC_ERR");
                        break;
                    }
                }
            }
        } catch ( Exception e ) {
            AppLog.logDebug( "SmartCard", "Exception when reading Record of Railplus card:" + e.getMessage() );
            throw e;
        }
        return rtn;
    }

    public boolean readBalance( Tag tag )
    {
        AppLog.logWarning( "SmartCard", "ReadBal() called." );

        // Requires the context to belong to a SmavisApp application, or the cast throws
        // ClassCastException, which is not caught here.
        app = (SmavisApp)context.getApplicationContext();
        boolean rtn = true;

        // validate the language flag
        if( !app.getChineseSupported() )
        {
            // Without Chinese support it returns false with no toast and sends no command to the card.
            rtn = false;
        }
        // validate card
        else if( !detectTechs( tag ))
        {
            // Reached only for a null tag, because detectTechs returns true for every other tag.
            Toast.makeText( context, context.getResources().getString(R.string.tag_card1), Toast.LENGTH_SHORT).show();

            rtn = false;
        }
        else if( hasNfcA || hasNfcB ) {
            // TRY READING
            try {
                // IsoDep is preferred whenever it is present. The plain Type B path runs only for
                // NfcB tags without ISO 14443-4 support.
                if( hasIsoDep )  {
                    // Connects and sets the ten-second timeout. Each probe below then closes and
                    // reconnects this same object.
                    IsoDep tech = getIsoDep2( tag);

                    // CHECK t-money
                    if( (isTmoneySpec( tech))) {
                        // Probe order decides the card type: T-money, then KS6924, then Cashbee,
                        // then HiPass. A card that answers the first probe never sees the later
                        // ones.
                        if (!readTmoneySpec( tech))   {
                            Toast.makeText( context, context.getResources().getString(R.string.card_unsupported), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    else if( isKs6924( tech))   {
                        if (!readKs6924( tech))   {
                            Toast.makeText( context, context.getResources().getString(R.string.card_unsupported), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    else if( isCashbee( tech))  {
                        // Cashbee cards use the T-money read. It sends them to the Cashbee history
                        // reader when their type byte is 0B.
                        if( !readTmoneySpec( tech) ) {
                            Toast.makeText(context, context.getResources().getString(R.string.card_unsupported), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    else if( isHiPass( tech))    {
                        if( !readHiPass( tech) )   {
                            Toast.makeText( context, context.getResources().getString(R.string.card_unsupported), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    else    {
                        Toast.makeText( context, context.getResources().getString(R.string.card_unsupported), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // Closed only on the success path. The early returns above leave the
                    // connection as it is.
                    tech.close();
                } else  {
                    // NfcB.get is used without a null check, which relies on hasNfcB having been
                    // set from this same tag's tech list.
                    if( hasNfcB )   {
                        NfcB tech = NfcB.get( tag);
                        tech.connect();

                        if( !isTmoneyTypeB( tech) ) {
                            Toast.makeText( context, context.getResources().getString(R.string.card_unsupported), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        else if( !readTmoneyTypeB( tech) )
                        {
                            // A failed Type B read is refused like the reads above, so the setters
                            // below never publish the previous card's fields.
                            Toast.makeText( context, context.getResources().getString(R.string.card_unsupported), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        tech.close();
                    } else {
                        Toast.makeText( context, context.getResources().getString(R.string.card_unsupported), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                // Publishes the fields to the application object. Each value goes to the setter it
                // is passed to here; history is handed over as the same list object, which the
                // next read clears and refills.
                app.setBalance( balance );
                app.setCardName( cardName );
                app.setCardNo( cardId );
                app.setCardType( historyType );
                app.setRecords( history );
                app.setIdCenter( cardType);
                app.setPayType( subType);
            } catch (Exception e) {
                // Any exception from the probes or reads ends here. It shows the read-error toast
                // and returns false instead of letting the exception escape.
                AppLog.logDebug( "SmartCard", "Exception when reading card:" + e.getMessage() );

                Toast.makeText( context, context.getResources().getString(R.string.card_read_exception), Toast.LENGTH_SHORT).show();

                rtn = false;
            }
        }
        else {
            // Reached when the tag has neither NfcA nor NfcB, even if it has IsoDep.
            Toast.makeText( context, context.getResources().getString(R.string.card_cant_read), Toast.LENGTH_SHORT).show();

            rtn = false;
        }

        return rtn;
    }

    // Getting IsoDep from the tag
    public IsoDep getIsoDep2( Tag tag ) throws IOException
    {
        AppLog.logWarning( "SmartCard", "getIsoDep() called." );
        IsoDep tech = null;

        // Without a null check, a tag lacking IsoDep makes connect throw NullPointerException,
        // which the catch below prints and throws again.
        tech = IsoDep.get( tag);

        try {
            tech.connect();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        // The timeout is set after connect, so it applies to every transceive made through this
        // object.
        tech.setTimeout( 10 * 1000 ); // 10seconds

        return tech;
    }

    public static String getPassName( Context context, String cardId )
    {
        String retData = "";

        // Two six-character id prefixes select the toppass label; any other prefix, including one
        // from a wrong-length id, gives onepass.
        if( cardId.equals( "107000") || cardId.equals( "107003"))
            retData = context.getResources().getString( R.string.toppass);
        else
            retData = context.getResources().getString( R.string.onepass);

        return retData;
    }

    public static String getTransTypeName( Context context, String cardType, String blockType )
    {
        // Chooses a decoder by comparing cardType against the localized labels stored in
        // historyType. A label that matches none of them returns "".
        String retData = "";

        // 국민한파
        if( cardType.equals( context.getResources().getString(R.string.hanpay)))
            retData = getHanpayTypeName(context, blockType);
        // 유페이
        else if( cardType.equals( context.getResources().getString(R.string.upayment)))
            retData = getUpaymentTypeName(context, blockType);
        // Rail-plus
        else if( cardType.equals( context.getResources().getString(R.string.railplus)))
            retData = getRailplusTypeName(context, blockType);
        // T-Money
        else if( cardType.equals( context.getResources().getString(R.string.tmoney)))
            retData = getTmoneyTypeName(context, blockType);
        // 캐쉬비
        else if( cardType.equals( context.getResources().getString(R.string.cashbee)))
            retData = getCashbeeTypeName(context, blockType);
        // 하이패스
        else if( cardType.equals( context.getResources().getString(R.string.hipass)))
            retData = getHipassTypeName(context, blockType);

        return retData;
    }

    // 국민한파
    public static String getHanpayTypeName( Context context, String blockType )
    {
        // Each blockType is two hex characters, the first two of a history entry. The match is
        // case-sensitive, so "c0" would not match "C0", and any unlisted code gives the
        // unknown-record label.
        String retData;

        // Several codes share one label here. For example, 01, 06, 10, 11, 12 and 30 are all
        // reported as pay.
        if( blockType.equals("01") || blockType.equals("06") )
            retData = context.getResources().getString( R.string.pay);
        else if( blockType.equals("07") || blockType.equals("40") )
            retData = context.getResources().getString( R.string.cancel_pay);
        else if( blockType.equals("80") )
            retData = context.getResources().getString( R.string.load);
        else if( blockType.equals("81") )
            retData = context.getResources().getString( R.string.cancel_load);
        else if( blockType.equals("84") )
            retData = context.getResources().getString( R.string.auto_load);
        else if( blockType.equals("88") )
            retData = context.getResources().getString( R.string.refund);
        else if( blockType.equals("C0") )
            retData = context.getResources().getString( R.string.update_param);
        else if( blockType.equals("10") || blockType.equals("11") || blockType.equals("12") )
            retData = context.getResources().getString( R.string.pay);
        else if( blockType.equals("50") )
            retData = context.getResources().getString( R.string.cancel_pay);
        else if( blockType.equals("58") || blockType.equals("59") )
            retData = context.getResources().getString( R.string.recover_err);
        else if( blockType.equals("90") )
            retData = context.getResources().getString( R.string.load);
        else if( blockType.equals("98") )
            retData = context.getResources().getString( R.string.refund);
        else if( blockType.equals("30") )
            retData = context.getResources().getString( R.string.pay);
        else if( blockType.equals("D0") || blockType.equals("D4") )
            retData = context.getResources().getString( R.string.update_param);
        else
            retData = context.getResources().getString( R.string.unknown_rec);

        return retData;
    }

    // 유페이
    public static String getUpaymentTypeName( Context context, String blockType )
    {
        // The UPAY decoder adds code 11, the season-ticket boarding label, to the T-money set of
        // codes.
        String retData;

        if( blockType.equals("01") )
            retData = context.getResources().getString( R.string.pay);
        else if( blockType.equals("02") )
            retData = context.getResources().getString( R.string.load);
        else if( blockType.equals("03") )
            retData = context.getResources().getString( R.string.refund);
        else if( blockType.equals("04") )
            retData = context.getResources().getString( R.string.cancel_load);
        else if( blockType.equals("05") )
            retData = context.getResources().getString( R.string.auto_load);
        else if( blockType.equals("06") )
            retData = context.getResources().getString( R.string.pay);
        else if( blockType.equals("07") || blockType.equals("40") )
            retData = context.getResources().getString( R.string.cancel_pay);
        else if( blockType.equals("11") )
            retData = context.getResources().getString( R.string.season_ticket_boarding);
        else
            retData = context.getResources().getString( R.string.unknown_rec);

        return retData;
    }

    // Rail-plus
    public static String getRailplusTypeName( Context context, String blockType )
    {
        // The Rail-plus decoder adds the commuter and season ticket ranges 51 to 55 and 61 to 65
        // to the common codes 01 to 08 and 40.
        String retData;

        if( blockType.equals("01") )
            retData = context.getResources().getString( R.string.pay);
        else if( blockType.equals("02") )
            retData = context.getResources().getString( R.string.load);
        else if( blockType.equals("03") )
            retData = context.getResources().getString( R.string.refund);
        else if( blockType.equals("04") )
            retData = context.getResources().getString( R.string.cancel_load);
        else if( blockType.equals("05") )
            retData = context.getResources().getString( R.string.auto_load);
        else if( blockType.equals("06") )
            retData = context.getResources().getString( R.string.pay);
        else if( blockType.equals("07") )
            retData = context.getResources().getString( R.string.cancel_pay);
        else if( blockType.equals("08") )
            retData = context.getResources().getString( R.string.update_param);
        else if( blockType.equals("40") )
            retData = context.getResources().getString( R.string.cancel_pay);
        else if( blockType.equals("51") )
            retData = context.getResources().getString( R.string.commuter_ticket_pay);
        else if( blockType.equals("52") )
            retData = context.getResources().getString( R.string.commuter_ticket_load);
        else if( blockType.equals("53") )
            retData = context.getResources().getString( R.string.commuter_ticket_refund);
        else if( blockType.equals("54") )
            retData = context.getResources().getString( R.string.commuter_ticket_cancel_load);
        else if( blockType.equals("55") )
            retData = context.getResources().getString( R.string.commuter_ticket_cancel_pay);
        else if( blockType.equals("61") )
            retData = context.getResources().getString( R.string.season_ticket_pay);
        else if( blockType.equals("62") )
            retData = context.getResources().getString( R.string.season_ticket_load);
        else if( blockType.equals("63") )
            retData = context.getResources().getString( R.string.season_ticket_refund);
        else if( blockType.equals("64") )
            retData = context.getResources().getString( R.string.season_ticket_cancel_load);
        else if( blockType.equals("65") )
            retData = context.getResources().getString( R.string.season_ticket_cancel_pay);
        else
            retData = context.getResources().getString( R.string.unknown_rec);

        return retData;
    }

    // T-Money
    public static String getTmoneyTypeName( Context context, String blockType )
    {
        // Codes 01 to 07 and 40 are the base set; the other decoders extend or change it.
        String retData;

        if( blockType.equals("01") )
            retData = context.getResources().getString( R.string.pay);
        else if( blockType.equals("02") )
            retData = context.getResources().getString( R.string.load);
        else if( blockType.equals("03") )
            retData = context.getResources().getString( R.string.refund);
        else if( blockType.equals("04") )
            retData = context.getResources().getString( R.string.cancel_load);
        else if( blockType.equals("05") )
            retData = context.getResources().getString( R.string.auto_load);
        else if( blockType.equals("06") )
            retData = context.getResources().getString( R.string.pay);
        else if( blockType.equals("07") || blockType.equals("40") )
            retData = context.getResources().getString( R.string.cancel_pay);
        else
            retData = context.getResources().getString( R.string.unknown_rec);

        return retData;
    }

    // 캐쉬비
    public static String getCashbeeTypeName( Context context, String blockType )
    {
        // Codes 08, 09 and 0A repeat the pay, load and cancel-pay labels of 01, 02 and 07.
        String retData;

        if( blockType.equals("01") )
            retData = context.getResources().getString( R.string.pay);
        else if( blockType.equals("02") )
            retData = context.getResources().getString( R.string.load);
        else if( blockType.equals("03") )
            retData = context.getResources().getString( R.string.refund);
        else if( blockType.equals("04") )
            retData = context.getResources().getString( R.string.cancel_load);
        else if( blockType.equals("05") )
            retData = context.getResources().getString( R.string.auto_load);
        else if( blockType.equals("06") )
            retData = context.getResources().getString( R.string.pay);
        else if( blockType.equals("07") || blockType.equals("40") )
            retData = context.getResources().getString( R.string.cancel_pay);
        else if( blockType.equals("08") )
            retData = context.getResources().getString( R.string.pay);
        else if( blockType.equals("09") )
            retData = context.getResources().getString( R.string.load);
        else if( blockType.equals("0A") )
            retData = context.getResources().getString( R.string.cancel_pay);
        else
            retData = context.getResources().getString( R.string.unknown_rec);

        return retData;
    }

    // 하이패스
    public static String getHipassTypeName( Context context, String blockType )
    {
        // HiPass codes use separate values, for example 80 for load and 88 for refund, unlike the
        // 02 and 03 of the T-money set.
        String retData;

        if( blockType.equals("00") || blockType.equals("01") || blockType.equals("02") )
            retData = context.getResources().getString( R.string.pay);
        else if( blockType.equals("40") )
            retData = context.getResources().getString( R.string.cancel_pay);
        else if( blockType.equals("48") || blockType.equals("49") )
            retData = context.getResources().getString( R.string.recover_err);
        else if( blockType.equals("80") )
            retData = context.getResources().getString( R.string.load);
        else if( blockType.equals("88") )
            retData = context.getResources().getString( R.string.refund);
        else if( blockType.equals("20") )
            retData = context.getResources().getString( R.string.pay);
        else if( blockType.equals("C0") || blockType.equals("C4") )
            retData = context.getResources().getString( R.string.update_param);
        else
            retData = context.getResources().getString( R.string.unknown_rec);

        return retData;
    }

    // 카드이름 리턴
    public static String getCardName( int clsCode, String payMode, Context context )
    {
        String retData = "";
        // clsCode comes from parsing the two-character type text as hex. For example, "0F" becomes
        // 15, the 0x0F case.
        switch ( clsCode )
        {
            case 0x01:
                retData = context.getResources().getString( R.string.kcash);
                break;
            case 0x03:
                retData = context.getResources().getString( R.string.mybi);
                break;
            case 0x07:
                retData = context.getResources().getString( R.string.hipass);
                break;
            case 0x08:
                retData = context.getResources().getString( R.string.tmoney);
                break;
            case 0x09:
                retData = context.getResources().getString( R.string.xcash);
                break;
            case 0x0B:
                retData = context.getResources().getString( R.string.cashbee);
                break;
            case 0x0C:
                retData = context.getResources().getString( R.string.upass);
                break;
            case 0x0D:
                retData = context.getResources().getString( R.string.cardnet);
                break;
            case 0x0F:
                retData = context.getResources().getString( R.string.upayment);
                break;
            case 0x11:
                retData = context.getResources().getString( R.string.hanpay);
                break;
            case 0x20:
                retData = context.getResources().getString( R.string.sensepass);
                break;
            case 0x21:
                retData = context.getResources().getString( R.string.railplus);
                break;
            default:
                retData = context.getResources().getString( R.string.unknown_card );
                break;
        }
        // A postpaid code "1100" changes the hanpay name only. Any other card class keeps its name
        // whatever the pay mode.
        if( payMode.equals( "1100") && retData.equals( context.getResources().getString(R.string.hanpay) ) )
            retData = context.getResources().getString(R.string.gjbank);
        return retData;
    }

    // Returns the hex value of the given TLV tag, or "" when it isn't found
    public static String findTlvValue( byte buf[], int len, int tag )
    {
        // Walks the buffer one tag-length-value item at a time. point always indexes the next
        // unread byte, and a search that finds nothing returns "".
        int     point    = 0;

        while( point < len )
        {
            // Turns the signed byte into its unsigned value through its hex text, so bytes from 80
            // to FF give tag numbers from 128 to 255 instead of negative numbers.
            int     tagId = Integer.parseInt( DeviceUtils.toHexByte( buf[ point++ ] ), 16 );

            // A first byte of 9F, 5F or BF starts a two-byte tag. For example, 9F 10 gives 0x9F10.
            // A buffer that ends after the first byte stops the search.
            if( tagId == 0X9F || tagId == 0X5F || tagId == 0XBF )
            {
                if( point >= len )
                    break;
                tagId = ( tagId << 8 ) | Integer.parseInt( DeviceUtils.toHexByte( buf[ point++ ] ), 16 );
            }

            // Stops when the tag fills the rest of the buffer and no length byte follows.
            if( point >= len )
                break;

            // The length is always one byte, 0 to 255; multi-byte length forms are not parsed.
            int     tagLen = buf[ point++ ] & 0xFF;

            // a value running past the end of the buffer ends the search
            if( tagLen > len - point && tagId != 0x6F && tagId != 0xA5 )
                break;

            // Worked example: for 6F 07 4F 02 AB CD 43 01 0B and tag 0x43, 6F is entered, 4F is
            // skipped by two bytes, and 43 returns the hex of its one value byte, 0B.
            switch( tagId )
            {
                case 0x11: {
                    if( tag == tagId )
                    {
                        byte resBuf[] = new byte[ tagLen ];

                        System.arraycopy( buf, point, resBuf, 0, tagLen );

                        return DeviceUtils.bytesToHex( resBuf, tagLen );
                    }
                    break;
                }
                case 0x12: {
                    if( tag == tagId )
                    {
                        byte resBuf[] = new byte[ tagLen ];

                        System.arraycopy( buf, point, resBuf, 0, tagLen );

                        return DeviceUtils.bytesToHex( resBuf, tagLen );
                    }
                    break;
                }
                case 0x43: {
                    if( tag == tagId )
                    {
                        byte resBuf[] = new byte[ tagLen ];

                        System.arraycopy( buf, point, resBuf, 0, tagLen );

                        return DeviceUtils.bytesToHex( resBuf, tagLen );
                    }
                    break;
                }
                case 0x45: {
                    if( tag == tagId )
                    {
                        byte resBuf[] = new byte[ tagLen ];

                        System.arraycopy( buf, point, resBuf, 0, tagLen );

                        return DeviceUtils.bytesToHex( resBuf, tagLen );
                    }
                    break;
                }
                case 0x4F: {
                    if( tag == tagId )
                    {
                        byte resBuf[] = new byte[ tagLen ];

                        System.arraycopy( buf, point, resBuf, 0, tagLen );

                        return DeviceUtils.bytesToHex( resBuf, tagLen );
                    }
                    break;
                }
                case 0x50: {
                    if( tag == tagId )
                    {
                        byte resBuf[] = new byte[ tagLen ];

                        System.arraycopy( buf, point, resBuf, 0, tagLen );

                        return DeviceUtils.bytesToHex( resBuf, tagLen );
                    }
                    break;
                }
                case 0x5F24: {
                    if( tag == tagId )
                    {
                        byte resBuf[] = new byte[ tagLen ];

                        System.arraycopy( buf, point, resBuf, 0, tagLen );

                        return DeviceUtils.bytesToHex( resBuf, tagLen );
                    }
                    break;
                }
                case 0x9F10: {
                    if( tag == tagId )
                    {
                        byte resBuf[] = new byte[ tagLen ];

                        System.arraycopy( buf, point, resBuf, 0, tagLen );

                        return DeviceUtils.bytesToHex( resBuf, tagLen );
                    }
                    break;
                }
                // Known tags that are never looked up. Falling to the shared step skips their
                // value bytes.
                case 0x13:
                case 0x47:
                case 0x84:
                case 0xBF0C:
                    break;
                // constructed templates: continue with their contents
                case 0x6F:
                case 0xA5: {
                    // A zero length makes the step below land on the first inner item instead of
                    // jumping over the whole template.
                    tagLen = 0;
                    break;
                }
                default:
                    AppLog.logWarning( "SmartCard", "Undefined TAG\n" );
                    break;
            }

            // Moves past the value. The overrun check above keeps this inside the buffer for every
            // tag except the two templates, whose length was set to 0.
            point = point + tagLen;
        }


        // Returned when the tag is absent or the data stops early. Callers get "" instead of null.
        return "";
    }
}
