/*
 * Looks up named variables in the running Eclipse debug session and turns what it finds into a
 * single DebugInfo record and into tagged text messages. A lookup enters through
 * retrieveDebugInfo, which reads the launch manager's debug targets and each target's threads, and
 * stores the top stack frame's variables in the shared variables field. It then dispatches on the
 * shape of the name: a plain name, a dotted member chain, an array index, or a mix of these. Type
 * strings are rewritten by modifyType, which sets arrayDim and, for arrays, reads sizes from
 * variables by visualizedVarName, so that name and a prior lookup must be in place first.
 * getMembersInfo and scopeHandler reuse the variables left by the last lookup, while
 * shiftCurExeLoc and doStepOperation resume or step the targets and then ask VAddinClient to send
 * an update.
 */
package zenroVik;

import javax.swing.JOptionPane;

import network.VAddinClient;

import org.eclipse.cdt.debug.internal.core.model.CDebugTarget;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

/**
 * A single lazily created instance keeps the results of the last lookup in its fields, which later
 * calls such as getMembersInfo and scopeHandler read.
 */
public class DebuggerInterface {
	private static DebuggerInterface	_debuggerInstance;

	private DebugInfo _currentDebugInfo;
	private IDebugTarget[] debugTargets = null;
	private IThread[] threads = null;
	/**
	 * Top-frame variables of the thread searched most recently; each thread tried replaces them,
	 * so after a failed search they belong to the last thread tried.
	 */
	private IVariable[] variables = null;

	/**
	 * Parts of a dotted name split on '.', e.g. "p.q.x" gives ["p","q","x"]; curSlice is the index
	 * of the part findDataMember must match next.
	 */
	private String[] memberSlices = null;
	private int curSlice = 0;

	/**
	 * Set by retrieveDebugInfo for dotted names without '[' so that searchForSomeVar goes on into
	 * members after the base variable matches.
	 */
	private boolean	toFindMember;
	/**
	 * True when the first debug target is a CDebugTarget; modifyType then leaves undotted,
	 * non-primitive types without a trailing '*'.
	 */
	private boolean isCDTProject = false;
	/**
	 * Count of '[' in the last string passed to setArrayDim; the two sizes are filled by
	 * set1DArraySize and set2DArraySize.
	 */
	private int arrayDim = 0;
	private int arraySize1;
	private int arraySize2;
	/**
	 * Frame variable whose children give the array sizes; while it is empty or matches nothing,
	 * the sizes keep their previous values, starting at 0.
	 */
	private String visualizedVarName = "";

	/**
	 * Exact names that modifyType and modifyTypeInStructCmd leave without '*'; any other undotted
	 * type gets one (outside CDT mode for modifyType).
	 */
	private final String[] primitiveType = { "int", "float", "double" };

	public static DebuggerInterface getInstance() {
		if (_debuggerInstance == null) {
			_debuggerInstance = new DebuggerInterface();
		}
		return _debuggerInstance;
	}//static DebuggerInterface getInstance()

	/**
	 * Targets are read once here; retrieveDebugInfo refreshes them, but shiftCurExeLoc and
	 * doStepOperation use whatever was stored last.
	 */
	protected DebuggerInterface() {
		debugTargets = DebugPlugin.getDefault().getLaunchManager()
				.getDebugTargets();

		_currentDebugInfo = new DebugInfo();
	}//DebuggerInterface()

	/**
	 * Splits on single spaces and looks up each name in order, stopping at the first one not
	 * found; each lookup overwrites the DebugInfo, so "a b" leaves the record describing b.
	 */
	public boolean visualizeMultiVarsHandler(String varNames) {
		String[] vars = varNames.split(" ");
		for (String var : vars) {
			if (!retrieveDebugInfo(var)) {
				return false;
			}//if
		}//for

		return true;
	}//boolean visualizeMultiVarsHandler(String varNames)

	/**
	 * retrieves debug information
	 * 
	 * @return current variable name exist in this scope or not
	 */
	public boolean retrieveDebugInfo(String varName) {
		boolean isFoundVar = false;
		// Reset so that a dotted previous lookup does not send this one into member search.
		toFindMember = false;

		// member access (dot) without any array index: look up the first part, then its members
		if (varName.contains(".") && !varName.contains("[")) {
			splitMemberSlices(varName);
			// For "p.x" the frame is searched for "p", and findDataMember later looks for "x"
			// among its members.
			varName = memberSlices[0];
			toFindMember = true;
		}//if

		// Re-read on each call so that sessions started or ended since the last lookup are seen.
		debugTargets = DebugPlugin.getDefault().getLaunchManager()
				.getDebugTargets();

		// With no session the lookup reports not found and leaves the DebugInfo untouched.
		if (debugTargets.length == 0){
			return isFoundVar;
		}//if

		// The kind of the first target decides the CDT mode for every target searched.
		if(debugTargets[0] instanceof CDebugTarget){
			isCDTProject = true;
		}else{
			isCDTProject = false;
		}

		// Targets are tried in order; the first match wins and leaves variables holding that
		// frame.
		for (IDebugTarget debugTarget : debugTargets) {
			retrieveThreads(debugTarget);
			isFoundVar = retrieveVariables(varName);
			if (isFoundVar)
				break;
		}//for
		return isFoundVar;
	}//retrieveDebugInfo(String varName)

	private void splitMemberSlices(String completeVarName) {
		memberSlices = completeVarName.split("\\.");
	}

	private void retrieveThreads(IDebugTarget debugTarget) {
		try {
			// On a DebugException threads keeps the array of the previous target.
			threads = debugTarget.getThreads();
		} catch (DebugException e) {
			e.printStackTrace();
		}
	}

	private boolean retrieveVariables(String varName) {
		boolean isFoundVar = false;

		for (IThread thread : threads) {
			try {
				if(thread.getTopStackFrame() == null)
					continue;
				// Overwrites the shared variables that searchForSomeVar and the array-size helpers
				// read.
				variables = thread.getTopStackFrame().getVariables();
			} catch (DebugException e) {
				e.printStackTrace();
			}

			isFoundVar = searchForSomeVar(varName);
			if (isFoundVar)
				break;
		}//for

		return isFoundVar;
	}

	private boolean searchForSomeVar(String varName) {
		// "obj.arr[1]" has a '[' after its first '.' and goes to commplexSitu; "arr[2].x" has none
		// after the '.', so it falls through to the array handler below.
		if(varName.contains(".") && varName.substring(varName.indexOf(".")).contains("[")){                //tags: first name of instance then member var
			return commplexSitu(varName, variables);
		}else if (varName.contains(".")){
			System.out.println("ttt:"+ varName.substring(varName.indexOf(".")));
		}
		if (varName.contains("[")) {
			return refArrayHandlerForAskAndShow(varName);
		} //if
		// In C targets a dereference such as "*p" is matched as "p"; every '*' is removed.
		if(debugTargets[0] instanceof CDebugTarget && varName.contains("*")){
			varName = varName.replace("*", "");
		}
		for (IVariable var : variables) {
			try {
				if (var.getName().equals(varName)) {
					_currentDebugInfo.setVarName(var.getName());
					// The type is set before the value because modifyType may read variables to
					// size an array.
					_currentDebugInfo.setVarType(modifyType(var.getReferenceTypeName()));
					_currentDebugInfo.setVarValue(modifyValue(var.getValue().getValueString()));

					IVariable[] dataMembers = var.getValue().getVariables();
					// For a dotted chain this stays the base variable's member count, while
					// findDataMember overwrites name, type and value.
					_currentDebugInfo.setMemberNumber(dataMembers.length );

					if (toFindMember) {
						// Starts at 1 because slice 0 is the base variable just matched.
						curSlice = 1;
						findDataMember(dataMembers);
					}//if

					return true;
				}//if
			} catch (DebugException e) {
				e.printStackTrace();
			}
		}//for
		return false;
	}//boolean searchForSomeVar(String varName)

	/**
	 * Descends one level per slice: "p.q.x" matches "q" at index 1, moves to 2, recurses into q's
	 * members and records "x" at the last index. If a part is missing it returns without a write,
	 * leaving the base variable's info, and the lookup still counts as found.
	 */
	private void findDataMember(IVariable[] dataMembers) {
		assert memberSlices.length > 0;

		for (IVariable var : dataMembers) {
			try {
				if (var.getName().equals(memberSlices[curSlice])){
					if (curSlice == memberSlices.length - 1) {
						_currentDebugInfo.setVarName(var.getName());
						_currentDebugInfo.setVarType(modifyType(var
								.getReferenceTypeName()));
						_currentDebugInfo.setVarValue(modifyValue(var
								.getValue().getValueString()));
						return;
					}//if
					curSlice++;
					findDataMember(var.getValue().getVariables());
					return;
				}//if
			} catch (DebugException e) {
				e.printStackTrace();
			}
		}//for
	}//private void findDataMember(IVariable[] dataMembers)

	// walks a mixed member/index expression (e.g. "obj.arr[1].x") one part at a time
	private boolean commplexSitu(String remainderVarName, IVariable[] vars) {
		String leading = "";
		// A part that searchForMems did not find ends the walk.
		if(vars == null){
			return false;
		}
		// Remainders produced after a '.' split may start with '.'. After a '[' split they start
		// with '[', which the loop skips by starting at index 1; a one-character remainder, e.g.
		// "x", starts at index 0 so that it is still compared.
		if(remainderVarName.charAt(0) == '.'){
			remainderVarName = remainderVarName.substring(1);
		}
		// At every character that is not a separator, the whole remainder is compared with the
		// member names, so the last part, e.g. "x" in "obj.arr[1].x", matches once no '.' or '['
		// remains; "[1].x" is cut at its '.' into "[1]" and "x".
		for(int i = remainderVarName.length() == 1 ? 0 : 1; i < remainderVarName.length(); i++){
			if(remainderVarName.charAt(i) == '.'){
				leading = remainderVarName.substring(0, remainderVarName.indexOf('.'));
				remainderVarName = remainderVarName.substring(remainderVarName.indexOf('.') + 1);
				return commplexSitu(remainderVarName, searchForMems(leading, vars));
			}
			else if(remainderVarName.charAt(i) == '['){
				leading = remainderVarName.substring(0, remainderVarName.indexOf('['));
				remainderVarName = remainderVarName.substring(remainderVarName.indexOf('['));
				return commplexSitu(remainderVarName, searchForMems(leading, vars));
			}
			for (IVariable mem : vars){
				try {
					if (mem.getName().equals(remainderVarName)) {
						// This path sets type and value but leaves the name field as it was before
						// the call.
						_currentDebugInfo.setVarType(modifyType(mem.getReferenceTypeName()));
						_currentDebugInfo.setVarValue(modifyValue(mem.getValue().getValueString()));
						return true;
					}//if
				} catch (DebugException e) {
					e.printStackTrace();
				}
			}//for
		}//for
		// Reached when the final part matches no member; the modal dialog blocks the calling
		// thread until dismissed.
		JOptionPane.showMessageDialog(null, "commplexSitu() error!\nPlease STOP operating");
		return false;
	}//commplexSitu()

	/**
	 * Returns the children of the first variable named subVarName; when none matches, a dialog is
	 * shown and null is returned, which commplexSitu turns into false.
	 */
	private IVariable[] searchForMems(String subVarName, IVariable[] vars){
		for (IVariable mem : vars){
			try {
				if (mem.getName().equals(subVarName)) {
					return mem.getValue().getVariables();
				}//if
			} catch (DebugException e) {
				e.printStackTrace();
			}
		}//for
		JOptionPane.showMessageDialog(null, "searchForMems() error!\nPlease STOP operating");
		return null;
	}//searchForMems

	private boolean isPrimitiveType(String type) {
		for (String primitive : primitiveType) {
			// Exact comparison, so "char" or "long" count as non-primitive and get a '*'.
			if (type.equals(primitive))
				return true;
		}//for
		return false;
	}//boolean isPrimitiveType(String type)

	/**
	 * Examples: "boolean" gives "bool"; "java.lang.String" gives "String*"; "Point" gives "Point*"
	 * in a Java target but stays "Point" in a CDT target; "int[]" over a five-element array gives
	 * "(int*)[5]*".
	 */
	private String modifyType(String type) {
		// arrayDim must be set first because the branch at the end depends on it; this also
		// overwrites any earlier value.
		setArrayDim(type);

		if (type.equals("boolean"))
			return "bool";

		if (type.contains(".")) {
			String[] strs = type.split("\\.");
			int indexOfLast = strs.length - 1;
			type = strs[indexOfLast];
			type = type + "*";
		} else {
			if (!isPrimitiveType(type) && !isCDTProject) {
				type = type + "*";
				System.out.println(" Modified!");
			}
		}

		// Types with three or more '[' get no array rewrite.
		if (arrayDim == 2)
			type = modify2DArrayRef(type);
		else if (arrayDim == 1)
			type = modify1DArrayRef(type);

		return type;
	}//modifyType

	private void setArrayDim(String text) {
		int dim = 0;
		char token = '[';
		// Counts every '[', so "int[][]" and "a[1][2]" both give 2.
		for(int i = 0; i < text.length(); i++){
			if(text.charAt(i) == token)
				dim++;
		}//for
		arrayDim = dim;
	}//private void setArrayDim(String text)

	private String modify1DArrayRef(String arrayRef){
		String leading = "";
		int ind = 0;
		while(ind < arrayRef.length() && arrayRef.charAt(ind) != '['){
			ind++;
		}//while
		// Keeps the text before the first '['; for "Point[]*" this is "Point", giving
		// "(Point*)[N]*".
		leading = arrayRef.substring(0, ind);
		set1DArraySize();
		leading = "(" + leading + "*)" + "[" + arraySize1 + "]*";
		return leading;
	}//private String modify1DArrayRef(String arrayRef)

	/**
	 * Counts the children of the frame variable named visualizedVarName, not of the variable being
	 * typed; when no name matches, arraySize1 keeps its old value.
	 */
	private void set1DArraySize(){
		for (IVariable var : variables){
			try {
				if (var.getName().equals(this.visualizedVarName))
					arraySize1 = var.getValue().getVariables().length;
			} catch (DebugException e) {
				e.printStackTrace();
			}
		}//for
	}//set1DArraySize()

	private String modify2DArrayRef(String arrayRef){
		String leading = "";
		int ind = 0;
		while(ind < arrayRef.length() && arrayRef.charAt(ind) != '['){
			ind++;
		}//while
		leading = arrayRef.substring(0, ind);
		set2DArraySize();
		leading = "(" + leading + "*)" + "[" + arraySize1 + "][" + arraySize2 + "]*";
		return leading;
	}//private String modify2DArrayRef(String arrayRef)

	/**
	 * Rows are the outer child count; columns are measured on row "[0]" alone.
	 */
	private void set2DArraySize(){
		for (IVariable var : variables){
			try {
				if (var.getName().equals(this.visualizedVarName)){
					arraySize1 = var.getValue().getVariables().length;
					for (IVariable mem : var.getValue().getVariables()){
						if(mem.getName().equals("[0]")){
							arraySize2 = mem.getValue().getVariables().length;
						}
					}
				}//if
			} catch (DebugException e) {
				e.printStackTrace();
			}//try
		}//for
	}//set2DArraySize

	/**
	 * Strips one leading space and then, when both parentheses occur anywhere, the first and last
	 * characters: " (3, 4)" becomes "3, 4", while "5" is returned unchanged.
	 */
	private String modifyValue(String varValue) {
		if (varValue.startsWith(" ")) {
			String modifiedValue = varValue.substring(1);
			if (modifiedValue.contains("(") && modifiedValue.contains(")")) {
				modifiedValue = modifiedValue.substring(1, modifiedValue
						.length() - 1);
			}//if

			return modifiedValue;
		}//if
		return varValue;
	}//private String modifyValue(String varValue)

	private boolean refArrayHandlerForAskAndShow(String varName) {
		// The name is recorded as typed, e.g. "arr[2].x"; three or more indexes return false.
		setArrayDim(varName);
		_currentDebugInfo.setVarName(varName);
		if (arrayDim == 1) {
			return askAndShow1DArr(varName);
		} else if (arrayDim == 2) {
			String leading = "";
			String rowName = "";
			String elementName = "";
			String lastMemName = "";
			boolean hasLast = false;
			int ind = 0;
			while (ind < varName.length() && varName.charAt(ind) != '[') {
				ind++;
			}//while
			leading = varName.substring(0, ind);
			// For "m[1][2].x": leading "m", rowName "[1]", elementName "[2]", lastMemName "x".
			// lastMemName is compared as one whole name.
			rowName = varName.substring(ind);

			ind = 0;
			while (ind < rowName.length() && rowName.charAt(ind) != ']') {
				ind++;
			}//while
			// The row part ends at the first ']'; what follows is the column index plus any
			// member.
			elementName = rowName.substring(ind + 1);
			rowName = rowName.substring(0, ind + 1);
			if (elementName.contains(".")) {
				hasLast = true;
				ind = 0;
				while (ind < elementName.length() && elementName.charAt(ind) != '.') {
					ind++;
				}//while
				lastMemName = elementName.substring(ind + 1);
				elementName = elementName.substring(0, ind);
			}//if
			// In CDT mode rows are matched as "m[1]" and their elements as "m[1][2]", as in
			// askAndShow1DArr.
			if(debugTargets[0] instanceof CDebugTarget){
				rowName = leading + rowName;
				elementName = rowName + elementName;
			}
			// Walks frame variable, then row, then element, then the optional member, returning on
			// the first full match.
			for (IVariable var : variables) {
				try {
					if (var.getName().equals(leading)) {
						for (IVariable mem : var.getValue().getVariables()) {
							if (mem.getName().equals(rowName)) {
								for (IVariable memOfMem : mem.getValue()
										.getVariables()) {
									if (memOfMem.getName().equals(elementName)) {
										// If the member name is not found, the element itself is
										// reported instead.
										if (hasLast) {
											for (IVariable lastVar : memOfMem.getValue().getVariables()) {
												if (lastVar.getName().equals(lastMemName)) {
													_currentDebugInfo.setVarType(modifyType(lastVar.getReferenceTypeName()));
													_currentDebugInfo.setVarValue(modifyValue(lastVar.getValue().getValueString()));
													return true;
												}//if
											}//for
										}//if
										_currentDebugInfo
												.setVarType(modifyType(memOfMem
														.getReferenceTypeName()));
										_currentDebugInfo
												.setVarValue(modifyValue(memOfMem
														.getValue()
														.getValueString()));
										return true;
									}//if
								}//for
							}//if
						}// for
					}//if
				} catch (DebugException e) {
					e.printStackTrace();
				}
			}//for

			return false;
		}//else if
		return false;
	}//private boolean refArrayHandlerForAskAndShow(String varName)

	/**
	 * For "arr[2].p.x": leading "arr", elementName "[2]" ("arr[2]" in CDT mode) and lastMemName
	 * "p.x", which the loop below walks down to "x".
	 */
	private boolean askAndShow1DArr(String varName) {
		String leading = "";
		String elementName = "";
		String lastMemName = "";
		boolean hasLast = false;
		int ind = 0;
		while (ind < varName.length() && varName.charAt(ind) != '[') {
			ind++;
		}//while
		leading = varName.substring(0, ind);
		elementName = varName.substring(ind);

		if (elementName.contains(".")) {
			hasLast = true;
			ind = 0;
			while (ind < elementName.length() && elementName.charAt(ind) != '.') {
				ind++;
			}//while
			lastMemName = elementName.substring(ind + 1);
			elementName = elementName.substring(0, ind);
		}//if
		if(debugTargets[0] instanceof CDebugTarget){
			elementName = leading + elementName;
		}

		for (IVariable var : variables) {
			try {
				if (var.getName().equals(leading)) {
					for (IVariable mem : var.getValue()
							.getVariables()) {
						System.out.println(mem.getModelIdentifier());
						if (mem.getName().equals(elementName)) {
							if (hasLast) {
								IVariable lastMem = mem;
								String middleMemName;
								// Each middle name moves lastMem one level down; a middle name
								// that is not found leaves lastMem where it is, and the walk goes
								// on from there.
								while (lastMemName.contains(".")) {
									middleMemName = lastMemName
											.substring(0, lastMemName
													.indexOf("."));
									lastMemName = lastMemName
											.substring(lastMemName
													.indexOf(".") + 1);
									for (IVariable middleVar : lastMem
											.getValue()
											.getVariables()) {
										if (middleVar.getName().equals(
												middleMemName)) {
											lastMem = middleVar;
											break;
										}//if
									}//for
								}//while
								// If the final member is missing, control falls through and the
								// element is reported instead.
								for (IVariable lastVar : lastMem.getValue()
										.getVariables()) {
									if (lastVar.getName().equals(
											lastMemName)) {
										_currentDebugInfo
												.setVarType(modifyType(lastVar
														.getReferenceTypeName()));
										_currentDebugInfo
												.setVarValue(modifyValue(lastVar
														.getValue()
														.getValueString()));
										return true;
									}//if
								}//for
							}//if

							_currentDebugInfo
									.setVarType(modifyType(mem
											.getReferenceTypeName()));
							_currentDebugInfo
									.setVarValue(modifyValue(mem
											.getValue()
											.getValueString()));
							return true;
						}// if
					}// for
				}//if
			} catch (DebugException e) {
				e.printStackTrace();
			}
		}//for

		return false;
	}//boolean askAndShow1DArr(String varName)

	/**
	 * Keeps the text after the last '.', e.g. "pkg.Point" gives "Point".
	 */
	private String findRealClassName(String str){
		if(str.contains(".")){
			String returnStr = str.substring(str.lastIndexOf(".") + 1);
			System.out.println("AAA: [" + returnStr + "]");
			return returnStr;
		}
		return str;
	}//String findRealClassName(String str)

	/**
	 * Builds e.g. "<CLASSNAME> Point <ATTQUN> 2 <VARNAME> y <VARTYPE> int <VARNAME> x <VARTYPE>
	 * int <ENDLINE>" from the variables of the last lookup. When nothing matches, only the header,
	 * without count or <ENDLINE>, is returned.
	 */
	public String getMembersInfo(String className) {
		assert className.length() > 0;
		assert variables != null;

		String returnMsgForStruct = "<CLASSNAME> " + className + " " + "<ATTQUN>" + " ";
		for (IVariable var : variables) {
			try {
				// An exact match on the simple type name is checked first for each variable,
				// before the array test.
				if (findRealClassName(var.getReferenceTypeName()).equals(className)) {
					returnMsgForStruct += String.valueOf(var.getValue().getVariables().length) + " ";
					returnMsgForStruct = composeMsgForStruct(returnMsgForStruct, var.getValue().getVariables());
					returnMsgForStruct += "<ENDLINE>";
					return returnMsgForStruct;
				}

				// Substring match on the type, so the first array with elements whose element type
				// name contains className is used; an empty array has no element to take it from.
				if(var.getReferenceTypeName().contains(className) && 
						var.getReferenceTypeName().contains("[") && var.getValue().getVariables().length > 0){
					return structArrayRefHandler(returnMsgForStruct, var.getReferenceTypeName(), var.getValue().getVariables());
				}
			} catch (DebugException e) {
				e.printStackTrace();
			}
		}//for

		return returnMsgForStruct;
	}//String getMembersInfo(String className)

	/**
	 * Dimension is counted from the type string; any other count returns the header unchanged.
	 */
	private String structArrayRefHandler(String returnMsgForStruct, String typeStr, IVariable[] vars){
		int dim = 0;
		char token = '[';
		for(int i = 0; i < typeStr.length(); i++){
			if(typeStr.charAt(i) == token)
				dim++;
		}//for

		if(dim == 1){
			try {
				// The member layout is taken from element [0]; getMembersInfo passes only arrays with
				// elements. A 2D array uses row [0], element [0].
				IVariable[] mems = vars[0].getValue().getVariables();
				returnMsgForStruct += String.valueOf(mems.length) + " ";
				returnMsgForStruct = composeMsgForStruct(returnMsgForStruct, mems);
				returnMsgForStruct += "<ENDLINE>";
			} catch (DebugException e) {
				e.printStackTrace();
			}
		}//if
		if (dim == 2){
			try {
				IVariable[] mems = vars[0].getValue().getVariables();
				IVariable[] mOMs = mems[0].getValue().getVariables();
				returnMsgForStruct += String.valueOf(mOMs.length) + " ";
				returnMsgForStruct = composeMsgForStruct(returnMsgForStruct, mOMs);
				returnMsgForStruct += "<ENDLINE>";
			} catch (DebugException e) {
				e.printStackTrace();
			}
		}//if
		return returnMsgForStruct;
	}//private String structArrayRefHandler(String returnMsgForStruct, String typeStr, IVariable[] vars)

	private String composeMsgForStruct(String returnMsgForStruct, IVariable[] varsSet){
		// Members are appended in reverse order, last member first.
		for(int i = varsSet.length - 1; i >= 0; i--){
			try {
				returnMsgForStruct += 
						"<VARNAME>"
								+ " " + varsSet[i].getName() + " " 
								+ "<VARTYPE>" + " "
								+ modifyTypeInStructCmd(varsSet[i].getReferenceTypeName()) 
								+ " ";
			} catch (DebugException e) {
				e.printStackTrace();
			}//try
		}//for

		return returnMsgForStruct;
	}//private String composeMsgForStruct(String returnMsgForStruct, IVariable[] varsSet)



	/**
	 * Like modifyType but without the array rewrite and without the CDT exception, so a member of
	 * type "Point" becomes "Point*" here; it also overwrites arrayDim.
	 */
	private String modifyTypeInStructCmd(String type) {
		setArrayDim(type);

		if (type.equals("boolean"))
			return "bool";

		if (type.contains(".")) {
			String[] strs = type.split("\\.");
			int indexOfLast = strs.length - 1;
			type = strs[indexOfLast];
			type = type + "*";
		} else {
			if (!isPrimitiveType(type)) {
				type = type + "*";
				System.out.println(" Modified!");
			}
		}

		return type;
	}//modifyTypeInStructCmd

	/**
	 * Resumes each stored target that can resume and sends an update after each one.
	 */
	public void shiftCurExeLoc() {
		for (IDebugTarget debugTarget : debugTargets) {
			try {
				if (debugTarget.canResume()) {
					debugTarget.resume();
					VAddinClient.getInstance().sendUpdateCmd();
				}
			} catch (DebugException e) {
				e.printStackTrace();
			}
		}//for
	}//shiftCurExeLoc()

	/**
	 * "<NEXT>" steps over and "<STEP>" steps into the top frame of every thread with one; any
	 * other command, or a step that is not available, takes the last branch. A single update is
	 * sent at the end if any step ran.
	 */
	public void doStepOperation(String inst){
		boolean stepInstDone = false;
		for(IDebugTarget debugTarget : debugTargets){
			try {
				// This local array shadows the field, so the threads field is not changed here.
				IThread[] threads = debugTarget.getThreads();
				for(IThread thd : threads){
					if(thd == null || thd.getTopStackFrame() == null)
						continue;
					if(inst.startsWith("<NEXT>") && thd.getTopStackFrame().canStepOver()){
						thd.getTopStackFrame().stepOver();
						stepInstDone = true;
					}else if(inst.startsWith("<STEP>") && thd.getTopStackFrame().canStepInto()){						
						thd.getTopStackFrame().stepInto();
						stepInstDone = true;
					}else{
						System.out.println("  Innormal condition");
						assert false;
					}//if						
				}// for
			} catch (DebugException e) {
				e.printStackTrace();
			}//try
		}// for

		if(stepInstDone)
			VAddinClient.getInstance().sendUpdateCmd();
	}//void doStepOperation(String inst)

	/**
	 * Returns the strings "true" or "false". For "p.x", "arr[2]" or "arr[2].x" only the base name
	 * "p" or "arr" is checked, and the debug info is not updated on that path.
	 */
	public String scopeHandler(String varName){
		assert varName.length() > 0;
		assert variables != null;

		String varName2 = "";

		if(varName.contains(".")){
			// "arr[2].x" gives "arr[2]" before the '.', then "arr" after the split; "p.x" gives
			// "p".
			varName2 = varName.substring(0, varName.indexOf(".")).split("\\[")[0];
		}else if(varName.contains("[")){
			varName2 = varName.substring(0, varName.indexOf("["));
		}//if

		// If the base name is absent, the loop below compares the full text, e.g. "p.x", with the
		// plain variable names.
		if(varName.contains(".") || varName.contains("[")){
			for (IVariable var : variables) {
				try {
					if (var.getName().equals(varName2)) {
						System.out.println(" RTrue");
						return "true";
					}//if
				} catch (DebugException e) {
					System.out.println("[!] scopeHandler Exception");
					e.printStackTrace();
				}//try
			}//for
		}//if

		for (IVariable var : variables) {
			try {
				if (var.getName().equals(varName)) {
					// Only this plain-name path refreshes the DebugInfo.
					_currentDebugInfo.setVarName(varName);
					_currentDebugInfo.setVarType(modifyType(var.getReferenceTypeName()));
					_currentDebugInfo.setVarValue(modifyValue(var.getValue().getValueString()));
					System.out.println(" QTrue");
					return "true";
				}//if
			} catch (DebugException e) {
				System.out.println("[!] scopeHandler Exception");
				e.printStackTrace();
			}
		}//for
		return "false";
	}//String scopeHandler(String varName)

	public DebugInfo getCurrentDebugInfo() {
		return _currentDebugInfo;
	}

	/**
	 * Replaces the record that every lookup writes into.
	 */
	public void setCurrentDebugInfo(DebugInfo _currentDebugInfo) {
		this._currentDebugInfo = _currentDebugInfo;
	}

	public boolean isToFindMember() {
		return toFindMember;
	}

	public void setToFindMember(boolean hasMembers) {
		this.toFindMember = hasMembers;
	}

	public String getVisualizedVarName() {
		return visualizedVarName;
	}

	/**
	 * Must be set before a lookup for array sizes to come from the intended variable.
	 */
	public void setVisualizedVarName(String visualizedVarName) {
		this.visualizedVarName = visualizedVarName;
	}
}//DebuggerInterface
