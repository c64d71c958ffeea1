package app.model.stats;

import java.io.Serializable;

/**
 * Common base of the stats records: plain int holders that are kept and passed around as values.
 */
public abstract class BaseRecord implements Serializable {
}
