/*
 * Declares a visitor-style dispatch over NSUML model elements, with one doSwitch overload for each
 * element class and an Object result whose meaning is left to the implementation. Java picks an
 * overload by the argument's compile-time type, so a caller's declared variable type decides which
 * method runs. If a type fits several overloads, the most specific one is chosen. There is no
 * doSwitch(MElement), so code holding only the base type must call doGlobalSwitch. The overloads
 * are grouped by the NSUML package each element type comes from.
 */
package com.privavik.eclipse.uml2.umrimporter.util;

import ru.novosoft.uml.behavior.activity_graphs.MActionState;
import ru.novosoft.uml.behavior.activity_graphs.MActivityGraph;
import ru.novosoft.uml.behavior.activity_graphs.MObjectFlowState;
import ru.novosoft.uml.behavior.collaborations.MAssociationRole;
import ru.novosoft.uml.behavior.collaborations.MClassifierRole;
import ru.novosoft.uml.behavior.collaborations.MCollaboration;
import ru.novosoft.uml.behavior.collaborations.MMessage;
import ru.novosoft.uml.behavior.common_behavior.MAction;
import ru.novosoft.uml.behavior.common_behavior.MCallAction;
import ru.novosoft.uml.behavior.common_behavior.MComponentInstance;
import ru.novosoft.uml.behavior.common_behavior.MCreateAction;
import ru.novosoft.uml.behavior.common_behavior.MDestroyAction;
import ru.novosoft.uml.behavior.common_behavior.MNodeInstance;
import ru.novosoft.uml.behavior.common_behavior.MObject;
import ru.novosoft.uml.behavior.common_behavior.MReturnAction;
import ru.novosoft.uml.behavior.state_machines.MCompositeState;
import ru.novosoft.uml.behavior.state_machines.MFinalState;
import ru.novosoft.uml.behavior.state_machines.MPseudostate;
import ru.novosoft.uml.behavior.state_machines.MState;
import ru.novosoft.uml.behavior.state_machines.MStateMachine;
import ru.novosoft.uml.behavior.state_machines.MSubmachineState;
import ru.novosoft.uml.behavior.state_machines.MSynchState;
import ru.novosoft.uml.behavior.state_machines.MTransition;
import ru.novosoft.uml.behavior.use_cases.MActor;
import ru.novosoft.uml.behavior.use_cases.MExtend;
import ru.novosoft.uml.behavior.use_cases.MInclude;
import ru.novosoft.uml.behavior.use_cases.MUseCase;
import ru.novosoft.uml.foundation.core.MAbstraction;
import ru.novosoft.uml.foundation.core.MAssociation;
import ru.novosoft.uml.foundation.core.MAttribute;
import ru.novosoft.uml.foundation.core.MClass;
import ru.novosoft.uml.foundation.core.MComponent;
import ru.novosoft.uml.foundation.core.MDataType;
import ru.novosoft.uml.foundation.core.MDependency;
import ru.novosoft.uml.foundation.core.MElement;
import ru.novosoft.uml.foundation.core.MGeneralization;
import ru.novosoft.uml.foundation.core.MInterface;
import ru.novosoft.uml.foundation.core.MNode;
import ru.novosoft.uml.foundation.core.MOperation;
import ru.novosoft.uml.foundation.core.MParameter;
import ru.novosoft.uml.model_management.MModel;
import ru.novosoft.uml.model_management.MPackage;

public interface INSUMLSwitch {
    /**
     * Takes any model element, so it is the only method here that accepts a reference typed just
     * as MElement.
     */
    public Object doGlobalSwitch(MElement mElement);

    /**
     * Core foundation elements follow, mixed with MModel and MPackage from the model-management
     * package.
     */
    public Object doSwitch(MClass mClass);

    public Object doSwitch(MModel mModel);

    public Object doSwitch(MPackage mPackage);

    public Object doSwitch(MAttribute mAttribute);

    public Object doSwitch(MOperation mOperation);

    public Object doSwitch(MGeneralization mGeneralization);

    public Object doSwitch(MInterface mInterface);

    public Object doSwitch(MAbstraction mAbstraction);

    public Object doSwitch(MAssociation mAssociation);

    public Object doSwitch(MDataType mDataType);

    public Object doSwitch(MParameter mParameter);

    /**
     * Use-case elements, through MInclude.
     */
    public Object doSwitch(MActor mActor);

    public Object doSwitch(MUseCase mUseCase);

    public Object doSwitch(MExtend mExtend);

    public Object doSwitch(MInclude mInclude);

    /**
     * MNode and MComponent come from the core package, while their instances and MObject come from
     * common behavior.
     */
    public Object doSwitch(MNode mNode);

    public Object doSwitch(MNodeInstance mNodeInstance);

    public Object doSwitch(MComponent mComponent);

    public Object doSwitch(MComponentInstance mComponentInstance);

    public Object doSwitch(MObject mObject);

    /**
     * A core type, placed here outside the core block.
     */
    public Object doSwitch(MDependency mDependency);

    /**
     * State-machine elements, through MTransition.
     */
    public Object doSwitch(MState mState);

    public Object doSwitch(MSubmachineState mSubmachineState);

    public Object doSwitch(MCompositeState mCompositeState);

    public Object doSwitch(MStateMachine mStateMachine);

    public Object doSwitch(MSynchState mSynchState);

    public Object doSwitch(MPseudostate mPseudostate);

    public Object doSwitch(MFinalState mFinalState);

    public Object doSwitch(MTransition mTransition);

    /**
     * Activity-graph elements.
     */
    public Object doSwitch(MActivityGraph mActivityGraph);

    public Object doSwitch(MActionState mActionState);

    public Object doSwitch(MObjectFlowState mObjectFlowState);

    /**
     * Collaboration elements, through MAssociationRole.
     */
    public Object doSwitch(MCollaboration mCollaboration);

    public Object doSwitch(MClassifierRole mClassifierRole);

    public Object doSwitch(MMessage mMessage);

    public Object doSwitch(MAssociationRole mAssociationRole);

    /**
     * Common-behavior actions. Which of these overloads runs is decided by the argument's declared
     * type, not by its type at runtime.
     */
    public Object doSwitch(MAction mAction);

    public Object doSwitch(MCallAction mCallAction);

    public Object doSwitch(MCreateAction mCreateAction);

    public Object doSwitch(MReturnAction mReturnAction);

    public Object doSwitch(MDestroyAction mDestroyAction);

}
