// Stand-in for the Topcased modeler, written from its callers in this repository (see README.md).
package org.topcased.modeler.uml.sequencediagram;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/** The stand-in bundle's activator; its bundle holds the sequence diagram's graph configuration. */
public class SequencePlugin extends Plugin {

    private static SequencePlugin plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static SequencePlugin getDefault() {
        return plugin;
    }
}
