/*
 * Chooses how Reflect reads values: through getters (DEFAULT, GET_SET) or directly (NONE).
 */
package tr.com.torvato.json;

public enum EncapsulationPolicy {

    DEFAULT,
    GET_SET,
    NONE

}
