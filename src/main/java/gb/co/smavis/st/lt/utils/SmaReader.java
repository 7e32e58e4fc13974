/*
 * Java front for native capdu; the library loads when the class is initialised.
 */
package gb.co.smavis.st.lt.utils;

public class SmaReader {

    public native String capdu(int command, byte param1, byte param2, byte param3, String data);

    static {
        System.loadLibrary("SmaReader");
    }

}
