/*
 * Carries an integer error code alongside an IOException message, so failures across the package
 * can be reported as one checked type. The codes fall in bands: 101-108 general, 120-125 network,
 * 130-132 login, 140-146 resource and I/O, and 150-152 operation outcome. The Throwable
 * constructor maps common java.io and java.net exceptions onto these codes. codeName turns a code
 * back into its constant name, and toString joins that name with the wrapped throwable or the
 * message.
 */
package lantenia.space;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;

public class SpaceException extends IOException
{
  /**
   * Holds the wrapped throwable here rather than passing it to super, so getCause() stays unset
   * and toString reads this field instead.
   */
  public Throwable exObj;
  /**
   * Set to a SPERR_ value by the type mapping in the Throwable constructor and by the String and
   * no-argument constructors; the int constructors, and wrapping another SpaceException, store
   * whatever value they receive.
   */
  private int exCode;

    /**
     * Codes run downward within each band, and gaps such as 109-119 and 126-129 are unassigned, so
     * the values are not contiguous.
     */
    public static final int SPERR_TooBusy               = 152;
    public static final int SPERR_Cancelled             = 151;
    public static final int SPERR_TimedOut              = 150;

    public static final int SPERR_CommandFailed         = 146;
    public static final int SPERR_WriteFault            = 145;
    public static final int SPERR_ReadFault             = 144;

    public static final int SPERR_NoMoreResources       = 143;
    public static final int SPERR_ResourceExists        = 142;
    public static final int SPERR_ResourceNotFound      = 141;
    public static final int SPERR_AccessDenied          = 140;

    public static final int SPERR_NotLoggedIn           = 132;
    public static final int SPERR_LoginFailure          = 131;
    public static final int SPERR_AuthenticationError   = 130;

    public static final int SPERR_NetworkIOError        = 125;
    public static final int SPERR_NoRouteToHost         = 124;
    public static final int SPERR_ConnectError          = 123;
    public static final int SPERR_UnknownHost           = 122;
    public static final int SPERR_NotConnected          = 121;
    public static final int SPERR_AlreadyConnected      = 120;

    public static final int SPERR_OutOfMemory           = 108;
    public static final int SPERR_InvalidParameter      = 107;
    public static final int SPERR_NotSupported          = 106;
    public static final int SPERR_BufferTooSmall        = 105;
    public static final int SPERR_AlreadyInitialized    = 104;
    public static final int SPERR_NotInitialized        = 103;
    public static final int SPERR_ComponentMissing      = 102;
    public static final int SPERR_GeneralFailure        = 101;

    /**
     * Returns the constant's name as text. default shares the GeneralFailure branch, so an unknown
     * code such as 999 prints as SPERR_GeneralFailure rather than failing.
     */
    String
    codeName(int ex) {
        String ret;

        switch (ex) {
            default:
            case SPERR_GeneralFailure:      ret = "SPERR_GeneralFailure";        break;
            case SPERR_ComponentMissing:    ret = "SPERR_ComponentMissing";    break;
            case SPERR_NotInitialized:      ret = "SPERR_NotInitialized";      break;
            case SPERR_AlreadyInitialized:  ret = "SPERR_AlreadyInitialized";  break;
            case SPERR_BufferTooSmall:      ret = "SPERR_BufferTooSmall";      break;
            case SPERR_NotSupported:        ret = "SPERR_NotSupported";        break;
            case SPERR_InvalidParameter:    ret = "SPERR_InvalidParameter";    break;
            case SPERR_OutOfMemory:         ret = "SPERR_OutOfMemory";         break;
            case SPERR_AlreadyConnected:    ret = "SPERR_AlreadyConnected";    break;
            case SPERR_NotConnected:        ret = "SPERR_NotConnected";        break;
            case SPERR_UnknownHost:         ret = "SPERR_UnknownHost";         break;
            case SPERR_ConnectError:        ret = "SPERR_ConnectError";        break;
            case SPERR_NoRouteToHost:       ret = "SPERR_NoRouteToHost";       break;
            case SPERR_NetworkIOError:      ret = "SPERR_NetworkIOError";      break;
            case SPERR_AuthenticationError: ret = "SPERR_AuthenticationError"; break;
            case SPERR_LoginFailure:        ret = "SPERR_LoginFailure";        break;
            case SPERR_NotLoggedIn:         ret = "SPERR_NotLoggedIn";         break;
            case SPERR_AccessDenied:        ret = "SPERR_AccessDenied";        break;
            case SPERR_ResourceNotFound:    ret = "SPERR_ResourceNotFound";    break;
            case SPERR_ResourceExists:      ret = "SPERR_ResourceExists";      break;
            case SPERR_NoMoreResources:     ret = "SPERR_NoMoreResources";     break;
            case SPERR_ReadFault:           ret = "SPERR_ReadFault";           break;
            case SPERR_WriteFault:          ret = "SPERR_WriteFault";          break;
            case SPERR_CommandFailed:       ret = "SPERR_CommandFailed";       break;
            case SPERR_TimedOut:            ret = "SPERR_TimedOut";            break;
            case SPERR_Cancelled:           ret = "SPERR_Cancelled";           break;
            case SPERR_TooBusy:             ret = "SPERR_TooBusy";             break;
        };

        return ret;
    }

    /**
     * Example: "lantenia.space.SpaceException.SPERR_TimedOut -> " followed by the cause's
     * toString(), or by getMessage() when there is no cause; a null message prints as "null".
     */
    public String
    toString() {
        return new StringBuffer("lantenia.space.SpaceException.").
                                append(codeName(exCode)).
                                append(" -> ").
                                append((exObj == null ?
                                            getMessage() : exObj.toString())).toString();
    }

    public Throwable
    getExObj() {
        return exObj;
    }

    public int
    getExCode() {
        return exCode;
    }

    /**
     * eo must not be null, because its message is read first. Wrapping a SpaceException copies its
     * code and its inner exObj, flattening one level; the result's exObj is null when the inner
     * one had none, and toString then falls back to the message. Order matters: ConnectException
     * and NoRouteToHostException extend SocketException and must be tested before it, or they
     * would map to SPERR_NetworkIOError. A SocketTimeoutException is an InterruptedIOException and
     * becomes SPERR_TimedOut.
     */
    public SpaceException(Throwable eo) {
        super(eo.getMessage());
        this.exObj = eo;

        if (eo instanceof SpaceException) {
            this.exCode = ((SpaceException)eo).getExCode();
            this.exObj = ((SpaceException)eo).getExObj();
        } else if (eo instanceof InterruptedIOException) {
            this.exCode = SPERR_TimedOut;
        } else if (eo instanceof FileNotFoundException) {
            this.exCode = SPERR_ResourceNotFound;
        } else if (eo instanceof ConnectException) {
            this.exCode = SPERR_ConnectError;
        } else if (eo instanceof UnknownHostException) {
            this.exCode = SPERR_UnknownHost;
        } else if (eo instanceof NoRouteToHostException) {
            this.exCode = SPERR_NoRouteToHost;
        } else if (eo instanceof SocketException) {
            this.exCode = SPERR_NetworkIOError;
        } else if (eo instanceof OutOfMemoryError) {
            this.exCode = SPERR_OutOfMemory;
        } else {
            this.exCode = SPERR_GeneralFailure;
        }

    }

    /**
     * Uses the caller's code with a plain message and no wrapped throwable.
     */
    public SpaceException(int exCode, String what) {
        super(what);
        this.exCode = exCode;
    }

    /**
     * Keeps the caller's code instead of mapping it from the throwable's type, and still copies
     * the throwable's message.
     */
    public SpaceException(int exCode, Throwable eo) {
        super(eo.getMessage());
        this.exObj  = eo;
        this.exCode = exCode;
    }

    /**
     * Has no message and no exObj, so getMessage() returns null.
     */
    public SpaceException(int exCode) {
        super();
        this.exCode = exCode;
    }

    /**
     * Message-only form; the code defaults to SPERR_GeneralFailure, as in the no-argument
     * constructor below.
     */
    public SpaceException(String what) {
        super(what);
        this.exCode = SPERR_GeneralFailure;
    }

    public SpaceException() {
        super();
        this.exCode = SPERR_GeneralFailure;
    }
}
