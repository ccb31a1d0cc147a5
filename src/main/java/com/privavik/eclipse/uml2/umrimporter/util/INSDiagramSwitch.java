/*
 * Declares a visitor-style dispatch over ArgoUML diagram figures, with one doSwitch overload for
 * each figure class and an Object result whose meaning is left to the implementation. Java picks
 * an overload by the argument's compile-time type, so the variable type at the call site decides
 * which method runs. If a type fits several overloads, the most specific one wins. No overload
 * takes a plain Fig, so a caller holding only that type must call doGlobalSwitch. The overloads
 * are grouped by the ArgoUML package their figure types come from.
 */
package com.privavik.eclipse.uml2.umrimporter.util;

import org.argouml.uml.diagram.activity.ui.FigActionState;
import org.argouml.uml.diagram.activity.ui.FigObjectFlowState;
import org.argouml.uml.diagram.deployment.ui.FigComponent;
import org.argouml.uml.diagram.deployment.ui.FigComponentInstance;
import org.argouml.uml.diagram.deployment.ui.FigMNode;
import org.argouml.uml.diagram.deployment.ui.FigMNodeInstance;
import org.argouml.uml.diagram.sequence.ui.FigClassifierRole;
import org.argouml.uml.diagram.sequence.ui.FigMessage;
import org.argouml.uml.diagram.state.ui.FigBranchState;
import org.argouml.uml.diagram.state.ui.FigCompositeState;
import org.argouml.uml.diagram.state.ui.FigDeepHistoryState;
import org.argouml.uml.diagram.state.ui.FigFinalState;
import org.argouml.uml.diagram.state.ui.FigForkState;
import org.argouml.uml.diagram.state.ui.FigInitialState;
import org.argouml.uml.diagram.state.ui.FigJoinState;
import org.argouml.uml.diagram.state.ui.FigJunctionState;
import org.argouml.uml.diagram.state.ui.FigShallowHistoryState;
import org.argouml.uml.diagram.state.ui.FigState;
import org.argouml.uml.diagram.state.ui.FigSubmachineState;
import org.argouml.uml.diagram.state.ui.FigSynchState;
import org.argouml.uml.diagram.state.ui.FigTransition;
import org.argouml.uml.diagram.static_structure.ui.FigClass;
import org.argouml.uml.diagram.static_structure.ui.FigFeature;
import org.argouml.uml.diagram.static_structure.ui.FigInterface;
import org.argouml.uml.diagram.static_structure.ui.FigPackage;
import org.argouml.uml.diagram.ui.FigAssociation;
import org.argouml.uml.diagram.ui.FigDependency;
import org.argouml.uml.diagram.ui.FigGeneralization;
import org.argouml.uml.diagram.ui.FigRealization;
import org.argouml.uml.diagram.ui.UMLDiagram;
import org.argouml.uml.diagram.use_case.ui.FigActor;
import org.argouml.uml.diagram.use_case.ui.FigExtend;
import org.argouml.uml.diagram.use_case.ui.FigInclude;
import org.argouml.uml.diagram.use_case.ui.FigUseCase;
import org.tigris.gef.presentation.Fig;

public interface INSDiagramSwitch {
    /**
     * Entry point for a whole diagram rather than a single figure.
     */
    public Object doSwitch(UMLDiagram umlDiagram);

    /**
     * Takes any figure, so it is the only method here that accepts a reference whose type is just
     * Fig.
     */
    public Object doGlobalSwitch(Fig fig);

    /**
     * These types come from the static-structure diagram package.
     */
    public Object doSwitch(FigClass figClass);

    public Object doSwitch(FigPackage figPackage);

    public Object doSwitch(FigFeature figFeature);

    /**
     * The edge figures from here to FigDependency come from the shared diagram ui package.
     */
    public Object doSwitch(FigGeneralization figGeneralization);

    public Object doSwitch(FigInterface figInterface);

    public Object doSwitch(FigRealization figRealization);

    public Object doSwitch(FigAssociation figAssociation);

    public Object doSwitch(FigDependency figDependency);

    /**
     * Use-case diagram figures, up to FigInclude.
     */
    public Object doSwitch(FigActor figActor);

    public Object doSwitch(FigUseCase figUseCase);

    public Object doSwitch(FigExtend figExtend);

    public Object doSwitch(FigInclude figInclude);

    /**
     * Deployment diagram figures, for nodes, components and their instances.
     */
    public Object doSwitch(FigMNode figNode);

    public Object doSwitch(FigMNodeInstance figNodeInstance);

    public Object doSwitch(FigComponent figComponent);

    public Object doSwitch(FigComponentInstance figComponentInstance);

    /**
     * State diagram figures, from here through FigBranchState.
     */
    public Object doSwitch(FigState figState);

    public Object doSwitch(FigSynchState figSynchState);

    public Object doSwitch(FigForkState figForkState);

    public Object doSwitch(FigJoinState figJoinState);

    public Object doSwitch(FigJunctionState figJunctionState);

    public Object doSwitch(FigDeepHistoryState figDeepHistoryState);

    public Object doSwitch(FigCompositeState figCompositeState);

    public Object doSwitch(FigShallowHistoryState figShallowHistoryState);

    public Object doSwitch(FigInitialState figInitialState);

    public Object doSwitch(FigFinalState figFinalState);

    public Object doSwitch(FigTransition figTransition);

    public Object doSwitch(FigSubmachineState figSubmachineState);

    public Object doSwitch(FigBranchState figBranchState);

    /**
     * Activity diagram figures.
     */
    public Object doSwitch(FigActionState figActionState);

    public Object doSwitch(FigObjectFlowState figObjectFlowState);

    /**
     * Sequence diagram figures.
     */
    public Object doSwitch(FigClassifierRole figClassifierRole);

    public Object doSwitch(FigMessage figMessage);
}
