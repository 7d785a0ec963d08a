/*
 * Defines the contract of a storage back end as one interface. It covers session handling (token
 * creation, login, logout, cancellation), file and link construction, streams, change
 * notification, users, groups and ACLs, logging and mail, and option and capability queries. Many
 * operations take a SpaceToken obtained from newToken or findToken, and most throw SpaceException.
 * The constant blocks are mostly bit masks for attributes, resource types, options, storage,
 * transfer, session and capabilities; the SPEVT_ values are sequential codes instead.
 */
package lantenia.space;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Permission;

public interface SpaceProvider
{
    /**
     * Event codes 1-8 are consecutive integers, not bit flags, so two of them cannot be combined
     * in one int. Although they have no access modifier, they are public static final like every
     * interface field.
     */
    static final int	SPEVT_StatusCmdComplete			    = 8;
    static final int	SPEVT_StatusData			        = 7;
    static final int	SPEVT_FileChange			        = 6;
    static final int	SPEVT_Disconnected			        = 5;
    static final int	SPEVT_Connected				        = 4;
    static final int	SPEVT_Connecting			        = 3;
    static final int	SPEVT_NameResolved			        = 2;
    static final int	SPEVT_ResolvingName			        = 1;

    /**
     * Status flags use bits 0-5, and OTHER reserves the whole top byte; as an int, 0xff000000 is
     * negative (-16777216).
     */
    public static final int SPFILESTAT_OTHER                = 0xff000000;
    public static final int SPFILESTAT_ENCRYPTED 		    = 0x00000020;
    public static final int SPFILESTAT_COMPRESSED 		    = 0x00000010;
    public static final int SPFILESTAT_VIRUS_DETECTED 	    = 0x00000008;
    public static final int	SPFILESTAT_VIRUS_NONE			= 0x00000004;
    public static final int SPFILESTAT_LOCKED 			    = 0x00000002;
    public static final int SPFILESTAT_CHANGE_PENDING       = 0x00000001;

    /**
     * Sharing values are distinct bits 0-2.
     */
    public static final int SPFILESHARE_OTHER 			    = 0x00000004;
    public static final int SPFILESHARE_PUBLIC 			    = 0x00000002;
    public static final int SPFILESHARE_PRIVATE 		    = 0x00000001;

    /**
     * Bits 0-22 correspond by name to fields of SpaceFileAttributes, from nativeSize through
     * other. EXTENSIONS reserves bits 24-31, and ALL sets every bit. Both of these are negative
     * ints, so when widened to long, as getSupportedFileAttrs returns, sign extension makes ALL
     * 0xFFFFFFFFFFFFFFFFL and EXTENSIONS 0xFFFFFFFFFF000000L. Masking with 0xFFFFFFFFL keeps only
     * the low 32 bits.
     */
    public static final int	SPFILEATTR_ALL 					= 0xFFFFFFFF;
    public static final int SPFILEATTR_EXTENSIONS           = 0xFF000000;
    public static final int SPFILEATTR_OTHER 			    = 0x00400000;
    public static final int SPFILEATTR_URLSPEC 			    = 0x00200000;
    public static final int SPFILEATTR_CURVERSION 		    = 0x00100000;
    public static final int SPFILEATTR_STATUSINFO 		    = 0x00080000;
    public static final int SPFILEATTR_STATUS 			    = 0x00040000;
    public static final int SPFILEATTR_ACL 				    = 0x00020000;
    public static final int SPFILEATTR_LOCKEDBY 		    = 0x00010000;
    public static final int SPFILEATTR_LASTACCESSOR         = 0x00008000;
    public static final int SPFILEATTR_LASTMODIFIER         = 0x00004000;
    public static final int SPFILEATTR_CREATOR 			    = 0x00002000;
    public static final int SPFILEATTR_OWNER 			    = 0x00001000;
    public static final int SPFILEATTR_LOCKTIME             = 0x00000800;
    public static final int SPFILEATTR_EXPIRATIONTIME       = 0x00000400;
    public static final int SPFILEATTR_LASTACCESSTIME       = 0x00000200;
    public static final int SPFILEATTR_LASTMODIFYTIME       = 0x00000100;
    public static final int SPFILEATTR_CREATIONTIME         = 0x00000080;
    public static final int SPFILEATTR_DESCRIPTION	        = 0x00000040;
    public static final int SPFILEATTR_HASHVALUE			= 0x00000020;
    public static final int SPFILEATTR_SHARING              = 0x00000010;
    public static final int SPFILEATTR_DOSATTRS             = 0x00000008;
    public static final int SPFILEATTR_UNIXATTRS            = 0x00000004;
    public static final int SPFILEATTR_STOREDFILESIZE       = 0x00000002;
    public static final int SPFILEATTR_NATIVEFILESIZE       = 0x00000001;

    /**
     * Resource types use bits 0-7 for FOLDER through OTHER, with HIDDEN apart at bit 24, so
     * FILE|HIDDEN is 0x01000002.
     */
    public static final int SPRES_HIDDEN 				    = 0x01000000;
    public static final int SPRES_OTHER 				    = 0x00000080;
    public static final int SPRES_GROUP 				    = 0x00000040;
    public static final int SPRES_USER 					    = 0x00000020;
    public static final int SPRES_LINK 				        = 0x00000010;
    public static final int SPRES_PACKAGE                   = 0x00000008;
    public static final int SPRES_SUBFILE 				    = 0x00000004;
    public static final int SPRES_FILE 				        = 0x00000002;
    public static final int SPRES_FOLDER                    = 0x00000001;

    /**
     * Option identifiers are single bits 0-11, so a set of them fits in one int.
     */
    public static final int SPOPT_PROXYTYPE                 = 0x00000800;
    public static final int SPOPT_PROXYPASSWORD             = 0x00000400;
    public static final int SPOPT_PROXYUSERNAME             = 0x00000200;
    public static final int SPOPT_NONPROXYHOSTS             = 0x00000100;
    public static final int SPOPT_RFS_BACKENDPROVIDER       = 0x00000080;
    public static final int SPOPT_CONNECTIONRETRIES         = 0x00000040;
    public static final int SPOPT_TRANSFERTIMEOUT           = 0x00000020;
    public static final int SPOPT_PROXYPORT                 = 0x00000010;
    public static final int SPOPT_PROXYNAME                 = 0x00000008;
    public static final int SPOPT_SERVERPORT                = 0x00000004;
    public static final int SPOPT_SERVERNAME                = 0x00000002;
    public static final int SPOPT_LOCALPROVIDER             = 0x00000001;

    /**
     * Storage flags (bits 0-4) and transfer flags (bits 16-22) do not overlap, so both can share
     * one int; ENCRYPTED|BINARY, for instance, is 0x00010001.
     */
    public static final int SPSTOR_LEAST_STORAGE    	    = 0x00000010;
    public static final int SPSTOR_MOST_SECURE 		        = 0x00000008;
    public static final int SPSTOR_VIRUSSCAN 			    = 0x00000004;
    public static final int SPSTOR_COMPRESSED 		        = 0x00000002;
    public static final int SPSTOR_ENCRYPTED 			    = 0x00000001;

    public static final int SPTRAN_BEST_PERFORMANCE 	    = 0x00400000;
    public static final int SPTRAN_OTHER_COMPRESS 		    = 0x00200000;
    public static final int SPTRAN_LZW_COMPRESS 		    = 0x00100000;
    public static final int	SPTRAN_PASSIVE 					= 0x00080000;
    public static final int SPTRAN_ACTIVE 				    = 0x00040000;
    public static final int SPTRAN_ASCII 				    = 0x00020000;
    public static final int SPTRAN_BINARY 				    = 0x00010000;

    /**
     * Session flags use bits 0-5 plus bit 8 for KEEP_ALIVE, and bits 0-4 share positions with the
     * SPSTOR_ values.
     */
    public static final int SPSESS_KEEP_ALIVE 		        = 0x00000100;
    public static final int SPSESS_MOST_SECURE 		        = 0x00000020;
    public static final int SPSESS_SECURE_SESS_OTHER 	    = 0x00000010;
    public static final int SPSESS_SECURE_SESS_SSL 	        = 0x00000008;
    public static final int SPSESS_NTLM_AUTH 			    = 0x00000004;
    public static final int SPSESS_DIGEST_AUTH 		        = 0x00000002;
    public static final int SPSESS_BASIC_AUTH 		        = 0x00000001;

    /**
     * Capabilities are 64-bit. BASIC equals FOLDERS|FILES (3). Resource-type bits sit at 0-5,
     * proxy bits at 16-20, and RES_OTHER at 24-31. Feature bits run from INTRASERVERCOPY at bit 32
     * up to RESTYPE_FILTERING at bit 52, and EXTENSIONS reserves bits 56-63.
     */
    public static final long SPCAP_BASIC					= 0x0000000000000003L;
    public static final long SPCAP_EXTENSIONS               = 0xFF00000000000000L;
    public static final long SPCAP_RESTYPE_FILTERING        = 0x0010000000000000L;
    public static final long SPCAP_RANDOMACCESSINPUT        = 0x0008000000000000L;
    public static final long SPCAP_SENDLINKS			    = 0X0004000000000000L;
    public static final long SPCAP_SENDEMAIL			    = 0X0002000000000000L;
    public static final long SPCAP_OTHER_COMPRESSION        = 0x0001000000000000L;
    public static final long SPCAP_LZW_COMPRESSION          = 0x0000800000000000L;
    public static final long	SPCAP_SECURE_SESS_OTHER		= 0x0000400000000000L;
    public static final long SPCAP_SECURE_SESS_SSL 	        = 0x0000200000000000L;
    public static final long SPCAP_NTLM_AUTH                = 0x0000100000000000L;
    public static final long SPCAP_DIGEST_AUTH              = 0x0000080000000000L;
    public static final long SPCAP_BASIC_AUTH               = 0x0000040000000000L;
    public static final long SPCAP_PACKAGEDELIVERY          = 0x0000020000000000L;
    public static final long SPCAP_VIRUSSCANNING            = 0x0000010000000000L;
    public static final long SPCAP_FILECHANGENOTIFS         = 0x0000008000000000L;
    public static final long SPCAP_VERSIONING			    = 0x0000004000000000L;
    public static final long SPCAP_LOCKING			        = 0x0000002000000000L;
    public static final long SPCAP_FILEACLS			        = 0x0000001000000000L;
    public static final long SPCAP_FOLDERACLS	            = 0x0000000800000000L;
    public static final long	SPCAP_INTEGERRIDS			= 0x0000000400000000L;
    public static final long SPCAP_INTERSERVERCOPY          = 0x0000000200000000L;
    public static final long SPCAP_INTRASERVERCOPY          = 0x0000000100000000L;
    public static final long SPCAP_RES_OTHER                = 0x00000000FF000000L;
    /**
     * These are int shifts widened to long. With shifts below 31 the results stay positive, so 1
     * << 20 becomes 0x100000L. Unlike the L literals around them, an int shift cannot set a bit
     * above bit 31.
     */
    public static final long SPCAP_PROXY_OPEN               = (1 << 20);
    public static final long SPCAP_PROXY_USERWITHLOGON      = (1 << 19);
    public static final long SPCAP_PROXY_USERATSITE         = (1 << 18);
    public static final long SPCAP_PROXY_SITE               = (1 << 17);
    public static final long SPCAP_PROXY_GENERAL            = (1 << 16);
    public static final long	SPCAP_GROUPS				= 0x0000000000000020L;
    public static final long	SPCAP_USERS					= 0x0000000000000010L;
    public static final long SPCAP_SUBFILES                 = 0x0000000000000008L;
    public static final long	SPCAP_PACKAGES				= 0x0000000000000004L;
    public static final long	SPCAP_FILES					= 0x0000000000000002L;
    public static final long	SPCAP_FOLDERS				= 0x0000000000000001L;

    public boolean sendEmailMessage(SpaceToken tok, String to, String from, String body) throws SpaceException;

    public SpaceProperty[] newPropertyArray(int size) throws SpaceException;

    public void logEvent(SpaceToken tok, String provName, String evtMsg) throws SpaceException;
    public void logTransaction(SpaceToken tok, String provName, String evtMsg) throws SpaceException;

    /**
     * Start and stop take the same file and SpaceNotificationSync pair; that callback's Handler,
     * wantDeepMonitor and getFilter form the receiving side.
     */
    public boolean stopChangeNotification(SpaceFile spFile_, SpaceNotificationSync cb_) throws SpaceException;
    public boolean startChangeNotification(SpaceFile spFile_, SpaceNotificationSync cb_) throws SpaceException;

    public SpaceFilenameFilter newFilenameFilter(String canonicalPath_) throws SpaceException;
    public SpaceFile[] newFileArray(int initialSize_) throws SpaceException;

    /**
     * Streams come in open and close pairs. Each new* method takes a SpaceFile and int flags, and
     * each close method takes the session token and a stream of the matching type.
     */
    public boolean closeFileOutputStream(SpaceToken spToken_, OutputStream fos_) throws SpaceException;
    public java.io.OutputStream newFileOutputStream(SpaceFile spFile_, int flags_) throws SpaceException;

    public boolean closeRandomAccessInputStream(SpaceToken spToken_, SpaceRandomAccessInputStream rins_) throws SpaceException;
    public SpaceRandomAccessInputStream newRandomAccessInputStream(SpaceFile spFile_, int flags_) throws SpaceException;
    public boolean closeFileInputStream(SpaceToken spToken_, InputStream fis_) throws SpaceException;
    public boolean canRestartInputStream(SpaceFile spFile_) throws SpaceException;
    /**
     * Only the plain input stream takes a long start position; canRestartInputStream is asked per
     * file.
     */
    public InputStream newFileInputStream(SpaceFile spFile_, int flags_, long fileStartPos_) throws SpaceException;

    /**
     * File handles can be built from a link string, a numeric rid, a parent SpaceFile or parent
     * URL path plus a name, or a full canonical path. The name-based forms also take an int
     * rtype_.
     */
    public SpaceFile newFileFromLink(SpaceToken stoken, String link_) throws SpaceException;
    public SpaceFile newFile(SpaceToken stoken, long rid_) throws SpaceException;

    public SpaceFile newFile(SpaceToken stoken, SpaceFile parent, String canonicalName_, int rtype_) throws SpaceException;
    public SpaceFile newFile(SpaceToken stoken, String parentUrlPath, String canonicalName_, int rtype_) throws SpaceException;
    public SpaceFile newFile(SpaceToken stoken, String canonicalPath_, int rtype_) throws SpaceException;
    /**
     * Current-folder state and restart checks are kept per token.
     */
    public boolean setCurrentFolder(SpaceToken stoken, SpaceFile spFile_) throws SpaceException;
    public SpaceFile getCurrentFolder(SpaceToken stoken) throws SpaceException;
    public boolean canRestartPut(SpaceToken stoken) throws SpaceException;
    public boolean canRestartGet(SpaceToken stoken) throws SpaceException;

    /**
     * Separator accessors come in String and char forms, as java.io.File offers them.
     */
    public String pathSeparator();
    public char pathSeparatorChar();
    public String separator();
    public char separatorChar();

    /**
     * Returns Permission objects for seven access kinds, from read to full control, alongside the
     * AclEntry and Acl factories below.
     */
    public Permission getAttributesPermission();
    public Permission getRenamePermission();
    public Permission getDeletePermission();
    public Permission getExecutePermission();
    public Permission getWritePermission();
    public Permission getReadPermission();
    public Permission getFullPermission();

    public AclEntry newAclEntry(SpaceToken stoken) throws SpaceException;
    public Acl newAcl(SpaceToken stoken) throws SpaceException;
    public SpaceGroup newGroup(SpaceToken stoken, String name) throws SpaceException;
    public SpaceUser newUser(SpaceToken stoken, String name) throws SpaceException;

    /**
     * Session control: newToken creates a token, and findToken looks one up by a string cid. login
     * takes a server, port, credentials, realm, an int pf_ and extra properties. loginFromLink
     * takes a link string and a timeout in milliseconds.
     */
    public boolean isConnected(SpaceToken tok) throws SpaceException;
    public boolean cancelConnect(SpaceToken tok) throws SpaceException;
    public boolean cancelTransfer(SpaceToken tok) throws SpaceException;
    public void logout(SpaceToken tok) throws SpaceException;
    public SpaceToken findToken(String cid) throws SpaceException;
    public boolean loginFromLink(SpaceToken tok_, String vci_, int timeoutInMsecs_, SpaceProperty[] params) throws SpaceException;
    public boolean login(SpaceToken tok_, String serverName_, int serverPort_, String user_, String pw_, String realmInfo_, int pf_, SpaceProperty[] params_) throws SpaceException;
    public SpaceToken newToken() throws SpaceException;
    /**
     * Realm and challenge strings are selected by an int argument.
     */
    public String genAuthChallenge(int whichChallenge, String realmInfo) throws SpaceException;
    public String getAuthRealm(int whichRealm) throws SpaceException;

    public boolean registerCallbackDll(String cbName, int type) throws SpaceException;

    /**
     * These return long masks, the width of the SPCAP_ constants; the 32-bit SPFILEATTR_ values
     * widen into them with the sign extension noted above.
     */
    public long getSupportedFileAttrs();
    public long getServerCaps();
    public long getLocalCaps();

    /**
     * Options travel as SpaceProperty arrays, which newPropertyArray builds at a given size.
     */
    public boolean setOptions(SpaceProperty[] options);
    public SpaceProperty[] getOptions();

    public long getVersion();
    public String getName();
}
