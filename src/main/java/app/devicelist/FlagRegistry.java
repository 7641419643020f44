/*
 * Holds a process-wide set of string keys behind a lazily created singleton. addFlag records
 * non-empty keys and hasFlag checks whether an equal key was recorded. Null or empty input is
 * refused by addFlag but reported as flagged by hasFlag.
 */
package app.devicelist;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录已标记的字符串键
 */
public class FlagRegistry
{
    public static FlagRegistry instance = null;

    public static FlagRegistry getInstance()
    {

        if (instance == null)
        {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (FlagRegistry.class)
            {
                if (instance == null)
                {
                    instance = new FlagRegistry();
                }
            }
        }

        return instance;
    }

    public Map<String, Boolean> flags = new HashMap<>();

    public boolean addFlag(String objRef)
    {
        if (objRef != null && !objRef.isEmpty())
        {
            flags.put(objRef, true);
            return true;
        }

        return false;
    }

    public boolean hasFlag(String objRef)
    {
        if (objRef != null && !objRef.isEmpty())
        {
            // Scans every entry comparing keys with equals, which gives the same answer as looking
            // the key up directly.
            for (Map.Entry<String, Boolean> entry : flags.entrySet())
            {
                String key = entry.getKey();

                if (objRef.equals(key))
                {
                    return true;
                }
            }

            return false;
        }

        // Null or empty keys count as already flagged.
        return true;
    }
}
