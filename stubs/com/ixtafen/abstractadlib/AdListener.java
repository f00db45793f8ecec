// Stand-in for the maker's ad-mediation library (com.ixtafen.abstractadlib): the load listener
// under its other name; it goes into AdManager.stateListeners().
package com.ixtafen.abstractadlib;

public interface AdListener extends AdStateListener {
}
