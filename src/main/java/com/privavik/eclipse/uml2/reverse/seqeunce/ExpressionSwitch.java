package com.privavik.eclipse.uml2.reverse.seqeunce;

import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.CombinedFragmentScope;
import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.LifelineStore;
import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.MessageMapping;
import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.MethodNameBehaviorExecMapping;
import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.SequenceElementFactory;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.uml2.uml.BehaviorExecutionSpecification;
import org.eclipse.uml2.uml.Event;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageOccurrenceSpecification;
import org.eclipse.uml2.uml.MessageSort;

/**
 * Converts a java program represented by a {@link Expression}
 * instance to its equivalent UML2 MessageSend model. It actually
 * acts as the body of creating UML2 MessageSend model.
 * 
 *
 */
public class ExpressionSwitch {
	/**
	 * Expresses the container which will eventually 
	 * contain the Message, Event, OccuranceSpec
	 * etc. elements.
	 */
	private final Interaction rootContainer;

	/**
	 * Expresses the BehaviorExecutionSpecification
	 * that represents the start and the end point of 
	 * the current Expression processing. 
	 */
	private BehaviorExecutionSpecification srcExecSpec;

	/**
	 * Expresses a cache of all the entities represented as a UML2
	 * entity throughout the processing
	 */
	private LifelineStore lifelineStore; 
	
	private MethodNameBehaviorExecMapping methodNameBehaviorExecMapping;
	
	/**
	 * Represents the CombinedFragment which is meant to 
	 * enclose all the elements that are getting introduced 
	 * as part of the current program processing.
	 */
	private CombinedFragmentScope combinedFragmentScope;
	
	/**
	 * Temp. String for holding the value corresponding to the 
	 * empty-lifeline name suppression. 
	 */
	private final String emptyLifelineName = "";
	
	public ExpressionSwitch(BehaviorExecutionSpecification srcExecSpec){
		this.srcExecSpec = srcExecSpec;
		this.rootContainer = srcExecSpec.getEnclosingInteraction();
		this.lifelineStore = Java2SequenceCore.getDefault().getLifelineStore();
		this.methodNameBehaviorExecMapping = Java2SequenceCore.getDefault().getMethodNameBehaviorExecMapping();
	}
	
	/**
	 * Switches the incoming {@link Expression} instance to concrete method
	 */
	public void switchExpression(Expression expression){
		/*
		 * Based on the expression.getNodeType(), the corresponding
		 * type specific method is called. 
		 */
		switch (expression.getNodeType()) {
			case ASTNode.METHOD_INVOCATION:
				doMethodInvocation((MethodInvocation) expression);
				break;
				
			case ASTNode.SUPER_METHOD_INVOCATION:
				doSuperMethodInvocation((SuperMethodInvocation) expression);
				break;
				
			case ASTNode.ASSIGNMENT:
				doAssignment((Assignment) expression);
				break;
				
			case ASTNode.VARIABLE_DECLARATION_EXPRESSION:
				doVariableDeclarationExpression();
				break;
				
			case ASTNode.CLASS_INSTANCE_CREATION:
				doClassInstanceCreation((ClassInstanceCreation) expression);
				break;
				
			case ASTNode.PARENTHESIZED_EXPRESSION:
				doParenthesisedExpression((ParenthesizedExpression) expression);
				break;
				
			case ASTNode.SIMPLE_NAME:
				doSimpleNameExpression((SimpleName) expression);
				break;
				
			case ASTNode.THIS_EXPRESSION:
				doThisExpression();
				break;
				
			case ASTNode.CAST_EXPRESSION:
				doCastExpression((CastExpression) expression);
				break;
		}
	}

	private void doParenthesisedExpression(ParenthesizedExpression parenthesizedExpression) {
		Expression expression = parenthesizedExpression.getExpression();
		switchExpression(expression);
	}

	private void doVariableDeclarationExpression() {
		// TODO Add support for VariableDeclarationExpression.
	}

	private void doSuperMethodInvocation(SuperMethodInvocation expression) {
		// TODO Add support for super method invocation.
	}

	private void doSimpleNameExpression(SimpleName expression) {
		// TODO Add support for simple name expression.
	}

	private void doThisExpression() {
		// TODO Add support for this expression.
	}

	private void doCastExpression(CastExpression castExpression) {
		Expression expression = castExpression.getExpression();
		switchExpression(expression);
	}

	private void doAssignment(Assignment assignment) {
		Expression rightExpression = assignment.getRightHandSide();		
		if(rightExpression.getNodeType() == ASTNode.CLASS_INSTANCE_CREATION ) {
			Message newMessage = getMessageRepresenting((ClassInstanceCreation)rightExpression);
			doInvocation(assignment, newMessage);
		}
	}
	
	private void doClassInstanceCreation(ClassInstanceCreation expression) {
		Message newMessage = getMessageRepresenting(expression);
		doInvocation(expression, newMessage);
	}
	
	/**
	 * The call chain is walked receiver-first after this message is created, so in a.b().c() the
	 * message for c is created first but the inner call b is wired up before c, which keeps send
	 * events in source order on the diagram.
	 */
	private void doMethodInvocation(MethodInvocation methodInvocation) {
		Message newMessage = getMessageRepresenting(methodInvocation);
		Expression expression = methodInvocation.getExpression();
		// The message joins the combined fragment scope before any nested receiver call is
		// processed, so outer messages enter the scope ahead of inner ones.
		updateCombinedFragmentScope(newMessage);
		if((expression != null) && (expression.getNodeType() == ASTNode.METHOD_INVOCATION)) {
			doMethodInvocation((MethodInvocation) expression);
		} else if((expression != null) && (expression.getNodeType() == ASTNode.PARENTHESIZED_EXPRESSION)) {
			ParenthesizedExpression parenExp = (ParenthesizedExpression)expression;
			Expression expr = parenExp.getExpression();
			if(expr.getNodeType() == ASTNode.CAST_EXPRESSION) {
				CastExpression castExpression = (CastExpression)expr;
				expr = castExpression.getExpression();
				if(expr.getNodeType() == ASTNode.METHOD_INVOCATION) {
					doMethodInvocation((MethodInvocation) expr);
				}
			}
		}
		// Runs after the receiver chain, so this message's occurrence specifications are created
		// after those of the calls it depends on.
		doInvocation(methodInvocation, newMessage);
	}
	
	/**
	 *  Adds the covered element (message, execution specification or
	 *  lifeline) to the current combined fragment scope, if there is one.
	 */
	private void updateCombinedFragmentScope(Object coveredElement) {
		CombinedFragmentScope combinedFragmentScope = getCombinedFragmentScope();
		if(combinedFragmentScope != null) {
			if(coveredElement instanceof Message) {
				combinedFragmentScope.addMessageToCover((Message)coveredElement);
			} else if (coveredElement instanceof BehaviorExecutionSpecification) {
				combinedFragmentScope.setExecutionSpec((BehaviorExecutionSpecification)coveredElement);
			} else if(coveredElement instanceof Lifeline) {
				List<Lifeline> coveredLifeline = combinedFragmentScope.getCombinedFrag().getCovereds();
				if(!coveredLifeline.contains(coveredElement)) {
					coveredLifeline.add((Lifeline)coveredElement);
				}
			}
		}
	}
	
	/**
	 * Execute the process required to set up the message exchange
	 *
	 * @param expression the expression node that expresses the invocation.
	 * @param newMessage the corresponding message that represents the invoker->invokee 
	 * message exchange.
	 */
	private void doInvocation(Expression expression, Message newMessage) {
		Event event = getEventRepresenting(newMessage);
		updateSrcAndTarget(newMessage, event, getSrcLifeline(), getTgtLifeline(expression), expression);
	}
	
	/**
	 * Tries to extract the type binding through figuring the expression
	 * constituent.
	 */
	private String getLifelineTypeName(Expression expression) {
		if(expression.getNodeType() == ASTNode.METHOD_INVOCATION) {
			IMethodBinding methodBinding = ((MethodInvocation)expression).resolveMethodBinding();
			ITypeBinding declaringClass = methodBinding.getDeclaringClass();
			return declaringClass.getQualifiedName();
		} else if (expression.getNodeType() == ASTNode.CLASS_INSTANCE_CREATION) {
			return ((ClassInstanceCreation)expression).getType().resolveBinding().getQualifiedName();
		} else if (expression.getNodeType() == ASTNode.SIMPLE_NAME) {
			return ((SimpleName)expression).resolveTypeBinding().getQualifiedName();
		}
		return null;
	}
	
	/**
	 * Extracts the UML2 lifeline scoping the current processing.
	 */
	private Lifeline getSrcLifeline(){
		// Assumes the source execution specification covers at least one lifeline and that the
		// first one is the caller.
		return (Lifeline)srcExecSpec.getCovereds().get(0);
	}
	
	/**
	 * Extracts the UML2 lifeline that will 
	 * eventually be the target in the current execution.
	 */
	private Lifeline getTgtLifeline(Expression expression){		
		String tgtLLName = null;
		String tgtLLTypeName = null;
		if(expression.getNodeType() == ASTNode.METHOD_INVOCATION) {
			tgtLLName = getLifelineName((MethodInvocation)expression);
			tgtLLTypeName = getLifelineTypeName((MethodInvocation)expression);
		} else if(expression.getNodeType() == ASTNode.CLASS_INSTANCE_CREATION) {
			tgtLLName = getLifelineName((ClassInstanceCreation)expression);
			tgtLLTypeName = getLifelineTypeName(expression);
		} else if(expression.getNodeType() == ASTNode.ASSIGNMENT) {
			Assignment assignment = (Assignment) expression;
			tgtLLName = assignment.getLeftHandSide().toString();
			Expression rightExp = assignment.getRightHandSide();
			tgtLLTypeName = getLifelineTypeName(rightExp);
		}
		// Lifelines are reused by name, so two receivers with the same variable name share one
		// lifeline even when they are of different types. A blank name is looked up only for a
		// static call.
		Lifeline tgtLifeline = tgtLLName.trim().equals(emptyLifelineName) && !isStaticMethodCall(expression) ? null
				: lifelineStore.checkInStore(tgtLLName);
		if (tgtLifeline == null) {
			tgtLifeline = getNewLifeline(tgtLLName, tgtLLTypeName, rootContainer);
			// A blank name means an anonymous target such as new Foo().bar(); each such call gets
			// its own lifeline, never stored or looked up, so unrelated objects are not merged.
			// A static call's lifeline is stored and shared.
			if(!tgtLLName.trim().equals(emptyLifelineName)) {
				lifelineStore.addToStore(tgtLifeline);				
			} else {
				// It can be a static method call
				if(isStaticMethodCall(expression)) {
					lifelineStore.addToStore(tgtLifeline);
				}
			}
		}
		return tgtLifeline;
	}
	
	private boolean isStaticMethodCall(Expression expression) {
		if(expression instanceof MethodInvocation) {
			Expression expr = ((MethodInvocation)expression).getExpression();
			// getExpression() is null for an unqualified call, so this relies on getTgtLifeline
			// reaching here only with a blank name, which an unqualified call never has because it
			// maps to "self".
			if(expr.getNodeType() == ASTNode.SIMPLE_NAME) {
				String objectName = ((SimpleName)expr).getIdentifier();
				String typeName = getLifelineTypeName(expr);
				// A receiver whose identifier equals the resolved qualified type name is taken as
				// a type reference; for a type in a package, e.g. "Util" against "com.x.Util",
				// this does not match.
				if(typeName.equals(objectName)) {
					return true;
				} 
			}
		}
		return false;
	}
	
	/**
	 * Initiates the set up for the source and 
	 * target message occurrence specifications, execspec. 
	 */
	private void updateSrcAndTarget(Message newMessage, Event event, Lifeline srcLifeline, Lifeline tgtLifeline, Expression expression){
		Interaction occuranceSpecContainer = rootContainer;
		
		// Start and finish both sit on the source lifeline; the finish is moved on every call, so
		// after three messages the execution spans from the first send to the third.
		MessageOccurrenceSpecification startMethod = createOccuranceSpec(srcLifeline, newMessage, occuranceSpecContainer);	
		startMethod.setEvent(event);
		newMessage.setSendEvent(startMethod);
		// Only the first message sets the start, so the execution begins at the earliest send.
		if(srcExecSpec.getStart()== null){
			srcExecSpec.setStart(startMethod);	
		}
		// Each new message moves the finish of the source execution spec
		MessageOccurrenceSpecification finishMethod = createOccuranceSpec(srcLifeline, newMessage, occuranceSpecContainer);
		srcExecSpec.setFinish(finishMethod);
		finishMethod.setEvent(event);
		// Set up the target as well
		MessageOccurrenceSpecification tgtCalledMetodStart = createOccuranceSpec(tgtLifeline, newMessage, occuranceSpecContainer);	
		tgtCalledMetodStart.setEvent(event);
		newMessage.setReceiveEvent(tgtCalledMetodStart);
		BehaviorExecutionSpecification tgtExecSpec = null;
		/*
		 * Recursive calls and every message other than a create message
		 * get a target ExecutionSpecification.
		 */
		if(srcLifeline == tgtLifeline || !newMessage.getMessageSort().equals(MessageSort.CREATE_MESSAGE_LITERAL)){
			if(srcLifeline == tgtLifeline){
				// The cast holds only because a self call arises from a method invocation; a
				// creation or assignment landing on the source lifeline would fail here.
				tgtExecSpec = getExecSpecRepresenting((MethodInvocation)expression, tgtLifeline);
			} else {
				tgtExecSpec = SequenceElementFactory.createExecSpec(tgtLifeline, rootContainer);
			}
			tgtExecSpec.setStart(tgtCalledMetodStart);
			// Start and finish are the same occurrence, so the target execution has zero length
			// until something else extends it.
			tgtExecSpec.setFinish(tgtCalledMetodStart);
		}
		
		MessageMapping messageMapping = Java2SequenceCore.getDefault().getMessageMapping();
		// tgtExecSpec is null for create messages to another lifeline.
		messageMapping.addMessageMapping(newMessage, srcExecSpec, tgtExecSpec);
		
		/*
		 * update the scope as well
		 */
		updateCombinedFragmentScope(srcExecSpec);
		updateCombinedFragmentScope(srcLifeline);
		updateCombinedFragmentScope(tgtLifeline);
	}

	private BehaviorExecutionSpecification getExecSpecRepresenting(
			MethodInvocation methodInvocation, Lifeline tgtLifeline) {
		// The key is the simple-named signature, so overloads stay distinct while same-named
		// methods of different classes collide.
		String methodName = getCompleteMethodName(methodInvocation).trim();
		BehaviorExecutionSpecification tgtExecSpec = methodNameBehaviorExecMapping.getExecSpecRepresenting(methodName);
		if(tgtExecSpec == null) {
			tgtExecSpec = SequenceElementFactory.createExecSpec(tgtLifeline, rootContainer);
			methodNameBehaviorExecMapping.addNewMapping(methodName, tgtExecSpec);
		}
		return tgtExecSpec;
	}
	

	
	/**
	 * Wrapper method for the thing to create the 
	 * MessageOccurrenceSpecification for the 
	 * message getting processed.
	 * 
	 * @return a create OccuranceSpec thats updated to the relevant states
	 */
	private MessageOccurrenceSpecification createOccuranceSpec(Lifeline lifeline, Message message,
			Interaction occuranceSpecContainer){
		return SequenceElementFactory.createOccurSpec(lifeline, message, occuranceSpecContainer);
	}

	/**
	 * Derives a complete method name from the  incoming {@link MethodInvocation}
	 * instance.
	 */
	private String getCompleteMethodName(MethodInvocation methodInvocation) {
		// Strips the qualifiers from each name in each space-separated token: "public void
		// run(java.lang.String)" gives "public void run(String)".
		StringBuffer methodBuffer = new StringBuffer();
		IMethodBinding binding = methodInvocation.resolveMethodBinding();		
		String method = binding.getMethodDeclaration().toString();
		String[] fragments = method.split(" ");
		for(String fragment : fragments) {
			String part = fragment.replaceAll("[\\w$]+\\.", "");
			methodBuffer.append(part).append(" ");
		}
		return methodBuffer.toString().trim();
	}
	
	/**
	 * Derives the identifier denoting the target in a method invocation context.
	 * 
	 * @param methodInvocation the method invocation to derive the identifier
	 * @return the derived identifier
	 */
	private String getLifelineName(MethodInvocation methodInvocation) {
		// An unqualified call targets the current object, always named "self".
		if(methodInvocation.getExpression() == null) { 
			return "self";
		}
		if(methodInvocation.getExpression().getNodeType() == ASTNode.CLASS_INSTANCE_CREATION) {
			return emptyLifelineName ;
		}
		if(methodInvocation.getExpression().getNodeType() == ASTNode.SIMPLE_NAME) {
			SimpleName objectName = (SimpleName) methodInvocation.getExpression();
			String typeName = getLifelineTypeName(methodInvocation);
			// A receiver equal to the declaring type's qualified name is treated as a static call
			// and given a blank name.
			if(objectName.getIdentifier().equals(typeName)) {
				return emptyLifelineName;
			}
			return objectName.getIdentifier().trim();
		}
		if(methodInvocation.getExpression().getNodeType() == ASTNode.QUALIFIED_NAME) {
			QualifiedName qualifiedName = (QualifiedName) methodInvocation.getExpression();
			SimpleName name = qualifiedName.getName();
			return name.getIdentifier();
		}
		if(methodInvocation.getExpression().getNodeType() == ASTNode.PARENTHESIZED_EXPRESSION) {
			ParenthesizedExpression parenExpr = (ParenthesizedExpression) methodInvocation.getExpression();
			Expression expression = parenExpr.getExpression();
			if(expression.getNodeType() == ASTNode.CAST_EXPRESSION) {
				CastExpression castExpression = (CastExpression) expression;
				Expression childExpr = castExpression.getExpression();
				if(childExpr.getNodeType() == ASTNode.SIMPLE_NAME) {
					SimpleName name = (SimpleName) childExpr;
					return name.getIdentifier();
				}
			}
		} 
		return emptyLifelineName;
	}
	
	/**
	 * Derives the name for the local variable that scopes the <b>ClassInstanceCreation</b> 
	 * variable.
	 */
	private String getLifelineName(ClassInstanceCreation classInstanceCreation) {
		Object parent = classInstanceCreation.getParent();
		// Only a creation directly initializing a declared variable gets a name; creations passed
		// as arguments or returned get a blank, unstored lifeline.
		if(parent instanceof VariableDeclarationFragment) {
			String varName = ((VariableDeclarationFragment)parent).getName().toString().trim();
			return varName;
		} else {
			return emptyLifelineName;
		}
	}
	
	/**
	 * Constructs an UML2 <code>Event</code> instance by encapsulating the
	 * <em>relevantMessage</em> reference.
	 */
	private Event getEventRepresenting(Message newMessage) {
		Interaction eventContainer = rootContainer;
		Event event = SequenceElementFactory.createEvent(newMessage, eventContainer);
		return event;
	}

	/**
	 * Create a UML2 Message representation of the <code>ClassInstanceCreation</code>
	 * instance of the jdt framework.
	 */
	public Message getMessageRepresenting(ClassInstanceCreation classInstanceCreation) {
		Interaction messageContainer = rootContainer;
		Message newMessage = SequenceElementFactory.createMessage("new()", MessageSort.CREATE_MESSAGE_LITERAL, messageContainer);
		return newMessage;
	}

	/**
	 * Construct a <code>Message</code> instance corresponding to 
	 * the <em>methodInvocation</em> method invocation.
	 */
	private Message getMessageRepresenting(MethodInvocation methodInvocation){
		Interaction messageContainer = rootContainer;
		MessageSort messageType = getMessageType(methodInvocation);
		String messageLabel = methodInvocation.getName().toString() + "( )";
		Message newMessage = SequenceElementFactory.createMessage(messageLabel, messageType, messageContainer);
		return newMessage;
	}
	
	private MessageSort getMessageType(MethodInvocation methodInvocation) {
		ITypeBinding returnTypeBinding = methodInvocation.resolveTypeBinding();
		String returnTypeName = returnTypeBinding.getName();
		// Void calls are drawn as asynchronous and all others as synchronous, whatever the real
		// invocation semantics are.
		if(returnTypeName.equals("void")) {
			return MessageSort.ASYNCH_CALL_LITERAL;
		}
		return MessageSort.SYNCH_CALL_LITERAL;
	}

	public void setCombinedFragmentScope(CombinedFragmentScope combinedFragmentScope) {
		this.combinedFragmentScope = combinedFragmentScope;
	}

	public CombinedFragmentScope getCombinedFragmentScope() {
		return combinedFragmentScope;
	}
	
	/**
	 * Helper api for creating a <i>UML2 Specialization</i> 
	 * lifeline instance.
	 * 
	 * @param lifelineName the give name to Lifeline instance
	 * @param qualifiedTypeName the qualified name of the lifeline
	 * @param interaction the container for the <i> UML2 Lifeline </i> instance
	 * @return a new UML2 Lifeline instance
	 */
	private Lifeline getNewLifeline(String lifelineName, String qualifiedTypeName, Interaction interaction) {
		Lifeline lifeline = SequenceElementFactory.createLifeline(lifelineName, qualifiedTypeName, interaction);
		// Registers the type for the new lifeline after creation, so the type name must already be
		// resolved; unresolved bindings fail above.
		new SequenceModelUpdate().setLifelineType(qualifiedTypeName, lifeline, interaction);
		return lifeline;
	}
}
