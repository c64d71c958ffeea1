package app.response;

/**
 * Marker row of the self-care profile list: the promotion section shown under the account card
 * for an active account. It carries no data of its own; its holder loads the promotions.
 */
public class PromoSection {

    public PromoSection() {
    }
}
