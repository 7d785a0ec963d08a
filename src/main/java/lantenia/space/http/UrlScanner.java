/*
 * Static helpers that pull words or quoted strings from a StreamTokenizer, pick a named value out
 * of a query string, and percent-encode or decode URL text. The scan methods read tokens until a
 * match and throw ScanException at end of stream, so callers can use that exception to end a loop.
 */
package lantenia.space.http;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.StringTokenizer;

public class UrlScanner{

	/**
	 * Skips words until one begins with the search word, ignoring case; "href" matches "HREF=x".
	 * The length test comes first so substring cannot throw on shorter words.
	 */
	public static String scanToWord(StreamTokenizer st,String lowerCaseSearchWord) throws IOException,ScanException{
		int looked=lowerCaseSearchWord.length();
		do{
			UrlScanner.scanToNextWord(st);
		}while(st.sval.length()<looked || !lowerCaseSearchWord.equalsIgnoreCase(st.sval.substring(0,looked)));
		return st.sval;
	}

	
	public static String scanToString(StreamTokenizer st,String quotedString) throws IOException,ScanException{
		int looked=quotedString.length();
		do{
			UrlScanner.scanToNextString(st);
		}while(st.sval.length()<looked || !quotedString.equalsIgnoreCase(st.sval.substring(0,looked)));
		return st.sval;
	}
	
	public static String scanToNextWord(StreamTokenizer st) throws IOException,ScanException{
		int dataread=st.nextToken();
		for(;dataread!=StreamTokenizer.TT_WORD;dataread=st.nextToken()){
			if(dataread==StreamTokenizer.TT_EOF){
				throw new ScanException("ScanToString: Unexpected end of stream");
			}
		}
		return st.sval;
	}
	

	public static String scanToNextString(StreamTokenizer st) throws IOException,ScanException{
		int dataread=st.nextToken();
		// A token type of '"' appears only when the caller made '"' a quote character; sval then
		// holds the text without its quotes.
		for(;dataread!='\"';dataread=st.nextToken()){
			if(dataread==StreamTokenizer.TT_EOF){
				throw new ScanException("ScanToString: Unexpected end of stream");
			}
		}
		return st.sval;
	}
	
	/**
	 * Takes the second '?'-separated piece, or the only one, and checks each '&' pair by name,
	 * ignoring case. For "a?x=1&y=2" and "y" it returns "2"; a bare name returns null, and no
	 * match throws.
	 */
	public static String parseValue(String parameter,String lowerCaseName) throws ScanException{
		String rvalue=null;
		StringTokenizer st=new StringTokenizer(parameter,"?");
		String value=st.nextToken();
		if(st.hasMoreTokens()){
			value=st.nextToken();
		}
		st=new StringTokenizer(value,"&");
		String name;
		while(st.hasMoreTokens()){
			value=st.nextToken();
			// Trim spaces from the beginning and end of the string
			value=value.trim();
			int idxEqual=value.indexOf('=');
			if(idxEqual==-1){
				name=value;
				rvalue=null;
			}
			else{
				name=value.substring(0,idxEqual);
				rvalue=value.substring(idxEqual+1);
			}
			if(name.equalsIgnoreCase(lowerCaseName)){
				return rvalue;
			}
		}
		throw new ScanException("parseValue: Unexpected end of stream");
	}

	private static boolean isHexDigit(char c){
		if("0123456789abcdefABCDEF".indexOf(c)==-1){
			return false;
		}
		return true;
	}

	private static int hexValue(char c){
		int rvalue=0;
		if(c>='0' && c<='9'){
			rvalue=(c-'0');
		}
		else if(c>='a' && c<='f'){
			rvalue=(c-'a')+10;
		}
		else if(c>='A' && c<='F'){
			rvalue=(c-'A')+10;
		}
		return rvalue;
	}

	/**
	 * Maps 0–9 to '0'–'9' and 10–15 to 'A'–'F', so 11 gives 'B'.
	 */
	private static char toHexChar(int x){
	char rvalue='0';
		if(x<10){
			rvalue+=x;
		}
		else{
			rvalue=(char) ('A'+(x-10));
		}
	return rvalue;
	}

	public static String encode(String urlTemp){
		char token;
		StringBuffer rvalue=new StringBuffer();
		int slen=urlTemp.length();

		for(int i=0;i<slen;i++){
			token=urlTemp.charAt(i);
			// Letters, digits and '/' pass through, and the listed characters become '%' plus two
			// hex nibbles, so ' ' (0x20) becomes "%20". Everything else, including '%', is copied
			// unchanged.
			if((token>='A' && token<='Z')	// uppercase alpha
			|| (token>='a' && token<='z')
			|| (token>='0' && token<='9')	// digits
			|| (token=='/')
			){
				rvalue.append(token);
			}
			else if(token==' ' || token=='<' || token=='>' || token=='#' || token=='{'
			|| token=='}' || token=='|' || token=='^' || token=='~' || token=='['
			|| token==']' || token=='`' || token=='\\'){
				rvalue.append('%');
				int hexbuf=(token & 0xF0)>>4;
				rvalue.append((hexbuf<10)?((char) ('0'+hexbuf)):((char) ('A'+(hexbuf-10))));
				hexbuf=token & 0x0F;
				rvalue.append((hexbuf<10)?((char) ('0'+hexbuf)):((char) ('A'+(hexbuf-10))));
			}
			else{
				rvalue.append(token);
			}
		}
		return rvalue.toString();
	}

	public static String decode(String urlTemp){
		char token;
		StringBuffer rvalue=new StringBuffer();
		int slen=urlTemp.length();

		for(int i=0;i<slen;i++){
			token=urlTemp.charAt(i);
			// A '%' is decoded only when two more characters follow and both are hex digits, so
			// "%41" gives 'A', while "%4G" or a trailing "%4" stays literal.
			if(token=='%' && i+2<slen){
				char d1=urlTemp.charAt(i+1);
				char d2=urlTemp.charAt(i+2);
				if("0123456789abcdefABCDEF".indexOf(d1)!=-1 && "0123456789abcdefABCDEF".indexOf(d2)!=-1){
					rvalue.append((char) (16*hexValue(d1)+hexValue(d2)));
					i+=2;
				}
				else{
					rvalue.append(token);
				}
			}
			else{
				rvalue.append(token);
			}
		}
		return rvalue.toString();
	}


}
