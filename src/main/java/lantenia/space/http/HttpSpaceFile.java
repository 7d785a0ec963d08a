package lantenia.space.http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import lantenia.space.SpaceException;
import lantenia.space.SpaceFile;
import lantenia.space.SpaceFileAttributes;
import lantenia.space.SpaceFilenameFilter;
import lantenia.space.SpaceProvider;

/**
*Represents  file on an http server.
*<p>
 * This class is used to represent files that reside on an http server.  
 * HTML parsing is used to retrieve
 * the list of files or just to get the file contents.
 * 
 */
public class HttpSpaceFile implements SpaceFile{
	/**
	 * The url, size, time and type fields are filled in lazily; getAttributes is the only place
	 * that fetches them.
	 */
	private HttpFileAttributes attributes;
	private HttpSession site;
	// True if the server supports restarting file downloads.
	private boolean restartable=false;


	


	/*
	 * Intentionally empty.
	 */
	void init(){
	}
	/**
	 * Returns a string representation of this file. The string returned by this
	 * method is equal to the pathname string returned by the getPath method.
	 */
	public String toString(){
		return attributes.path;
	}
	/**
	 * Not supported; always throws a SpaceException.
	 */
	public boolean setAttributes(SpaceFileAttributes at) throws SpaceException{
		throw new SpaceException(SpaceException.SPERR_NotSupported);
	}
	/**
	 * Gets the size of the file.
	 *  The File instance must exist.
	 * 
	 */
	public long length() throws SpaceException{
		// Goes through getAttributes, so a SPRES_FILE not yet updated first costs a HEAD request;
		// on failure the stored size is returned as it stands.
		return getAttributes().storedSize;
	}
	/**
	 * Returns the file system path separator character. 
	 */
	public static char separatorChar(){
		return SEPARATOR_CHAR;
	}
	/**
	 * Returns the file system path separator character.
	 */
	public static String separator(){
		return SEPARATOR;
	}
	/**
	 * Not supported by the HttpFile; always throws a SpaceException.
	 */
	public  boolean sendLinkTo(String recepient, String message, String directory) throws SpaceException{
		throw new SpaceException(SpaceException.SPERR_NotSupported);
	}
	/**
	 * Not supported by the HttpFile; always throws a SpaceException.
	 */

	public  boolean sendAnonymousLinkTo(String recepiant, String message, String directory) throws SpaceException{
		throw new SpaceException(SpaceException.SPERR_NotSupported);
	}
		
	/**
	 *Returns the lastModifyTime the file was modified.
	*/
	public long lastModified(){
		// Like length, this may trigger a HEAD request for a SPRES_FILE not yet updated.
		return getAttributes().lastModifyTime;
	}
/**
Returns true if file is a Mac package.
*/
	public boolean isPackage(){
		if(attributes.type==SpaceProvider.SPRES_PACKAGE){
			return true;
		}
		else{
			return false;
		}
	}
	/**
	 * Links are not supported; always returns false.
	 */
	public boolean isLink() throws SpaceException{
		return false;
	}
	/**
	 * Returns true if the file denoted by this abstract pathname is a normal file.
	 * A File is a normal file if it is not a directory. Some platform-dependent
	 * objects, such as symbolic links, may give rise to files that are neither 
	 * normal files nor directories. There is no guarantee that a name in a directory
	 * listing, once determined to denote a normal file, will not be deleted before 
	 * it can be opened for reading.
	 */
	 public boolean isFile() throws SpaceException{
		if(attributes.type!=SpaceProvider.SPRES_FILE){
			return false;
		}
		else{
			return true;
		}
	}
	
	/*
	 * 
	 * @see lantenia.space.SpaceFile#moveTo(lantenia.space.SpaceFile)
	 */
	public boolean moveTo(SpaceFile destFile) throws SpaceException{
		throw new SpaceException(SpaceException.SPERR_AccessDenied);
	}
	/* 
	 * @see lantenia.space.SpaceFile#copyTo(lantenia.space.SpaceFile)
	 */
	public boolean copyTo(SpaceFile destFile) throws SpaceException{
		throw new SpaceException(SpaceException.SPERR_AccessDenied);
	}
	
	public boolean renameTo(SpaceFile destFile) throws SpaceException{
		throw new SpaceException(SpaceException.SPERR_AccessDenied);
	}

	/**
	 * Tests whether the application can modify the content of the file.
	 * @see lantenia.space.SpaceFile#canWrite()
	 */
	public boolean canWrite() throws SpaceException{
		return false;
	}
	/**
	 * Returns true if the input stream for this file may be restarted from an offset
	 * position. This becomes true once the server has answered a ranged request
	 * with a partial content response.
	 */
	public boolean canRestartInputStream() throws SpaceException{
		return restartable;
	}

	/**
	 * Tests whether the application can read the content of the file.
	 * @see lantenia.space.SpaceFile#canRead()
	 */
	public boolean canRead() throws SpaceException{
		return true;
	}
	/**
	 * Not supported on this read only file system; always throws a SpaceException.
	 */
	public boolean mkdirs() throws SpaceException{
		throw new SpaceException(SpaceException.SPERR_AccessDenied);
	}
	/**
	 * Not supported; always throws a SpaceException.
	 */
public  String createLinkTo() throws SpaceException{
		throw new SpaceException(SpaceException.SPERR_NotSupported);
	}
/**
	 * Not supported; always throws a SpaceException.
	 */
	public  String createAnonymousLinkTo() throws SpaceException{
		throw new SpaceException(SpaceException.SPERR_NotSupported);
	}
	
	
	public boolean mkdir() throws SpaceException{
		throw new SpaceException(SpaceException.SPERR_AccessDenied);
	}
	
		
	/**
	 * Constructor 
	 *
	 * @param	siteValue The session this file belongs to; must be valid
	 * @param 	at The attributes of this file
	 */
	 public HttpSpaceFile(HttpSession siteValue,HttpFileAttributes at) throws SpaceException{
		// No request is made here; a file is built from whatever attributes are passed, even for a
		// link never checked.
		siteValue.isValid();
		this.site=siteValue;
		this.attributes=at;
	}
		
	/**
	 * Not supported on this read only file system; always throws a SpaceException.
	 */
	 public boolean delete() throws SpaceException{
	 		throw new SpaceException(SpaceException.SPERR_AccessDenied);
	}
		
	 /**
	  * Returns the path separator character
	  * @return  path separator character (PATH_SEPARATOR_CHAR)
	  */
	public static char pathSeparatorChar(){
		return PATH_SEPARATOR_CHAR;
	}
	/**
	 * Returns the path separator string
	 * @return path separator (PATH_SEPARATOR)
	 */
	public static String pathSeparator(){
		return PATH_SEPARATOR;
	}
	
	/**
	 *Returns the parent of this SpaceFile 
	 *@return the parent of this SpaceFile
	 */
	public String getParent(){
		return attributes.parent;
	}
	
	
		
		/**
		 * Returns true of this SpaceFile has a filesystem absolute path
		 * @return if this is an absolute path
		 */
		public boolean isAbsolute(){
			// Only the stored path is tested; the host plays no part.
			return(attributes.path.startsWith(SEPARATOR));
	}
	
		public int hashCode(){
			// Case is ignored, as in equals.
			return attributes.path.toLowerCase().hashCode()^0x12d591;
		}
	
		/*
		 * @see lantenia.space.SpaceFile#equals(java.lang.Object)
		 */
		public boolean equals(Object other){
			if(other instanceof HttpSpaceFile){
				// Equality compares only the path and ignores its case, so files on different
				// hosts with the same path compare equal.
				return (attributes.path.equalsIgnoreCase(((HttpSpaceFile) other).attributes.path));
			}
			return false;
		}		
		
			/**
		 * Tests whether the file denoted by this abstract pathname is 
		 * a directory.
		 * @return true if this file is a directory
		 */
		public boolean isDirectory() throws SpaceException{
		
			if(attributes.type!=SpaceProvider.SPRES_FOLDER){
			
				return false;
			}
			else {
			
				return true;
			}
		}
		/**
		 * SpaceException is never thrown
		 * 
		 */
		public boolean exists() throws SpaceException
		{
			
			// Always true with no request made, so a broken link still reports that it exists.
			return true;
		}
		


		// Attempt to parse a link pointing to the path supplied and return an attributes
		// item for the link. This method does not make a connection to the link to see if
		// it is valid
	private HttpFileAttributes parseLink(StreamTokenizer st) throws Exception{
		HttpFileAttributes rvalue=null;
		URL url;
		String link;
		String urlPath;
		String rootNodeString;
		String newFullPath;
		int posFile;
		// Links with another scheme, such as mailto: or https:, and fragment-only links are pushed
		// back and give null, so the caller skips them.
		if((link=UrlScanner.scanToNextString(st)).indexOf(':')!=-1
			&& !link.toLowerCase().startsWith("http:") || link.toLowerCase().startsWith("#")){
			st.pushBack();
		}
		else{
			// Absolute http links keep their own host and port.
			if(link.toLowerCase().startsWith("http:")){
				url=new URL(UrlScanner.encode(link));
			}
			else{
				// If the link does not start with '/', interpret the link as a subdir of the current
				// directory
				if(!link.startsWith("/")){
					// Example: for a page at "/docs/index.html" the link "a.txt" becomes
					// "/docs/a.txt"; a directory url "/docs/" gives the same result.
					newFullPath="/"+link;
					rootNodeString=UrlScanner.decode(this.attributes.url.getFile());
					// Strip a trailing separator
					if(rootNodeString.endsWith("/")){
						// For the root "/" this leaves "", so the link resolves to "/a.txt".
						rootNodeString=rootNodeString.substring(0,rootNodeString.lastIndexOf(SEPARATOR_CHAR));
					}
					// Original link was an html file so remove file name and iterate to parent
					if(this.attributes.isHtml){
						rootNodeString=rootNodeString.substring(0,rootNodeString.lastIndexOf(SEPARATOR_CHAR));
					}
					link=rootNodeString+newFullPath;
				}
				// Relative and root-relative links resolve against the session host and port, not
				// the host of this file's url.
				url=new URL("http",this.site.getHostName(),this.site.getHostPort(),UrlScanner.encode(link));
			}
			// The query is dropped only from the stored path; the url keeps it. Example:
			// "/list.cgi?x=1" is stored as "/list.cgi".
			urlPath=UrlScanner.decode(url.getFile());
			// Drop any query part
			if((posFile=urlPath.indexOf('?'))!=-1){
				urlPath=urlPath.substring(0,posFile);
			}
			rvalue=new HttpFileAttributes(urlPath,null,url);
		}
		return rvalue;
	}

			
	/**
	 * Returns a SpaceFile[] array for the links of this directory
	 * @param filter The filter the link names must pass
	 * @param sortBy Passed on to listFileAttributes
	 * @return The SpaceFile array, or null if this is not a directory
	 */
	public  SpaceFile[] listFiles(SpaceFilenameFilter filter,int sortBy) throws SpaceException{
		HttpSpaceFile[] rvalue=null;
		// -1 is passed as maxRows; a null result, meaning not a directory, is passed through as
		// null.
		SpaceFileAttributes[] fileList=listFileAttributes(filter,-1,sortBy);
		if(fileList!=null){
			rvalue=new HttpSpaceFile[fileList.length];
			for(int i=0;i<fileList.length;i++){
				rvalue[i]=new HttpSpaceFile(site,(HttpFileAttributes) fileList[i]);
			}
		}
		return rvalue;
	}
   
	/*
	 * @see lantenia.space.SpaceFile#listFileAttributes(lantenia.space.SpaceFilenameFilter, int, int)
	 */
	public  SpaceFileAttributes[] listFileAttributes(SpaceFilenameFilter filter,int maxRows,int sortBy) throws SpaceException{
		SpaceFileAttributes[] rvalue=new SpaceFileAttributes[0];
		
		try{
			if(!isDirectory()){
				return null;
			}
			// The filter must be a WildcardFilter; any other type fails the cast and is reported
			// as a SpaceException.
			WildcardFilter wildcard=(WildcardFilter) filter;
			boolean eof=false;
			Vector links=new Vector();
			// Position 0 asks for the whole page, and this request also sets restartable from the
			// response code.
			InputStream inputStream=this.newFileInputStream( 0);
			int byteIn=0;
			StreamTokenizer st=null;
			ByteArrayOutputStream bytes;
			// storedSize only sizes the buffer; a negative (unknown) size falls back to the
			// default capacity.
			int size=(int) this.attributes.storedSize;
			if(size<0){
				bytes=new ByteArrayOutputStream();
			}
			else{
				bytes=new ByteArrayOutputStream(size);
			}
			// The whole page is read into memory before tokenizing, decoded with the platform
			// default charset.
			while((byteIn=inputStream.read())>=0){
				bytes.write(byteIn);
			}
				
			ByteArrayInputStream byteStream=new ByteArrayInputStream(bytes.toByteArray());	
			BufferedReader buffer=new BufferedReader(new InputStreamReader(byteStream));
			
			st=new StreamTokenizer(buffer);
			// All characters start out ordinary. Quoted attribute values become single string
			// tokens, and '<', '!' and 'A'..'z' are word characters, so "<a" and "<img" arrive as
			// one word each.
			st.resetSyntax();
			st.quoteChar('"');
			st.parseNumbers();
			st.wordChars('<','<');
			st.wordChars('!','!');
			st.wordChars('A','z');
			st.whitespaceChars(0,' ');
			// The first word on the page is discarded before the loop, so a link tag that is the
			// very first word is not collected.
			UrlScanner.scanToNextWord(st);
			// Parse through the html
			while(!eof){
				try{
					UrlScanner.scanToNextWord(st);
					if(st.sval.equalsIgnoreCase("html")){
						// Nothing to do for the html tag
					}
					else if(st.sval.equalsIgnoreCase("<a")){
						UrlScanner.scanToNextWord(st);
						// Only an href or src that directly follows the tag word is collected;
						// with another attribute first, the pushed-back word is just read again on
						// the next pass.
						if(st.sval.equalsIgnoreCase("href")){
							this.collectLinks( wildcard, links, st);
						}
						else{
							st.pushBack();
						}
						
					}
					else if(st.sval.equalsIgnoreCase("<img")){
						UrlScanner.scanToNextWord(st);
						if(st.sval.equalsIgnoreCase("src")){
							this.collectLinks( wildcard, links, st);
						}
						else{
							st.pushBack();
						}
					}
				}
				catch(ScanException scan){
					// ScanException at end of stream is the only normal way out of this loop.
					eof=true;
				}
			}
			inputStream.close();

			rvalue=new SpaceFileAttributes[links.size()];
			links.copyInto(rvalue);
		}
		catch(SpaceException space){
			throw space;
		}
		catch(Exception ex){
			throw new SpaceException(ex);
		}

		return rvalue;
	}
	public  String[] list(SpaceFilenameFilter filter,int sortBy)
		throws SpaceException{
		String[] rvalue=null;
		// Returns names only; null when this is not a directory.
		SpaceFileAttributes[] fileList=listFileAttributes(filter,-1,sortBy);
		if(fileList!=null){
			rvalue=new String[fileList.length];
			for(int i=0;i<fileList.length;i++){
				rvalue[i]=fileList[i].name;
			}
		}
		return rvalue;
	}

	// Parse a link and store it in the result vector if the link hasn't been seen before
	// and the link name passes the filter supplied.
	private void collectLinks(WildcardFilter wildcard,Vector resultVector,StreamTokenizer st) throws Exception{
		boolean match=false;
		HttpFileAttributes link;
		if((link=this.parseLink(st))!=null){
			// A link counts as a duplicate only when both its name and its url match an entry
			// already collected; the search is linear over every link so far.
			for(int i=0;i<resultVector.size();i++){
				if(link.name.equals(((HttpFileAttributes) resultVector.elementAt(i)).name) && link.url.equals(((HttpFileAttributes) resultVector.elementAt(i)).url)){
					match=true;
					break;
				}
			}
			if(!match && wildcard.accept(link.name)){
					// Any failure while looking up the link drops just that link and keeps the
					// listing going.
					try{
						// Every collected link is typed SPRES_FILE, so none of them report as a
						// directory and listings never nest.
						link.setType(SpaceProvider.SPRES_FILE);
						// Check if the linked file is in the same domain as the root node
						if(link.url.getHost().equalsIgnoreCase(this.site.getRootBrowseNode().getAttributes().url.getHost())){
							HttpSpaceFile file=new HttpSpaceFile(site,link);
							link=(HttpFileAttributes) file.getAttributes();
						}
						else {
							
							// A file on another host is looked up there and gets no browse node
							HttpURLConnection urlConnect = (HttpURLConnection) link.url.openConnection();
							urlConnect.setRequestMethod("HEAD");
							site.connect(urlConnect);
							link.update(urlConnect);
						}
					}
					catch(Exception ignored){
						// Don't add the attributes to the caller
						return;
					}
				resultVector.addElement(link);

			}

		}
	}
	private void scanNode(BrowseNode node,StreamTokenizer st) throws Exception{
		// Intentionally empty.
	}

/* 
 * @see lantenia.space.SpaceFile#getAttributes()
 */
public SpaceFileAttributes getAttributes(){
	// -1 is passed on; the which argument is not used by getAttributes(int).
	return getAttributes(-1);
}


/* 
 * @see lantenia.space.SpaceFile#getAttributes(int)
 */
public  SpaceFileAttributes getAttributes(int which){
		// Only a SPRES_FILE not yet updated touches the network; failures leave the attributes
		// unchanged and are not reported.
		if(!attributes.updated && attributes.type==SpaceProvider.SPRES_FILE){
			try{
				BrowseNode node;
				// If the node is already loaded then get the node from the existing list
				node=this.site.findBrowseNode(this.attributes.fullPath);
				if(node!=null && node.attributes.updated){
					// Note: Could potentially return an updated field of another node.
					attributes.update(node.attributes);
				}
				else{
					// Node is not known so browse the link
					HttpURLConnection urlConnect = (HttpURLConnection) this.attributes.url.openConnection();
					urlConnect.setRequestMethod("HEAD");
					this.site.connect(urlConnect);
					this.attributes.update(urlConnect);
					// Add a node for this file if there is none yet
					if(node==null){
						// These attributes are built only to get a type for the new node; the
						// fetched values are copied into the node below.
						SpaceFileAttributes nodeAttributes=new HttpFileAttributes(UrlScanner.decode(this.attributes.url.getFile()),null,this.attributes.url);
						node=this.site.newBrowseNode(UrlScanner.decode(this.attributes.url.getFile()),this.attributes.url,nodeAttributes.type);
					}
					node.getAttributes().update(this.attributes);
				}
			}
			catch(Exception ex){
				// Keep the attributes as they are
			}
		}
		return attributes;
}

	
/**
 * Returns the full path of this file.
 * @return this http file's full path
 */
 public String getAbsolutePath(){
	return attributes.fullPath;
 }


	/* 
	 * @see lantenia.space.SpaceFile#getName()
	 */
	public  String getName(){
		return attributes.name;
   	}
  
    /* 
     * @see lantenia.space.SpaceFile#getCanonicalPath()
     */
        public String getCanonicalPath(){
			return this.attributes.fullPath;
	}
   
    public String getPath(){
		return attributes.path;
    }
  
	/*
	 * @see lantenia.space.SpaceFile#newFileInputStream(long)
	 */
	public  InputStream newFileInputStream(long position) throws SpaceException{
		InputStream rvalue=null;
		try{
			this.site.isValid();
			HttpURLConnection urlConnect = (HttpURLConnection) this.attributes.url.openConnection();
			
			// Example: position 1024 sends "Range: bytes=1024-".
			if(site.canRestartGet()){
				urlConnect.setRequestProperty("Range","bytes="+ String.valueOf(position) + "-"); 
			}
			rvalue=this.site.connect(urlConnect);
			this.attributes.update(urlConnect);
			// With a Range header sent, 206 marks the stream restartable. 200 means the server
			// ignored the range and is sending the whole file from the start.
			if(site.canRestartGet()){
				// Accept a 206 and 200 to allow for non-standard web-servers or browsers
				int rc=urlConnect.getResponseCode();
				if(rc==HttpURLConnection.HTTP_PARTIAL){
					this.restartable=true;
				}
				else if(rc==HttpURLConnection.HTTP_OK){
					// Defaults to false
				}
				else{
					// Any other status gives the caller null rather than an exception.
					return null;
				}
			}
			
			// Update the attributes of a known browse node as well
			BrowseNode node=this.site.findBrowseNode(this.attributes.fullPath);
			if(node!=null){
				HttpFileAttributes at=node.getAttributes();
				// Skipped when the node shares this very attributes object, which was already
				// updated above.
				if(this.attributes!=at){
					at.update(urlConnect);
				}
			}
		}
		catch(SpaceException throwEx){
			throw throwEx;
		}
		catch(Exception ex){
			throw new SpaceException(ex);
		}
		return rvalue;
	}
   
	
	public static final char PATH_SEPARATOR_CHAR=';';
	public static final String PATH_SEPARATOR=";";
	// Single path separator
	public static final char SEPARATOR_CHAR='/';
	public static final String SEPARATOR="/";
}
