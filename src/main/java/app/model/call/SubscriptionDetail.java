/*
 * An empty Serializable type used as the return type of SubscriptionInfo.getDetail().
 */
package app.model.call;

import java.io.Serializable;

public class SubscriptionDetail implements Serializable {
}
