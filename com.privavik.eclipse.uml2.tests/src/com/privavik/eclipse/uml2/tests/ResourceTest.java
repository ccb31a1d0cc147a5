/*
 * Writes a small OMG XMI 2.1 document to a temporary directory and loads it through a resource set
 * whose "xmi" extension is mapped to the extension resource factory. It checks that the result is
 * a UML2 model holding the named class. The loaded resource is then pointed at a new file, saved,
 * checked for a UTF-8 XML header and the OMG XMI namespace, and loaded again to confirm the round
 * trip. A second test checks that the adapter factory accessor hands out one instance.
 */
package com.privavik.eclipse.uml2.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Model;
import org.junit.jupiter.api.Test;

import com.privavik.eclipse.uml2.core.EMFAdapterFactory;
import com.privavik.eclipse.uml2.resource.XMI2UMLExtResourceFactoryImpl;
import com.privavik.eclipse.uml2.resource.XMI2UMLExtResourceImpl;

/** OMG XMI UML resources and the shared adapter factory. */
public class ResourceTest {

    /**
     * The class name holds a non-ASCII character, so both the UTF-8 write and the later save are
     * exercised on more than plain ASCII.
     */
    private static final String OMG_XMI = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<xmi:XMI xmi:version=\"2.1\" xmlns:xmi=\"http://schema.omg.org/spec/XMI/2.1\""
            + " xmlns:uml=\"http://schema.omg.org/spec/UML/2.1\">\n"
            + "  <uml:Model xmi:id=\"m1\" name=\"Shop\">\n"
            + "    <packagedElement xmi:type=\"uml:Class\" xmi:id=\"c1\" name=\"K\u00e4se\"/>\n"
            + "  </uml:Model>\n"
            + "</xmi:XMI>\n";

    /**
     * Each call builds a fresh resource set, so the reload at the end cannot be answered from the
     * resource already in memory.
     */
    private static Resource load(Path file) {
        ResourceSet resourceSet = new ResourceSetImpl();
        // Registering by extension sends both in.xmi and out.xmi through the extension factory.
        resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("xmi",
                new XMI2UMLExtResourceFactoryImpl());
        // With loadOnDemand set to true, a document that fails to parse surfaces here as an
        // exception.
        return resourceSet.getResource(URI.createFileURI(file.toString()), true);
    }

    @Test
    public void omgXmiLoadsIntoUml2AndSavesBackAsUtf8() throws Exception {
        Path dir = Files.createTempDirectory("xmi");
        Path in = dir.resolve("in.xmi");
        Files.write(in, OMG_XMI.getBytes(StandardCharsets.UTF_8));

        Resource resource = load(in);
        assertTrue(resource instanceof XMI2UMLExtResourceImpl);
        // The model is taken as the first root, so a document with no roots fails here with an
        // index error.
        Model model = (Model) resource.getContents().get(0);
        assertEquals("K\u00e4se", ((Class) model.getPackagedElement("K\u00e4se")).getName());

        Path out = dir.resolve("out.xmi");
        // Changing the URI before saving leaves in.xmi untouched, so the reload reads only what
        // the save produced.
        resource.setURI(URI.createFileURI(out.toString()));
        // Null options use the resource's own defaults, so the header check verifies the encoding
        // the resource chooses by itself.
        resource.save(null);
        String written = new String(Files.readAllBytes(out), StandardCharsets.UTF_8);
        assertTrue(written.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"), written);
        assertTrue(written.contains("schema.omg.org/spec/XMI/2.1"), written);

        // Reading out.xmi back in a fresh set checks that the saved OMG form keeps the model name
        // and exactly one packaged element.
        Model again = (Model) load(out).getContents().get(0);
        assertEquals("Shop", again.getName());
        assertEquals(1, again.getPackagedElements().size());
    }

    @Test
    public void oneSharedAdapterFactory() {
        // Identity is asserted rather than equality, so two separate but equal factories would
        // fail.
        assertSame(EMFAdapterFactory.getInstance(), EMFAdapterFactory.getInstance());
    }
}
