/*
 * Stand-in for Eclipse's debug host. The real DebugPlugin is used, and creating it makes it
 * DebugPlugin.getDefault(); only getLaunchManager is replaced, since Eclipse's own launch manager
 * needs a running OSGi platform. The launch manager lists one debug target, built from a frame
 * file: one thread whose top stack frame holds the file's variables. Each line of the file is
 * "name type value", and a member is indented under its owner (array elements are named [0], [1],
 * ...). resume, stepOver and stepInto print that they ran. With cdt set, the target is a CDT one.
 */
package standin;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Function;

import org.eclipse.cdt.debug.internal.core.model.CDebugTarget;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

public class DebugHost extends DebugPlugin {

    private final ILaunchManager _launchManager;

    public DebugHost(Path frameFile, boolean cdt) throws IOException {
        IVariable[] variables = readFrame(Files.readAllLines(frameFile));
        IStackFrame frame = model(IStackFrame.class, method -> switch (method) {
            case "getVariables" -> variables;
            case "canStepOver", "canStepInto" -> true;
            default -> ran(method);
        });
        IThread thread = model(IThread.class, method -> frame);
        IThread[] threads = { thread };
        IDebugTarget[] targets = { model(cdt ? CDebugTarget.class : IDebugTarget.class, method -> switch (method) {
            case "getThreads" -> threads;
            case "canResume" -> true;
            default -> ran(method);
        }) };
        _launchManager = model(ILaunchManager.class, method -> targets);
    }

    @Override
    public synchronized ILaunchManager getLaunchManager() {
        return _launchManager;
    }

    private static Object ran(String method) {
        System.out.println("DEBUG HOST: " + method + " ran");
        return null;
    }

    private static IVariable[] readFrame(List<String> lines) {
        Deque<Integer> indents = new ArrayDeque<>(List.of(-1));
        Deque<List<IVariable>> owners = new ArrayDeque<>(List.of(new ArrayList<>()));
        for (String line : lines) {
            if (line.isBlank())
                continue;
            int indent = line.length() - line.stripLeading().length();
            String[] fields = line.trim().split("\\s+", 3);
            while (indents.peek() >= indent) {
                indents.pop();
                owners.pop();
            }
            List<IVariable> members = new ArrayList<>();
            IValue value = model(IValue.class, method -> method.equals("getVariables")
                    ? members.toArray(new IVariable[0]) : fields.length > 2 ? fields[2] : "");
            owners.peek().add(model(IVariable.class, method -> switch (method) {
                case "getName" -> fields[0];
                case "getReferenceTypeName" -> fields[1];
                case "getValue" -> value;
                default -> "standin";
            }));
            indents.push(indent);
            owners.push(members);
        }
        return owners.getLast().toArray(new IVariable[0]);
    }

    // Each call on the Eclipse interface is answered by its method's name.
    private static <T> T model(Class<? extends T> type, Function<String, Object> answer) {
        return type.cast(Proxy.newProxyInstance(DebugHost.class.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> answer.apply(method.getName())));
    }
}
