package lantenia.space;

/**
 * One option that the host hands to a provider: the key is an Integer holding one of the
 * SpaceProvider.SPOPT_* codes, the value a String or an Integer.
 */
public class SpaceProperty
{
    private Object key;
    private Object val;

    public SpaceProperty(Object key, Object val) {
        this.key = key;
        this.val = val;
    }

    public Object getKey() {
        return key;
    }

    public Object getVal() {
        return val;
    }
}
