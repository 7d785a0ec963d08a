/*
 * A java.security.acl.Group with provider-side extras: a description, a Hashtable of extended
 * attributes, a numeric group ID, and a create call that returns a long.
 */
package lantenia.space;

import java.security.acl.Group;
import java.util.Hashtable;

public interface SpaceGroup extends Group
{
	public boolean setExtendedAttributes(Hashtable extendedAttribs) throws SpaceException;
	public void	   setDescription(String description) throws SpaceException;
	
	public Hashtable getExtendedAttributes() throws SpaceException;
	public String	 getDescription() throws SpaceException;
	public long		 getGroupID() throws SpaceException;

	public long		 create() throws SpaceException;
}
