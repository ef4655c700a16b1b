package visualize.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import userInterface.VisualizeForm;

public class SampleHandler extends AbstractHandler {

	public SampleHandler() {

	}

	/**
	 * The command has been executed, so show the visualization form.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {

		VisualizeForm form = VisualizeForm.getInstance();
		form.popUp(true);

		// Eclipse command handlers reserve the return value for future use; it must be null.
		return null;
	}
}
