/*
 * Callback that accepts or rejects each SpaceFile it is given.
 */
package lantenia.space;

public interface SpaceFileFilter
{
  public abstract boolean accept(SpaceFile file);
}
