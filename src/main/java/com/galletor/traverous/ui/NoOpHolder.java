/*
 * An empty package-private class with no fields or methods.
 */
package com.galletor.traverous.ui;

class NoOpHolder {}
