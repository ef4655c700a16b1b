/*
 * Plain mutable holder for one debugger variable's name, type, value text and member count, filled
 * through setters after the no-argument constructor.
 */
package zenroVik;

public class DebugInfo {

    private String _varName;
    private String _varType;
    private String _varValue;
    /**
     * Stays 0 until setMemberNumber is called, while the three strings stay null until set.
     */
    private int _memberNumber;



    public DebugInfo(){

    }

    public String getVarName() {
        return _varName;
    }

    public void setVarName(String varName) {
        this._varName = varName;
    }

    public String getVarType() {
        return _varType;
    }

    public void setVarType(String varType) {
        this._varType = varType;
    }

    public String getVarValue() {
        return _varValue;
    }

    public void setVarValue(String varValue) {
        this._varValue = varValue;
    }

    public int getMemberNumber() {
        return _memberNumber;
    }

    public void setMemberNumber(int memberNumber) {
        this._memberNumber = memberNumber;
    }
}
