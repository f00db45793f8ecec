// Replacement for the maker's preferences library (com.ixtafen.shared_preferences): the event
// helper's name for a value kept under one key, the same holder as SharedPreferencesValue.
package com.ixtafen.shared_preferences

typealias PreferenceValue<T> = SharedPreferencesValue<T>
