/*
 * Session handle carrying a string key, its user and a validity check.
 */
package lantenia.space;

public interface SpaceToken
{
	public SpaceUser getUser() throws SpaceException;
	public boolean isValid() throws SpaceException;

	public String getKey();
}
