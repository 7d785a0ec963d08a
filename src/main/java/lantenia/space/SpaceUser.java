/*
 * A java.security.Principal with editable profile data: names, description, email, credentials,
 * disk quota and a Hashtable of extended attributes. The user ID and disk usage can only be read.
 */
package lantenia.space;

import java.security.Principal;
import java.util.Hashtable;

public interface SpaceUser extends Principal
{
    public void setDescription(String description_) throws SpaceException;
    public void setLastName(String lastName_) throws SpaceException;
    public void setFirstName(String firstName_) throws SpaceException;
    public boolean setExtendedAttributes(Hashtable attributes_) throws SpaceException;
    public void setEmailAddress(String emailAddress_) throws SpaceException;
    /**
     * The quota is an int, while getDiskUsage returns a long.
     */
    public void setDiskQuota(int diskQuota_) throws SpaceException;
    public void setCredentials(String credentials_) throws SpaceException;

    /**
     * modify and create are separate calls; create returns a long, like getUserID.
     */
    public void modify() throws SpaceException;

    public long getUserID() throws SpaceException;
    public String getDescription() throws SpaceException;
    public String getLastName() throws SpaceException;
    public String getFirstName() throws SpaceException;
    public Hashtable getExtendedAttributes() throws SpaceException;
    public String getEmailAddress() throws SpaceException;
    public long getDiskUsage() throws SpaceException;
    public int getDiskQuota() throws SpaceException;

    public long create() throws SpaceException;
}
