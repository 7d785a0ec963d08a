/*
 * Checked exception signalling that scanning ran out of input before a match.
 */
package lantenia.space.http;

public class ScanException extends Exception{
	public ScanException(String message){
		super(message);
	}
	public ScanException(){
	}

}
