/*
 * Serializable node of an int plus a nested ItemList, stored as a two-element ItemList in that
 * order; type id 1 is the case GameCanvas.makeStruct2 maps back to this class.
 */
package telmetra;

import com.weltalin.mitr.j2me.resource.serial.IntValue;
import com.weltalin.mitr.j2me.resource.serial.ItemList;
import com.weltalin.mitr.j2me.resource.serial.TypedNode;

public final class ListItem extends TypedNode {
    
    private int value;
    
    public ItemList data;
    
    public ListItem() {        
    }

    /**
     * Element 0 must be an IntValue and element 1 an ItemList, or the casts throw
     * ClassCastException.
     */
    public ListItem(ItemList struct) {
        value = ((IntValue)struct.get(0)).value();
        data = (ItemList)struct.get(1);
    }
    
    public final int typeId(){
        return 1;
    }
    
    public final ItemList buildStruct(){

        ItemList dL = new ItemList();
        dL.add(new IntValue(value));
        dL.add(data);
        return dL;
    }
}
