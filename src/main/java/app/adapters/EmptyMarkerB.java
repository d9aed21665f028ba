/*
 * Declares a second empty package-private class, also without any members.
 */
package app.adapters;

class EmptyMarkerB {
}
