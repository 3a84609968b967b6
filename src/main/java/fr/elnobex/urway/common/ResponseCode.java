/*
 * Enumerates four response codes, ERR_CONNEXION, OK, FAILED and WARNING, with no behaviour.
 */
package fr.elnobex.urway.common;

public enum ResponseCode {
    ERR_CONNEXION,
    OK,
    FAILED,
    WARNING
}
