/*
 * For every variable in a field declaration whose initializer is a `new` expression, this code
 * creates a lifeline named after the field and typed by the created class. It registers the
 * lifeline in the shared lifeline store and adds it to the interaction. It then builds a create
 * message from the leftmost lifeline to the new one, with send and receive occurrence
 * specifications that share one event, and records that pair in the shared message mapping. The
 * store and mapping come from the Java2SequenceCore singleton, so they must be set there before
 * conversion.
 */
package com.privavik.eclipse.uml2.reverse.seqeunce;

import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.MessageMapping;
import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.SequenceElementFactory;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.uml2.uml.Event;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageOccurrenceSpecification;
import org.eclipse.uml2.uml.MessageSort;

/**
 * Helper class for starting a new flow scope based on corresponding
 * FieldDeclaration node. It offers its services only if it finds out
 * that the initializer of the field is a 
 * <b> ClassInstanceCreation </b> instance.
 *
 */
public class FieldDeclModelConvertor extends Convertor {
	
	public FieldDeclModelConvertor(Lifeline leftMostLifeline, Interaction interaction){
		super(leftMostLifeline, interaction);
	}
	
	public void convertFieldDeclaration(FieldDeclaration fieldDeclaration){
		// One declaration can declare several variables, as in `Foo a = new Foo(), b;`; each
		// fragment is checked on its own, and here only `a` gets a lifeline.
		List<VariableDeclarationFragment> fragments = fieldDeclaration.fragments();
		for (VariableDeclarationFragment fragment : fragments) {
			Expression expression = fragment.getInitializer();
			if(expression != null && expression.getNodeType()==ASTNode.CLASS_INSTANCE_CREATION) {
				String lifelineTypeName = getLifelineTypeName(expression);
				// The fragment name is a SimpleName, so the SIMPLE_NAME branch of getLifelineName
				// returns the field identifier.
				String lifelineName = getLifelineName(fragment.getName());
				Lifeline newLifeline = getNewLifeline(lifelineName, lifelineTypeName, interaction);
				// Storing the lifeline by name lets ExpressionSwitch's checkInStore reuse it for
				// later calls made on this field.
				Java2SequenceCore.getDefault().getLifelineStore().addToStore(newLifeline);
				interaction.getLifelines().add(newLifeline);
				if(expression instanceof ClassInstanceCreation) {
					// The label is the source text of the creation, for example "new Foo()".
					// ExpressionSwitch instead labels every create message "new()".
					Message message = createMessage(expression.toString(), MessageSort.CREATE_MESSAGE_LITERAL);
					Event event = createEvent(message);
					// Send is on the leftmost lifeline and receive is on the new one. No execution
					// specification is made for either end.
					MessageOccurrenceSpecification srcOS = createOccurSpec(leftMostLifeline, message);
					srcOS.setEvent(event);
					message.setSendEvent(srcOS);
					MessageOccurrenceSpecification tgtOS = createOccurSpec(newLifeline, message);
					tgtOS.setEvent(event);
					message.setReceiveEvent(tgtOS);
					MessageMapping mapping = Java2SequenceCore.getDefault().getMessageMapping();
					// This call passes the two lifelines where ExpressionSwitch passes execution
					// specifications.
					mapping.addMessageMapping(message, leftMostLifeline, newLifeline);
				}
			}
		}
	}
	
	private Lifeline getNewLifeline(String lifelineName, String qualifiedTypeName, Interaction interaction) {
		Lifeline lifeline = SequenceElementFactory.createLifeline(lifelineName, qualifiedTypeName, interaction);
		// The lifeline is first created by the factory and then given its type through
		// SequenceModelUpdate, as in ExpressionSwitch.
		new SequenceModelUpdate().setLifelineType(qualifiedTypeName, lifeline, interaction);
		return lifeline;
	}
	
	/**
	 * Tries to determine the type binding through resolving the
	 * constituent of the <b>Type</b> instance.
	 */
	private String getLifelineTypeName(Expression expression) {
		// JDT's resolveBinding returns null when the AST was parsed without bindings, so binding
		// resolution is a precondition here.
		if(expression.getNodeType() == ASTNode.CLASS_INSTANCE_CREATION) {
			Type simpleType = ((ClassInstanceCreation)expression).getType();
			ITypeBinding binding = simpleType.resolveBinding();
			String qualifiedName = binding.getQualifiedName();
			return qualifiedName;
		}
		return null;
	}
	
	/**
	 * Gives the receiver or variable name. For example, `this.foo = x` and `foo = x` both give
	 * "foo", and `foo.bar()` gives "foo". Any other form gives null.
	 */
	public String getLifelineName(Expression expression){
		int nodeType = expression.getNodeType();
		if(nodeType == ASTNode.ASSIGNMENT) {
			Assignment assignment = (Assignment) expression;
			Expression leftExpression = assignment.getLeftHandSide();
			if(leftExpression.getNodeType() == ASTNode.SIMPLE_NAME) {
				SimpleName simpleName = (SimpleName)leftExpression;
				return simpleName.getIdentifier();
			} else if (leftExpression.getNodeType() == ASTNode.FIELD_ACCESS) {
				FieldAccess access = (FieldAccess) leftExpression;
				SimpleName name = access.getName();
				return name.getIdentifier();
			}
		} else if(nodeType == ASTNode.METHOD_INVOCATION) {
			MethodInvocation invocation = (MethodInvocation)expression;
			Expression methodInvoExp = invocation.getExpression();
			// An unqualified call has a null expression, and so no name.
			if(methodInvoExp != null && methodInvoExp.getNodeType() == ASTNode.SIMPLE_NAME) {
				SimpleName simpleName = (SimpleName)invocation.getExpression();
				return simpleName.getIdentifier();
			}
		} else if (nodeType == ASTNode.SIMPLE_NAME) {
			SimpleName simpleName = (SimpleName)expression;
			return simpleName.getIdentifier();
		}
		return null;
	}
}
