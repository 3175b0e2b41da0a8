// Stand-in for the Linphone SDK's Account: the core's one account, named in registration events.
package org.linphone.core;

public class Account {
}
