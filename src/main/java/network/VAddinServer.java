/*
 * Reads newline-terminated commands on its own thread from the socket the client opened, and
 * answers debugger queries on that same socket. initialize replaces any earlier reader, and the
 * constructor starts the thread at once. The run loop checks version lines, stops on <OVER>, and
 * passes every other line to commandHandler, which matches by prefix and replies through
 * sendMessage. A static lock flag, set and cleared by the sync messages, makes continue and step
 * commands be dropped while it is set.
 */
package network;

import commandCenter.XdivaTag;
import zenroVik.DebugInfo;
import zenroVik.DebuggerInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

import javax.swing.JOptionPane;

public class VAddinServer extends Thread {

    private static VAddinServer _serverInstance;
    private Socket _connection;
    /**
     * Compared exactly with the number after <ver>: '<ver>1.0' keeps reading, '<ver>2.0' reports
     * the plugin as older, and '<ver>0.5' reports the peer as older; both mismatches end the loop.
     */
    private final double cmdVersion = 1.0;
    private BufferedWriter _output;
    private BufferedReader _input;
    private int serverPort;
    private String message;

    //设定状态锁，收到<sync_start>时开启，收到<sync_end>时关闭；锁定期间忽略调试命令
    private static boolean divaSocketSyncLocked = false;

    static void initialize(Socket socket){
        // Closing the earlier reader's socket makes its blocked readLine throw, so that thread
        // leaves its loop and runs its own teardown.
        if(_serverInstance != null){
            _serverInstance.closeConnection();
            _serverInstance.closeServer();
            _serverInstance = null;
        }
        _serverInstance = new VAddinServer(socket);
    }

    protected VAddinServer(Socket socket){
        _connection = socket;
        try{
            _input = new BufferedReader(new InputStreamReader(_connection.getInputStream()));
            _output = new BufferedWriter(new OutputStreamWriter(_connection.getOutputStream()));
        }catch (IOException ex){

        }
        // getPort returns the remote port, so for the client's socket this is the peer's port
        // 2000.
        serverPort = socket.getPort();
        // The thread starts inside the constructor, before initialize has stored the new instance.
        start();
    }

    @Override
    public void run(){

        try{
            while(true){
                // At end of stream readLine returns null, the startsWith below then throws, and
                // the catch ends the loop.
                message = _input.readLine();

                System.out.println("RECV FROM SERVER:[" + message + "]");

                if(message.startsWith("<ver>")){
                    // substring(5) skips the five characters of '<ver>'; text that is not a number
                    // throws and also ends the loop.
                    double version = Double.parseDouble(message.substring(5));
                    if(version == cmdVersion){              //same version, keep reading
                    }else {
                        if(version > cmdVersion) {          // need update plugin
                            JOptionPane.showMessageDialog(null, "The plugin is out of date,please update your plugin");
                        }
                        else{
                            JOptionPane.showMessageDialog(null, "xDiva is out of date,please update your xDiva");
                        }
                        // The peer is told before both sides are torn down below.
                        sendMessage("software is out of date");
                        break;
                    }
                }

                else if (message.startsWith("<OVER>")){
                    break;
                }

                else {
                    commandHandler();
                }

            }
        }catch (Exception e){

        }
        // Both sides are torn down after any exit from the loop, so the next getInstance opens a
        // new connection. The client is closed only while it still writes to this socket: one
        // already closed, or a newer one, is left as it is.
        VAddinClient.closeConnection(_connection);

        closeConnection();
        closeServer();
    }



    public void commandHandler(){

        //start info command set
        // find the variable by name
        if(message.startsWith("ask")){
            // substring(4) drops 'ask' and one separator, so 'ask p' looks up 'p'; the reply
            // carries its type and 'none' as the address.
            String varName = message.substring(4);
            if( DebuggerInterface.getInstance().retrieveDebugInfo(varName)){
                DebugInfo temp = DebuggerInterface.getInstance().getCurrentDebugInfo();
                String sendMsg = XdivaTag.VARNAME + " " + varName + " " + XdivaTag.VARTYPE + " " + temp.getVarType() + " "+ XdivaTag.ADDR+ " " + "none" + " " + "<ENDLINE>";
                sendMessage(sendMsg);
            }else{
                System.out.println("Variable Not Found");
                assert(false);
            }
        }
        // send variable value back to CLIENT
        else if(message.startsWith("show")){
            String varName = message.substring(5);
            DebugInfo temp = DebuggerInterface.getInstance().getCurrentDebugInfo();
            if(DebuggerInterface.getInstance().retrieveDebugInfo(varName)){
                String sendMsg = XdivaTag.VARNAME + " " + varName + " " + XdivaTag.VALUE + " " + temp.getVarValue() + " " + "<ENDLINE>";
                sendMessage(sendMsg);
            }else{
                System.out.println("Variable Not Found");
                assert(false);
            }
        }
        //return the members info of the class as string
        else if (message.startsWith("struct")){
            // substring(7) drops 'struct' plus one separator; the debugger's member string is sent
            // exactly as returned.
            String className = message.substring(7);
            String sendMsg = DebuggerInterface.getInstance().getMembersInfo(className);
            sendMessage(sendMsg);
        }
        //end info command set

        //start debug command set
        else if(message.startsWith("<CONT>")){
            // While the sync lock is set the continue request is dropped, not queued for later.
            if(!isDivaSocketSyncLocked())
                DebuggerInterface.getInstance().shiftCurExeLoc();
        }
        else if (message.startsWith("<NEXT>") || message.startsWith("<STEP>") ){
            // The whole line, tag included, is passed on, which is how the debugger can tell
            // <NEXT> from <STEP>.
            if(!isDivaSocketSyncLocked())
                DebuggerInterface.getInstance().doStepOperation(message);
        }
        else if (message.startsWith("<start>") || message.startsWith("<end>")){

        }
        //end debug command set

        //start misc command set
        else if(message.startsWith("scope")){
            // substring(6) drops 'scope' and one separator; the reply wraps whatever scopeHandler
            // returns as the value field.
            String varName = message.substring(6);
            String sendMsg = XdivaTag.VARNAME + " " + varName + " "
                    + XdivaTag.VALUE + " " + DebuggerInterface.getInstance().scopeHandler(varName)
                    + " " + "<ENDLINE>";
            sendMessage(sendMsg);
        }
        else if(message.startsWith("dangling")){
            // The reply is always 1, whatever text follows the command.
            String sendMsg = "1" + " " + "<ENDLINE>";
            sendMessage(sendMsg);
        }
        else if(message.startsWith("<sync_start>")){
            setDivaSocketSyncLocked(true);
        }

        else if(message.startsWith("<sync_end>")){
            setDivaSocketSyncLocked(false);
        }

        //end misc command set
        else{
            System.out.println(XdivaTag.ERROR + " " + message + "; innormal message got!");
            assert(false);
        }
    }

    public void sendMessage(String sendMsg){
        System.out.println("SEND TO SERVER:[" + sendMsg + "]");
        try{
            // Messages carry no newline, since the peer splits on the <ENDLINE> token; write
            // failures are swallowed, so callers never learn whether a reply went out.
            if(_connection != null && _connection.isConnected()){
                _output.write(sendMsg);
                _output.flush();
            }
        }catch (IOException ex){
        }
    }


    public void closeConnection(){
        try{
            // Closing the socket also closes its streams, so the stream closes that follow are
            // then redundant.
            if(_connection != null) _connection.close();
            if(_output != null) _output.close();
            if(_input != null) _input.close();
        }catch (IOException ex){
        }
    }


    public void closeServer(){
    }

    /**
     * The flag is static, so it outlives a reconnect: a new reader starts locked if the previous
     * one saw <sync_start> without a matching <sync_end>.
     */
    public static boolean isDivaSocketSyncLocked() {
        return divaSocketSyncLocked;
    }

    public static void setDivaSocketSyncLocked(boolean divaSocketSyncLocked) {
        VAddinServer.divaSocketSyncLocked = divaSocketSyncLocked;
    }
}
