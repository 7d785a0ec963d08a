/*
 * Callback for file changes: Handler receives an event mask and the affected SpaceFile.
 */
package lantenia.space;

public interface SpaceNotificationSync
{
    /**
     * ALL is the int -1 with every bit set, so it covers the five single-bit events; widened to
     * long, as getFilter returns, it becomes -1L.
     */
    public static final int 	SPACE_NOTIF_ALL 					= 0xFFFFFFFF;
    public static final int 	SPACE_NOTIF_FILE_DATA_MODIFIED 	= (1 << 4);
    public static final int		SPACE_NOTIF_FILE_ATTR_MODIFIED 	= (1 << 3);
    public static final int 	SPACE_NOTIF_FILE_RENAMED 			= (1 << 2);
    public static final int		SPACE_NOTIF_FILE_DELETED			= (1 << 1);
    public static final int		SPACE_NOTIF_FILE_CREATED			= (1 << 0);

    public void Handler(int eventMask, SpaceFile file);
    public boolean wantDeepMonitor();
    public long getFilter();
}
