/*
 * Does Eclipse's part for a run here: sets up the debug host stand-in from the frame file named
 * first on the command line ("cdt" second makes it a CDT target), reads plugin.xml for the
 * command's handler class, creates that class as Eclipse would and executes it.
 */
package standin;

import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.IHandler;
import org.w3c.dom.Element;

public class Start {

    public static void main(String[] args) throws Exception {
        new DebugHost(Path.of(args[0]), args.length > 1 && args[1].equals("cdt"));
        Element handler = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(Start.class.getResourceAsStream("/plugin.xml")).getElementsByTagName("handler").item(0);
        IHandler command = (IHandler) Class.forName(handler.getAttribute("class")).getDeclaredConstructor().newInstance();
        command.execute(new ExecutionEvent());
    }
}
