/*
 * Stand-in for the material-dialogs library's Theme (com.afollestad:material-dialogs), whose AAR
 * can't load beside androidx here. Only what the app calls.
 */
package com.afollestad.materialdialogs;

public enum Theme {
    LIGHT, DARK
}
