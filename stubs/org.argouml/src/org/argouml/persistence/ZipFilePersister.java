// Stand-in for ArgoUML, written from its callers in this repository (see README.md).
package org.argouml.persistence;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.argouml.kernel.Project;
import org.argouml.uml.diagram.ui.UMLDiagram;
import org.tigris.gef.presentation.Fig;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import ru.novosoft.uml.foundation.core.MNamespace;
import ru.novosoft.uml.model_management.MModel;
import ru.novosoft.uml.xmi.XMIReader;

/**
 * Loads a project archive: a zip holding the model as UML 1.3 XMI (an entry ending in .xmi) and
 * one PGML file per diagram (entries ending in .pgml, in archive order). A PGML file is a
 * <pgml name=".." href="namespace"> element whose <group> elements are the figures:
 * description="figure class[x, y, width, height]", href="the model element's xmi.uuid or xmi.id",
 * name="the figure's name", and, for an edge, source="name" and dest="name" of its end figures.
 * Nested groups are the figures inside a figure.
 */
public class ZipFilePersister extends AbstractFilePersister {

    private static final Pattern DESCRIPTION = Pattern
            .compile("\\s*([\\w.$]+)\\s*(?:\\[\\s*(-?\\d+),\\s*(-?\\d+),\\s*(-?\\d+),\\s*(-?\\d+)\\s*\\])?\\s*");

    @Override
    public Project doLoad(File file) throws OpenException {
        try (ZipFile zip = new ZipFile(file)) {
            List<? extends ZipEntry> entries = Collections.list(zip.entries());
            int done = 0;
            XMIReader reader = null;
            MModel model = null;
            for (ZipEntry entry : entries) {
                if (entry.getName().endsWith(".xmi")) {
                    reader = new XMIReader();
                    model = reader.parse(new InputSource(zip.getInputStream(entry)));
                    fireProgress(++done, entries.size());
                }
            }
            if (model == null) {
                throw new OpenException("No model can be read from " + file, null);
            }
            List<UMLDiagram> diagrams = new ArrayList<UMLDiagram>();
            for (ZipEntry entry : entries) {
                if (entry.getName().endsWith(".pgml")) {
                    diagrams.add(readDiagram(zip.getInputStream(entry), reader));
                    fireProgress(++done, entries.size());
                }
            }
            return new Project(model, diagrams);
        } catch (OpenException e) {
            throw e;
        } catch (Exception e) {
            throw new OpenException("Cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    private static UMLDiagram readDiagram(InputStream in, XMIReader reader) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        UMLDiagram diagram = new UMLDiagram(root.getAttribute("name"),
                (MNamespace) lookup(reader, root.getAttribute("href")));
        Map<String, Fig> figsByName = new HashMap<String, Fig>();
        Map<Fig, Element> edges = new HashMap<Fig, Element>();
        diagram.getFigs().addAll(readFigs(root, reader, figsByName, edges));
        for (Map.Entry<Fig, Element> edge : edges.entrySet()) {
            edge.getKey().setSourceFig(figsByName.get(edge.getValue().getAttribute("source")));
            edge.getKey().setDestFig(figsByName.get(edge.getValue().getAttribute("dest")));
        }
        return diagram;
    }

    private static List<Fig> readFigs(Element parent, XMIReader reader, Map<String, Fig> figsByName,
            Map<Fig, Element> edges) throws Exception {
        List<Fig> figs = new ArrayList<Fig>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "group".equals(node.getNodeName())) {
                Element group = (Element) node;
                Matcher description = DESCRIPTION.matcher(group.getAttribute("description"));
                if (!description.matches()) {
                    throw new IOException("Bad figure description: " + group.getAttribute("description"));
                }
                Fig fig;
                try {
                    fig = (Fig) Class.forName(description.group(1)).getDeclaredConstructor().newInstance();
                } catch (ClassNotFoundException e) {
                    // a kind of figure that this stand-in does not know
                    fig = new Fig();
                }
                if (description.group(2) != null) {
                    fig.setBounds(new Rectangle(Integer.parseInt(description.group(2)),
                            Integer.parseInt(description.group(3)), Integer.parseInt(description.group(4)),
                            Integer.parseInt(description.group(5))));
                }
                fig.setOwner(lookup(reader, group.getAttribute("href")));
                figsByName.put(group.getAttribute("name"), fig);
                if (group.hasAttribute("source")) {
                    edges.put(fig, group);
                }
                fig.getEnclosedFigs().addAll(readFigs(group, reader, figsByName, edges));
                figs.add(fig);
            }
        }
        return figs;
    }

    private static Object lookup(XMIReader reader, String href) {
        Object element = reader.getXMIUUIDToObjectMap().get(href);
        return element != null ? element : reader.getXMIIDToObjectMap().get(href);
    }
}
