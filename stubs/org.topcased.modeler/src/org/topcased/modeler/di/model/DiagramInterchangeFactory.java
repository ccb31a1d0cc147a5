// Stand-in for the Topcased modeler, written from its callers in this repository (see README.md).
package org.topcased.modeler.di.model;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.topcased.modeler.diagrams.model.Diagrams;
import org.topcased.modeler.graphconf.DiagramGraphConf;

/**
 * Builds in code the one EPackage that holds the diagram interchange, diagrams and graph
 * configuration models, and creates their objects as the thin typed classes beside it.
 */
public class DiagramInterchangeFactory extends EFactoryImpl {

    public static final String NS_URI = "urn:topcased-stand-in:di";

    public static final DiagramInterchangeFactory eINSTANCE = new DiagramInterchangeFactory();

    public static final EPackage PACKAGE = EcoreFactory.eINSTANCE.createEPackage();

    static final EDataType POINT = dataType(Point.class);
    static final EDataType DIMENSION = dataType(Dimension.class);
    static final EClass DIAGRAM_ELEMENT = eClass("DiagramElement", true);
    static final EClass GRAPH_ELEMENT = eClass("GraphElement", true, DIAGRAM_ELEMENT);
    static final EClass GRAPH_NODE = eClass("GraphNode", false, GRAPH_ELEMENT);
    static final EClass GRAPH_EDGE = eClass("GraphEdge", false, GRAPH_ELEMENT);
    static final EClass GRAPH_CONNECTOR = eClass("GraphConnector", false, DIAGRAM_ELEMENT);
    static final EClass DIAGRAM = eClass("Diagram", false, GRAPH_NODE);
    public static final EClass DIAGRAMS = eClass("Diagrams", false);
    public static final EClass DIAGRAM_GRAPH_CONF = eClass("DiagramGraphConf", false);
    public static final EClass NODE_CONF = eClass("NodeConf", false);

    static {
        PACKAGE.setName("di");
        PACKAGE.setNsPrefix("di");
        PACKAGE.setNsURI(NS_URI);
        PACKAGE.setEFactoryInstance(eINSTANCE);
        EClass eObject = EcorePackage.Literals.EOBJECT;
        attribute(DIAGRAM_ELEMENT, "position", POINT, "0,0");
        reference(GRAPH_ELEMENT, "contained", DIAGRAM_ELEMENT, true, -1);
        reference(GRAPH_ELEMENT, "anchorage", GRAPH_CONNECTOR, true, -1);
        // This stub has each graph element point straight at its model element through this
        // reference, whereas Topcased's diagram interchange reaches the model element through the
        // graph element's semantic model bridge, which the stub leaves out.
        reference(GRAPH_ELEMENT, "element", eObject, false, 1);
        attribute(GRAPH_NODE, "size", DIMENSION, "0,0");
        EReference anchor = reference(GRAPH_EDGE, "anchor", GRAPH_CONNECTOR, false, -1);
        EReference graphEdge = reference(GRAPH_CONNECTOR, "graphEdge", GRAPH_EDGE, false, -1);
        anchor.setEOpposite(graphEdge);
        graphEdge.setEOpposite(anchor);
        attribute(DIAGRAM, "name", EcorePackage.Literals.ESTRING, null);
        reference(DIAGRAMS, "model", eObject, false, 1);
        reference(DIAGRAMS, "diagrams", DIAGRAM, true, -1);
        reference(DIAGRAM_GRAPH_CONF, "nodes", NODE_CONF, true, -1);
        attribute(NODE_CONF, "type", EcorePackage.Literals.ESTRING, null);
        attribute(NODE_CONF, "size", DIMENSION, "0,0");
        EPackage.Registry.INSTANCE.put(NS_URI, PACKAGE);
    }

    private static EDataType dataType(Class<?> instanceClass) {
        EDataType type = EcoreFactory.eINSTANCE.createEDataType();
        type.setName(instanceClass.getSimpleName());
        type.setInstanceClass(instanceClass);
        PACKAGE.getEClassifiers().add(type);
        return type;
    }

    private static EClass eClass(String name, boolean isAbstract, EClass... superTypes) {
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        eClass.setName(name);
        eClass.setAbstract(isAbstract);
        for (EClass superType : superTypes) {
            eClass.getESuperTypes().add(superType);
        }
        PACKAGE.getEClassifiers().add(eClass);
        return eClass;
    }

    private static void attribute(EClass owner, String name, EClassifier type, String defaultValue) {
        EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
        attribute.setName(name);
        attribute.setEType(type);
        attribute.setDefaultValueLiteral(defaultValue);
        owner.getEStructuralFeatures().add(attribute);
    }

    private static EReference reference(EClass owner, String name, EClass type, boolean containment, int upperBound) {
        EReference reference = EcoreFactory.eINSTANCE.createEReference();
        reference.setName(name);
        reference.setEType(type);
        reference.setContainment(containment);
        reference.setUpperBound(upperBound);
        owner.getEStructuralFeatures().add(reference);
        return reference;
    }

    @Override
    public EObject create(EClass eClass) {
        if (eClass == GRAPH_NODE) {
            return new GraphNode(eClass);
        } else if (eClass == GRAPH_EDGE) {
            return new GraphEdge(eClass);
        } else if (eClass == GRAPH_CONNECTOR) {
            return new GraphConnector(eClass);
        } else if (eClass == DIAGRAM) {
            return new Diagram(eClass);
        } else if (eClass == DIAGRAMS) {
            return new Diagrams(eClass);
        } else if (eClass == DIAGRAM_GRAPH_CONF) {
            return new DiagramGraphConf(eClass);
        }
        return super.create(eClass);
    }

    public GraphNode createGraphNode() {
        return (GraphNode) create(GRAPH_NODE);
    }

    public GraphEdge createGraphEdge() {
        return (GraphEdge) create(GRAPH_EDGE);
    }

    public GraphConnector createGraphConnector() {
        return (GraphConnector) create(GRAPH_CONNECTOR);
    }

    public Diagram createDiagram() {
        return (Diagram) create(DIAGRAM);
    }

    /** Points and dimensions are written as "x,y" and "width,height". */
    @Override
    public Object createFromString(EDataType type, String value) {
        if (type == POINT || type == DIMENSION) {
            String[] parts = value.split(",");
            int first = Integer.parseInt(parts[0].trim());
            int second = Integer.parseInt(parts[1].trim());
            return type == POINT ? new Point(first, second) : new Dimension(first, second);
        }
        return super.createFromString(type, value);
    }

    @Override
    public String convertToString(EDataType type, Object value) {
        if (value instanceof Point) {
            return ((Point) value).x + "," + ((Point) value).y;
        } else if (value instanceof Dimension) {
            return ((Dimension) value).width + "," + ((Dimension) value).height;
        }
        return super.convertToString(type, value);
    }
}
