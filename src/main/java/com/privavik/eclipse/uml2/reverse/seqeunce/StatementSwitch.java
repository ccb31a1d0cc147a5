package com.privavik.eclipse.uml2.reverse.seqeunce;

import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.CombinedFragmentScope;
import com.privavik.eclipse.uml2.reverse.seqeunce.helpers.SequenceElementFactory;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.SynchronizedStatement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.WhileStatement;
import org.eclipse.uml2.uml.BehaviorExecutionSpecification;
import org.eclipse.uml2.uml.CombinedFragment;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.InteractionOperatorKind;

/**
 * A switch over the statements of a method body that maps the control flow
 * statements onto <code>CombinedFragment</code>s
 * 
 */
public class StatementSwitch {

    private final ExpressionSwitch expressionSwitch;
    private final Interaction interaction;
    private final LinkedList<CombinedFragmentScope> outerScopes = new LinkedList<CombinedFragmentScope>();

    /**
     * A Constructor for initializing the members
     * 
     * @param expContainer
     *            , BehaviorExecutionSpecification
     */
    public StatementSwitch(final BehaviorExecutionSpecification expContainer) {
        // The interaction is taken from the execution specification, so any fragment built here
        // belongs to that interaction.
        this.interaction = expContainer.getEnclosingInteraction();
        this.expressionSwitch = new ExpressionSwitch(expContainer);
    }

    /**
     * For Switching(based on <code>StatementType</code>) the statement by
     * calling the appropriate method
     * 
     * @param statement
     *            , Statement
     */
    public void switchStatement(final Statement statement) {
        // Statement kinds with no case here, such as labeled or throw statements, are skipped
        // without any effect.
        switch (statement.getNodeType()) {
        case ASTNode.IF_STATEMENT:
            doIfStatement((IfStatement) statement);
            break;

        case ASTNode.EXPRESSION_STATEMENT:
            doExpressionStatement((ExpressionStatement) statement);
            break;
        case ASTNode.VARIABLE_DECLARATION_STATEMENT:
            doVariableDeclarationStatement((VariableDeclarationStatement) statement);
            break;
        case ASTNode.BLOCK:
            doBlockStatement((Block) statement);
            break;
        case ASTNode.WHILE_STATEMENT:
            doWhileStatement((WhileStatement) statement);
            break;
        case ASTNode.FOR_STATEMENT:
            doForStatement((ForStatement) statement);
            break;
        case ASTNode.CONSTRUCTOR_INVOCATION:
            doConstInvocationStatement((ConstructorInvocation) statement);
            break;
        case ASTNode.SUPER_CONSTRUCTOR_INVOCATION:
            doSuperConstInvocation((SuperConstructorInvocation) statement);
            break;
        case ASTNode.DO_STATEMENT:
            doDoStatement((DoStatement) statement);
            break;
        case ASTNode.ENHANCED_FOR_STATEMENT:
            doEnhancedForStatement((EnhancedForStatement) statement);
            break;
        case ASTNode.RETURN_STATEMENT:
            doReturnStatement((ReturnStatement) statement);
            break;
        case ASTNode.SWITCH_CASE:
            doSwitchCaseStatement((SwitchCase) statement);
            break;
        case ASTNode.SWITCH_STATEMENT:
            doSwitchStatement((SwitchStatement) statement);
            break;
        case ASTNode.SYNCHRONIZED_STATEMENT:
            doSynchronisedStatement((SynchronizedStatement) statement);
            break;
        case ASTNode.TRY_STATEMENT:
            doTryStatement((TryStatement) statement);
            break;

        }
    }

    /**
     * For findinf the return <code>Expression</code> type
     * 
     * @param statement
     *            , ReturnStatement
     */
    private void doReturnStatement(final ReturnStatement statement) {
        final Expression expression = statement.getExpression();
        // A plain 'return;' has no expression
        if (expression == null) {
            return;
        }
        // need to handle the different expressions
        final int nodeType = expression.getNodeType();
        // Returning a bare name or null produces no messages, so these are not passed to the
        // expression switch.
        if (nodeType == ASTNode.SIMPLE_NAME || nodeType == ASTNode.NULL_LITERAL) {
            return;
        } else {
            this.expressionSwitch.switchExpression(statement.getExpression());
        }

    }

    /**
     * For <code>SuperConstructorInvocation</code> statements
     * 
     * @param statement
     *            , SuperConstructorInvocation
     * @return void
     */
    private void doSuperConstInvocation(final SuperConstructorInvocation statement) {

    }

    /**
     * For findinf the constructor invocation statement
     * 
     * @param statement
     *            , ConstructorInvocation
     */
    private void doConstInvocationStatement(final ConstructorInvocation statement) {

    }

    /**
     * For finding the switch statement from the switch <code>CompilationUnit</code>
     * 
     * @param switchStatement
     *            , SwitchStatement
     */
    private void doSwitchStatement(final SwitchStatement switchStatement) {
        // Converting this switch statement to 'alt' fragment
        final CombinedFragment combinedFragment = this.createFragmentForLoop(switchStatement);
        // Switch statements become an 'alt' fragment; case labels fall through switchStatement to
        // an empty handler, so all case bodies go to one scope.
        this.startLoop(combinedFragment);
        final List<Statement> statements = switchStatement.statements();
        for (final Statement statement : statements) {
            this.switchStatement(statement);
        }
        this.endLoop();
    }

    /**
     * For finding the switch case statement
     * 
     * @param statement
     * @return void
     */
    private void doSwitchCaseStatement(final SwitchCase statement) {

    }

    /**
     * For finding the do statement type from the do compilationunit
     * 
     * @param doStatement
     *            , DoStatement
     */
    private void doDoStatement(final DoStatement doStatement) {
        this.startLoop(this.createFragmentForLoop(doStatement));
        final Statement doBlock = doStatement.getBody();
        this.doBlockStatement(doBlock);
        this.endLoop();
    }

    /**
     * For finding the synchronized statement
     * 
     * @param synchStatement
     */
    private void doSynchronisedStatement(final SynchronizedStatement synchStatement) {
        this.startLoop(this.createFragmentForLoop(synchStatement));
        final Block synchBlock = synchStatement.getBody();
        this.doBlockStatement(synchBlock);
        this.endLoop();

    }

    /**
     * For finding the try statement
     * 
     * @param tryStatement
     *            , TryStatement
     */
    private void doTryStatement(final TryStatement tryStatement) {
        final CombinedFragment combinedFragment = this.createFragmentForLoop(tryStatement);
        this.startLoop(combinedFragment);
        final Block tryBlock = tryStatement.getBody();
        // Catch and finally bodies are walked in the same scope as the try body; an operand is
        // added after each non-empty catch and after a non-empty finally.
        this.doBlockStatement(tryBlock);

        // Handle the catch clause
        final List<CatchClause> catchClauses = tryStatement.catchClauses();
        for (final CatchClause catchClause : catchClauses) {
            final Block catchBody = catchClause.getBody();
            if ((catchBody != null) && !catchBody.statements().isEmpty()) {

                this.doBlockStatement(catchBody);
                // doCreateInteractionOperand ignores a null fragment, which is what
                // createFragmentForLoop returns for an empty try body.
                this.doCreateInteractionOperand("", combinedFragment);
            }
        }

        // Handle the finally block
        final Block finallyBlock = tryStatement.getFinally();
        if ((finallyBlock != null) && !finallyBlock.statements().isEmpty()) {
            this.doBlockStatement(finallyBlock);
            this.doCreateInteractionOperand("", combinedFragment);
        }

        this.endLoop();

    }

    /**
     * For finding the enhanced for statement and body of that statement
     * 
     * @param enhancedForstatement
     *            , EnhancedForStatement
     */
    private void doEnhancedForStatement(final EnhancedForStatement enhancedForstatement) {
        this.startLoop(this.createFragmentForLoop(enhancedForstatement));
        final Statement forBody = enhancedForstatement.getBody();
        doBlockStatement(forBody);
        this.endLoop();
    }

    /**
     * This method finds the for statements and block of the for statement
     * 
     * @param forStatement
     *            , ForStatement
     */
    private void doForStatement(final ForStatement forStatement) {

        this.startLoop(this.createFragmentForLoop(forStatement));
        final Statement forBody = forStatement.getBody();
        doBlockStatement(forBody);
        this.endLoop();

    }

    /**
     * This method finds the While statement and body of the While statement
     * 
     * @param whileStatement
     *            , WhileStatement
     */
    private void doWhileStatement(final WhileStatement whileStatement) {
        this.startLoop(this.createFragmentForLoop(whileStatement));
        final Statement whileBody = whileStatement.getBody();
        doBlockStatement(whileBody);
        this.endLoop();
    }

    /**
     * For finding the block statements and handling them
     * 
     * @param blockStatement
     *            , Block
     */
    private void doBlockStatement(final Statement blockStatement) {
        if (blockStatement == null) {
            return;
        }
        // A body without braces is a single statement.
        final List<Statement> statemets = blockStatement instanceof Block ? ((Block) blockStatement).statements()
                : Collections.singletonList(blockStatement);
        for (final Statement statement : statemets) {
            this.switchStatement(statement);
        }
    }

    /**
     * This method finds the if statements and the blocks inside the if,else
     * blocks
     * 
     * @param ifStatement
     *            , IfStatement
     */
    private void doIfStatement(final IfStatement ifStatement) {

        final CombinedFragment combinedFragment = this.createFragmentForLoop(ifStatement);
        this.startLoop(combinedFragment);

        // Else-if chains are flattened into this one fragment; only a single extra operand is
        // added, whatever the length of the chain.
        this.doIfStatement(ifStatement, combinedFragment);
        if (ifStatement.getElseStatement() != null) {
            // If available then need to create another interaction operand
            this.doCreateInteractionOperand("", combinedFragment);
        }

        this.endLoop();

    }

    /**
     * This method iterates the if and else nodes and find the body
     * 
     * @param ifStatement
     * @param combinedFragment
     */
    private void doIfStatement(final IfStatement ifStatement, final CombinedFragment combinedFragment) {

        final Statement thenStatement = ifStatement.getThenStatement();
        this.doBlockStatement(thenStatement);
        Statement elseStatement = null;
        final Statement statement = ifStatement.getElseStatement();
        if (statement == null) {
            return;
        }

        if (statement.getNodeType() == ASTNode.IF_STATEMENT) {
            this.doIfStatement((IfStatement) statement, combinedFragment);
        } else {
            elseStatement = statement;
        }
        if ((elseStatement != null) && !isEmpty(elseStatement)) {
            this.doBlockStatement(elseStatement);
        }
    }

    /**
     * This method finds the local variable declarations
     * 
     * @param varDeclStatement
     *            , VariableDeclarationStatement
     */
    private void doVariableDeclarationStatement(final VariableDeclarationStatement varDeclStatement) {

        final List<VariableDeclarationFragment> varDeclFrags = varDeclStatement.fragments();
        for (final VariableDeclarationFragment vdFrag : varDeclFrags) {

            final Expression fExpression = vdFrag.getInitializer();
            if (fExpression == null) {
                continue;
            }
            // Only constructor calls, plain names and method calls in an initializer reach the
            // expression switch; other initializer kinds produce nothing.
            if (fExpression.getNodeType() == ASTNode.CLASS_INSTANCE_CREATION) {
                this.expressionSwitch.switchExpression(fExpression);
            } else if (fExpression.getNodeType() == ASTNode.SIMPLE_NAME) {
                this.expressionSwitch.switchExpression(fExpression);

            } else if (fExpression.getNodeType() == ASTNode.METHOD_INVOCATION) {
                this.expressionSwitch.switchExpression(fExpression);
            }
        }
    }

    /**
     * This method passes the expression of the expression statement on to the
     * expression switch
     * 
     * @param expressionStat
     *            , ExpressionStatement
     */
    private void doExpressionStatement(final ExpressionStatement expressionStat) {
        this.expressionSwitch.switchExpression(expressionStat.getExpression());

    }

    /**
     * 
     * @param guardCondition
     *            , String
     * @param kind
     *            , InteractionOperatorKind
     * @param container
     * @return CombinedFragment
     */
    public CombinedFragment doCreateCombinedFragment(final String guardCondition, final InteractionOperatorKind kind,
            final Interaction container) {

        // The kind parameter is ignored; this always builds a LOOP fragment.
        return SequenceElementFactory.createCombinedFragment(guardCondition, InteractionOperatorKind.LOOP_LITERAL,
                container);
    }

    /**
     * Helper method for handling the looping statements(for/while/do etc)
     * 
     * @param loopStatement
     *            , Statement
     * @return the created CombinedFragment, or null for an empty body
     */
    private CombinedFragment createFragmentForLoop(final Statement loopStatement) {

        boolean isEmptyBlock = false;
        String guardCondition = null;
        InteractionOperatorKind operatorKind = null;

        final int statementType = loopStatement.getNodeType();
        switch (statementType) {

        case ASTNode.WHILE_STATEMENT:
            final WhileStatement whileStatement = (WhileStatement) loopStatement;
            operatorKind = InteractionOperatorKind.LOOP_LITERAL;
            guardCondition = whileStatement.getExpression().toString();
            // Every kind computes the guard text and checks the body for emptiness; an empty body
            // gives a null fragment so no empty fragment is added to the interaction.
            isEmptyBlock = isEmpty(whileStatement.getBody());
            break;
        case ASTNode.FOR_STATEMENT:
            final ForStatement forStatement = (ForStatement) loopStatement;
            operatorKind = InteractionOperatorKind.LOOP_LITERAL;

            // Builds a range guard from the first initializer and the condition, e.g. "for (int i
            // = 0; i < 10; i++)" gives "[0,9]"; a missing initializer or condition leaves its side empty.
            final String leftToken = forStatement.initializers().isEmpty() ? "" : getToken((Expression) forStatement.initializers().get(0));
            final String rightToken = forStatement.getExpression() == null ? "" : getToken(forStatement.getExpression());
            guardCondition = "[" + leftToken + "," + rightToken + "]";

            isEmptyBlock = isEmpty(forStatement.getBody());
            break;

        case ASTNode.IF_STATEMENT:
            final IfStatement ifStatement = (IfStatement) loopStatement;
            operatorKind = InteractionOperatorKind.ALT_LITERAL;
            guardCondition = ifStatement.getExpression().toString();
            isEmptyBlock = isEmpty(ifStatement.getThenStatement());
            break;

        case ASTNode.SWITCH_STATEMENT:
            final SwitchStatement switchStatement = (SwitchStatement) loopStatement;
            operatorKind = InteractionOperatorKind.ALT_LITERAL;
            guardCondition = switchStatement.getExpression().toString();
            isEmptyBlock = switchStatement.statements().isEmpty();
            break;

        case ASTNode.DO_STATEMENT:
            final DoStatement doStatement = (DoStatement) loopStatement;
            operatorKind = InteractionOperatorKind.LOOP_LITERAL;
            guardCondition = doStatement.getExpression().toString();
            isEmptyBlock = isEmpty(doStatement.getBody());
            break;

        case ASTNode.SYNCHRONIZED_STATEMENT:
            final SynchronizedStatement synchronizedStatement = (SynchronizedStatement) loopStatement;
            operatorKind = InteractionOperatorKind.CRITICAL_LITERAL;
            guardCondition = "";
            isEmptyBlock = synchronizedStatement.getBody().statements().isEmpty();
            break;

        case ASTNode.TRY_STATEMENT:
            final TryStatement tryStatement = (TryStatement) loopStatement;
            operatorKind = InteractionOperatorKind.ALT_LITERAL;
            guardCondition = "";
            isEmptyBlock = tryStatement.getBody().statements().isEmpty();
            break;
        case ASTNode.ENHANCED_FOR_STATEMENT:
            final EnhancedForStatement enhancedForStatement = (EnhancedForStatement) loopStatement;
            operatorKind = InteractionOperatorKind.LOOP_LITERAL;
            // The guard is the iterated expression's text followed by ".length()", e.g. "list"
            // gives "list.length()".
            guardCondition = enhancedForStatement.getExpression().toString() + ".length()";
            isEmptyBlock = isEmpty(enhancedForStatement.getBody());
            break;
        default:
            // Statement kinds not listed produce no fragment.
            isEmptyBlock = true;
            break;
        }

        if (!isEmptyBlock) {
            final CombinedFragment combinedFragment = SequenceElementFactory.createCombinedFragment(guardCondition,
                    operatorKind, this.interaction);
            return combinedFragment;
        } else {
            return null;
        }
    }

    /** An empty block; a single statement without braces is not empty. */
    private static boolean isEmpty(final Statement body) {
        return body instanceof Block && ((Block) body).statements().isEmpty();
    }

    /**
     * For Ceating the <code>CombinedFragmentScope</code>
     * 
     * @param combinedFragment
     *            , CombinedFragment
     * @return CombinedFragmentScope
     */
    private CombinedFragmentScope startLoop(final CombinedFragment combinedFragment) {

        // The enclosing scope, null at the top level, is kept for endLoop to restore.
        this.outerScopes.push(this.expressionSwitch.getCombinedFragmentScope());
        // An empty body gives no fragment, and so no scope.
        if (combinedFragment == null) {
            return null;
        }
        // Setting the scope to the expression switch
        final CombinedFragmentScope combinedFragmentScope = new CombinedFragmentScope(combinedFragment);
        // A nested statement's scope replaces the outer scope until its endLoop.
        this.expressionSwitch.setCombinedFragmentScope(combinedFragmentScope);

        // Registering the current scope with the core plugin
        Java2SequenceCore.getDefault().addCombinedFragmentScope(combinedFragmentScope);
        return combinedFragmentScope;
    }

    /**
     * For ending the loop statements
     */
    private void endLoop() {
        // Restoring the enclosing scope
        this.expressionSwitch.setCombinedFragmentScope(this.outerScopes.pop());

    }

    /**
     * For Ceating the <code>InteractionOperand</code> to the given
     * <code>CombinedFragment</code>
     * 
     * @param guardCondition
     *            , String
     * @param combinedFragment
     *            , CombinedFragment
     */
    private void doCreateInteractionOperand(final String guardCondition, final CombinedFragment combinedFragment) {
        if (combinedFragment != null) {
            combinedFragment.getOperands().add(SequenceElementFactory.createInterationOperand(guardCondition));
        }
    }

    /**
     * For finding the token of a loop initializer or loop condition
     * <code>Expression</code>
     * 
     * @param expression
     *            , Expression
     * @return String
     */
    public static String getToken(final Expression expression) {
        if (expression.getNodeType() == ASTNode.VARIABLE_DECLARATION_EXPRESSION) {
            final VariableDeclarationExpression varDeclExpression = (VariableDeclarationExpression) expression;
            // getting the first expression
            final VariableDeclarationFragment varDeclFragment = (VariableDeclarationFragment) varDeclExpression
                    .fragments().get(0);
            final Expression initializer = varDeclFragment.getInitializer();
            // Only the first declared variable is read; its initializer must be present, or the
            // call on it fails.
            if (initializer.getNodeType() == ASTNode.NUMBER_LITERAL) {
                final NumberLiteral numberLiteral = (NumberLiteral) initializer;
                return numberLiteral.getToken();

            } else {
                return initializer.toString();
            }
        } else if (expression.getNodeType() == ASTNode.INFIX_EXPRESSION) {
            final InfixExpression infixExpression = (InfixExpression) expression;
            final InfixExpression.Operator operator = infixExpression.getOperator();
            final Expression rightExpression = infixExpression.getRightOperand();
            if (rightExpression.getNodeType() == ASTNode.NUMBER_LITERAL) {
                final NumberLiteral numberLiteral = (NumberLiteral) rightExpression;
                String token = numberLiteral.getToken();
                // A strict bound becomes inclusive: "i < 10" gives 9, "i < 0x10L" gives 15 and
                // "i > 0" gives 1; other operators keep the value. A literal that is not an
                // integer, such as "1.5", keeps its text.
                long tokenValue;
                try {
                    tokenValue = Long.decode(token.replace("_", "").replaceFirst("[lL]$", ""));
                } catch (final NumberFormatException e) {
                    return token;
                }
                if (operator == InfixExpression.Operator.LESS) {
                    tokenValue--;
                } else if (operator == InfixExpression.Operator.GREATER) {
                    tokenValue++;
                }
                token = Long.toString(tokenValue);
                return token;

            } else if (rightExpression.getNodeType() == ASTNode.METHOD_INVOCATION) {
                final MethodInvocation methodInvocation = (MethodInvocation) rightExpression;
                String token = methodInvocation.toString();
                if (operator == InfixExpression.Operator.LESS) {
                    // The same inclusive adjustment kept as text, e.g. "i < list.size()" gives
                    // "list.size()-1".
                    token = token + "-1";
                } else if (operator == InfixExpression.Operator.GREATER) {
                    token = token + "+1";
                }
                return token;

            } else {
                return rightExpression.toString();
            }
        } else {
            // Any other expression kind gives a null token, which then shows as "null" in the
            // guard.
            return null;
        }
    }
}
