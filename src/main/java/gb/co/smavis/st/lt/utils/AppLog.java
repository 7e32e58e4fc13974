/*
 * Log methods with empty bodies: each call returns at once and writes nothing.
 */
package gb.co.smavis.st.lt.utils;

public class AppLog {

	public AppLog() {
		
	}
	
	public static final void logDebug(String tag, String msg)
	{
	}

	public static final void logInfo(String tag, String msg)
	{
	}

	public static final void logWarning(String tag, String msg)
	{
	}
}
