// Stand-in for the host product's core bundle.
package com.miremex.util;

/** Base of message classes; everything is inherited from the OSGi NLS. */
public abstract class NLS extends org.eclipse.osgi.util.NLS {
}
