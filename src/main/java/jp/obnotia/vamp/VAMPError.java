/*
 * Lists the failure reasons that an AdEvent carries, which tell server, network, setting and cap
 * failures apart.
 */
package jp.obnotia.vamp;

/**
 * Why a load or a show failed.
 */
public enum VAMPError {
    SERVER_ERROR,
    NO_ADNETWORK,
    NOT_SUPPORTED_OS_VERSION,
    INVALID_PARAMETER,
    SETTING_ERROR,
    NEED_CONNECTION,
    UNKNOWN,
    NO_ADSTOCK,
    MEDIATION_TIMEOUT,
    NOT_LOADED_AD,
    FREQUENCY_CAPPED,
    ADNETWORK_ERROR
}
