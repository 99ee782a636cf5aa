/*
 * Serializable node that carries a single int code as a one-element ItemList; buildStruct writes
 * the same layout the ItemList constructor reads, and type id 0 is the case GameCanvas.makeStruct2
 * maps back to this class.
 */
package telmetra;

import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.TypedNode;

public final class ChoiceItem extends TypedNode {
    
    public int code;
    
    public ChoiceItem() {        
    }

    /**
     * Element 0 must be an IntValue, otherwise the cast throws ClassCastException.
     */
    public ChoiceItem(ItemList datalist) {
        code = ((IntValue)datalist.get(0)).value();
    }
    
    public final int typeId(){
        return 0;
    }
    
    public final ItemList buildStruct(){

        ItemList dL = new ItemList();
        dL.add(new IntValue(code));
        return dL;
    }
}
