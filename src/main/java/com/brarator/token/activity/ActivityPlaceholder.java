/*
 * Package-private class with no fields or methods.
 */
package com.brarator.token.activity;

class ActivityPlaceholder {
}
