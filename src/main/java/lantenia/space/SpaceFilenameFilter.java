/*
 * Callback that accepts or rejects a child by its parent and name.
 */
package lantenia.space;

public interface SpaceFilenameFilter
{
  public abstract boolean accept(SpaceFile parent, String name);
}
