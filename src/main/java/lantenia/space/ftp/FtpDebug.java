package lantenia.space.ftp;

/**
 * Debug switches and output; output is disabled.
 */
public class FtpDebug {
	
	public static final boolean debugEnabled = false;
	public static final boolean traceEnabled = false;
	
	/**
	 * debugEnabled is a false constant, so nothing prints, but callers still build the message.
	 */
	public static void debugOut(String d) {
		if (debugEnabled)
			System.out.println(d);
	}
	
}
