/*
 * Declares an empty package-private class with no fields or methods.
 */
package app.adapters;

class SyncPlaceholder {}
