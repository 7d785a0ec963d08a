/*
 * Builds a SpaceProvider by name through reflection and wraps every failure in a SpaceException.
 */
package lantenia.space;

public class SpaceProviderFactory
{
    /**
     * "Ftp" loads lantenia.space.ftp.FtpProvider: the package is the lowercased name, the class
     * keeps its case.
     */
    public static SpaceProvider getInstance(String providerName) throws SpaceException
    {
        try {
            String providerClassName = new StringBuffer("lantenia.space.").
                                            append(providerName.toLowerCase()).append (".").
                                            append(providerName).
                                            append("Provider").toString();
            // Prints the class name to standard output on every call.
            System.out.println(new StringBuffer("SpaceProvider getting instance of: ").
                    append(providerClassName).toString());

            Object spProv = csg3ReflImpl.forName(providerClassName).newInstance();
            // A class that loads but is not a SpaceProvider ends in SPERR_InvalidParameter. The
            // catch below rewraps that exception, so the caller sees SPERR_GeneralFailure with it
            // as exObj; a null providerName fails inside the try and is wrapped the same way.
            if (spProv instanceof SpaceProvider)
                return (SpaceProvider)spProv;

            throw new SpaceException(SpaceException.SPERR_InvalidParameter);
        } catch (Exception e) {
            throw new SpaceException(SpaceException.SPERR_GeneralFailure, e);
        }
    }
}
