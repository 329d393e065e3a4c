/*
 * Declares four callbacks taking a Host; only onAttach also receives an AdSource.
 */
package app.callback;

import ads.AdSource;

public interface CallbackHandler {
    void onAttach(Host host, AdSource source);
    void onDetach(Host host);
    void onReady(Host host);
    void onClose(Host host);
}
