/*
 * Keeps one lazily created outgoing connection to a fixed local address and port, and writes
 * command lines over it. Opening the socket also hands it to VAddinServer.initialize, so replies
 * on the same socket are read by that server thread. Each send writes one space-separated message
 * ending in the <ENDLINE> token and flushes it. Any exception closes the socket and clears the
 * singleton, so the next getInstance reconnects.
 */
package network;

import commandCenter.XdivaTag;
import zenroVik.DebuggerInterface;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class VAddinClient {

    private static VAddinClient _clientInstance = null;

    private BufferedWriter _writer;
    private Socket _socket;
    private String _divaIP = "127.0.0.1"; // set IP address here
    private int _divaPort = 2000;

    /**
     * Not synchronized: every caller shares the one instance until closeConnection resets the
     * field to null.
     */
    public static VAddinClient getInstance(){
        if(_clientInstance == null){
            _clientInstance = new VAddinClient();
        }
        return _clientInstance;
    }

    protected VAddinClient(){

        try{
            // If the connect throws, both _socket and _writer stay null.
            _socket = new Socket(_divaIP, _divaPort);
            if(_socket.isConnected()){
                VAddinServer.initialize(_socket);
            }
            _writer = new BufferedWriter(new OutputStreamWriter(_socket.getOutputStream()));

        }
        catch (IOException ex){
        }
    }

    public void sendVisualizeCmd(String varName){
        String sendMsg = XdivaTag.VISUALIZE + " " + varName+ " " + "<ENDLINE>";
        // The name is recorded before the write, so the debugger side holds it even when sending
        // fails; input 'a b' sends 'visualize a b <ENDLINE>'.
        DebuggerInterface.getInstance().setVisualizedVarName(varName);
        System.out.println("SEND TO CLIENT:[" + sendMsg + "]");
        try{
            if(_socket.isConnected()){
                _writer.write(sendMsg);
                _writer.flush();
            }else{
                closeConnection();
            }
        }catch (Exception e){
            closeConnection();
        }
    }

    public void sendUpdateCmd(){
        String sendMsg = XdivaTag.UPDATE + " " + "<ENDLINE>";
        System.out.println("SEND TO CLIENT:[" + sendMsg + "]");
        try{
            if(_socket.isConnected()){
                _writer.write(sendMsg);
                _writer.flush();
            }else{
                closeConnection();
            }
        }catch (Exception e){
            closeConnection();
        }
    }


    public void closeConnection(){
        try{
            if(_writer != null) _writer.close();
            if(_socket != null) _socket.close();
        }catch (IOException e){
            e.printStackTrace();
        }
        // Clearing the singleton makes the next getInstance open a fresh socket.
        _clientInstance = null;
    }

    // Closes the current client if it uses the given socket; creates none.
    static void closeConnection(Socket socket){
        if(_clientInstance != null && _clientInstance._socket == socket){
            _clientInstance.closeConnection();
        }
    }


}
