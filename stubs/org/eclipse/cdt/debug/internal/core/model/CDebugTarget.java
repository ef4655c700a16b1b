/*
 * Stand-in for CDT's debug target, which no registry here serves. DebuggerInterface only tests
 * targets with instanceof to switch on C/C++ naming rules, so this holds no members; being an
 * interface, the debug host stand-in can make one with java.lang.reflect.Proxy.
 */
package org.eclipse.cdt.debug.internal.core.model;

import org.eclipse.debug.core.model.IDebugTarget;

public interface CDebugTarget extends IDebugTarget {
}
