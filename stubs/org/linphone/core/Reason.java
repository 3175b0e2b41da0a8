// Stand-in for the Linphone SDK's Reason.
package org.linphone.core;

/**
 * Only two of the SDK's many reasons exist here.
 */
public enum Reason { None, Declined }
