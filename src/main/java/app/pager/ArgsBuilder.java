package app.pager;

import android.os.Bundle;

/**
 * A convenience builder for {@code Bundle} objects.
 */
public class ArgsBuilder
{
    /**
     * Never null: the constructor always creates a Bundle, either empty or copied.
     */
    private final Bundle args;

    /**
     * Construct a new {@link ArgsBuilder} with an empty {@code Bundle}.
     */
    public ArgsBuilder()
    {
        this(null);
    }

    /**
     * Get the {@code Bundle}.
     *
     * @return a {@code Bundle}
     */
    public Bundle getArgs()
    {
        return args;
    }

    /**
     * Put a String value into the mapping of this Bundle, replacing any existing value for the given key.
     */
    public ArgsBuilder put(String key, String value)
    {
        args.putString(key, value);

        return this;
    }

    /**
     * A bundle that is passed in is copied, so later calls to put never change the caller's
     * Bundle.
     */
    private ArgsBuilder(Bundle bundle)
    {
        args = (bundle == null) ? new Bundle() : new Bundle(bundle);
    }
}
