// Stand-in for the maker's ad-mediation library (com.ixtafen.abstractadlib): a prepared ad that
// shows when asked.
package com.ixtafen.abstractadlib;

public interface AdNotifier {
    void show();
}
