/*
 * String constants shared by the socket code: the angle-bracketed tags label fields inside reply
 * messages, and the bare words open command messages sent to the peer.
 */
package commandCenter;

public interface XdivaTag {

    /* begin: message tag */
    public static final String VARNAME = "<VARNAME>";
    public static final String VARTYPE = "<VARTYPE>";
    public static final String CLASSNAME = "<CLASSNAME>";
    public static final String ATTQUN = "<ATTQUN>";
    public static final String VALUE = "<VALUE>";
    public static final String ADDR = "<ADDR>";
    public static final String ERROR = "<ERROR>";
    /* end: message tag */


    /* begin: command tag */
    public static final String VISUALIZE = "visualize";
    public static final String UNFOLD = "unfold";
    public static final String FOLD = "fold";
    public static final String UPDATE = "update";
    /* end: command tag */
}
