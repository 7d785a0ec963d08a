/*
 * Static switches that gate console debug output; each flag is a compile-time false constant.
 */
package lantenia.space.http;

/**
 * Compile-time debug switches.
 */

public class DebugFlags {
	public static final boolean DEBUG_FLAG_1=false;
	public static final boolean DEBUG_FLAG_2=false;
	public static final boolean DEBUG_FLAG_3=false;
	public static final boolean DEBUG_FLAG_4=false;
	public static final boolean DEBUG_FLAG_5=false;
	public static final boolean DEBUG_FLAG_6=false;
	public static final boolean DEBUG_FLAG_7=false;
	public static final boolean DEBUG_FLAG_8=false;
	public static final boolean DEBUG_FLAG_9=false;


	public static void debugOut(String x){
		// Prints when any one of the nine flags is true; with all of them false, as here, debugOut
		// prints nothing.
		if(DEBUG_FLAG_1 || DEBUG_FLAG_2 || DEBUG_FLAG_3 
		|| DEBUG_FLAG_4 || DEBUG_FLAG_5 || DEBUG_FLAG_6 
		|| DEBUG_FLAG_7 || DEBUG_FLAG_8 || DEBUG_FLAG_9){
			System.out.println(x);
		}
	}
}
