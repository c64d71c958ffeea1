/*
 * Base subclass whose protected constructor always passes null upward.
 */
package support;

import base.BaseTypes;

public class SupportBase extends BaseTypes.Base {

    protected SupportBase() {
        super(null);
    }
}
