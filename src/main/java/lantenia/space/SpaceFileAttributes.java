/*
 * Plain record of one file's metadata as public fields with no methods. It holds identity (rid,
 * hash, name, path, parent), type and flags, sizes and OS attributes, five timestamps, the
 * principals who touched the file along with an ACL, and status and version details.
 */
package lantenia.space;

import java.security.acl.Acl;

public class SpaceFileAttributes implements Cloneable
{
    public int      rid;
    public long     hashValue;
    public String   name;           /* name without any path information */
    public String   path;
    public String   parent;
    public int      type;           /* see SpaceProvider.SPRES_* types */
    public int      attrFlags;
    public int      sharing;        /* see SpaceProvider.SPFILESHARE_* values */

    public long     nativeSize;
    public long     storedSize;
    public String   unixAttrs;      /* unix file attributes */
    public int      dosAttrs;

    public String   description;
    public long     creationTime;
    public long     lastModifyTime;
    public long     lastAccessTime;
    public long     expirationTime;
    public long     lockTime;

    /**
     * Principals are kept as plain name strings; only the ACL is an object.
     */
    public String   owner;
    public String   creator;
    public String   modifier;
    public String   accessor;
    public String   lockedBy;
    public Acl      acl;

    public int      status;         /* see SpaceProvider.SPFILESTAT_* values */
    public String   statusInfo;
    public String   curVersion;
    public String   urlSpec;
    public String   other;
}
