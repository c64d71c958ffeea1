/*
 * Chooses which ApiService call HttpRequest makes; FILE sends multipart.
 */
package http;

public enum HttpMethod {
    GET,
    POST,
    FILE
}
