/*
 * Provides one small window where the user types a variable name, or several separated by spaces,
 * to visualize. On Confirm the text is checked with the debugger; if it is accepted, the visualize
 * command goes out over the client connection and the window hides, otherwise a dialog asks the
 * user to retry. popUp shows or hides the window, clearing the field on hide and focusing it on
 * show.
 */
package userInterface;

import zenroVik.DebuggerInterface;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import network.VAddinClient;

public class VisualizeForm extends JFrame{

    private final String TITLE = "Input:";
    private final int LOCX = 250, LOCY = 250;
    private final int WIDTH = 300, HEIGHT = 120;

    private BorderLayout _globalLayout;
    private FlowLayout _buttonLayout;

    private JLabel _tipLabel;
    private JPanel _buttonPanel;
    private JTextField _myTextField;
    private JButton _btn_Confirm, _btn_Cancel;

    private static VisualizeForm myForm = null;


    private VisualizeForm(){
        this.setTitle(TITLE);
        this.setLocation(LOCX, LOCY);
        this.setSize(WIDTH, HEIGHT);
        initUIComponents();
    }


    /**
     * Built lazily on the first call; later calls return the same frame rather than a new one.
     */
    public static VisualizeForm getInstance(){
        if(myForm == null)
            myForm = new VisualizeForm();
        return myForm;
    }

    public void popUp(boolean value){
        this.setVisible(value);
        // Clearing on hide means the next popUp(true) starts with an empty field.
        if(value == false)
            _myTextField.setText("");
        else
            _myTextField.requestFocusInWindow();
    }
    //create the containers and elements
    private void initUIComponents(){
        _globalLayout = new BorderLayout();
        _tipLabel = new JLabel("Visualize :");
        _myTextField = new JTextField("");
        initButtons();

        this.setLayout(_globalLayout);
        this.getContentPane().add(_tipLabel, BorderLayout.NORTH);
        this.getContentPane().add(_myTextField, BorderLayout.CENTER);
        this.getContentPane().add(_buttonPanel, BorderLayout.SOUTH);
    }

    //create the buttons
    private void initButtons() {
        _buttonPanel = new JPanel();
        _buttonLayout = new FlowLayout();
        _buttonPanel.setLayout(_buttonLayout);

        _btn_Confirm = new JButton("Confirm");
        _btn_Cancel = new JButton("Cancel");
        _btn_Confirm.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                String varName = _myTextField.getText();

                // Any space selects the multi-variable check, so 'a b' goes to
                // visualizeMultiVarsHandler while 'a' uses retrieveDebugInfo; a single trailing
                // space also counts.
                if(varName.contains(" ")){                    //multi variables visualization
                    if(DebuggerInterface.getInstance().visualizeMultiVarsHandler(varName)) {
                        // The whole text, spaces included, is sent as the command argument.
                        VAddinClient.getInstance().sendVisualizeCmd(varName);
                        popUp(false);
                    }
                    else{
                        JOptionPane.showMessageDialog(null, "Some of the variables not found in debugger...");
                    }
                }
                else {                                        //normal one  variable visualization
                    if (DebuggerInterface.getInstance().retrieveDebugInfo(varName)) {
                        VAddinClient.getInstance().sendVisualizeCmd(varName);
                        popUp(false);
                    } else {
                        JOptionPane.showMessageDialog(null, "The variable is not found,\nPlease try again.");
                    }
                }
            }
        });
        _btn_Cancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Cancel only hides and clears the window; nothing is sent.
                popUp(false);
            }
        });
        _buttonPanel.add(_btn_Confirm);
        _buttonPanel.add(_btn_Cancel);
    }
}
