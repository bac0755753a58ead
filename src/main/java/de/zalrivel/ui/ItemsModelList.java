/*
 * Ordered, growable list of ItemsModel rows that backs the RecycleViewAdapter.
 */
package de.zalrivel.ui;

import java.util.ArrayList;
import java.util.List;

public class ItemsModelList {
    private int itemCount = 0;
    private  List<ItemsModel> itemsModels;

    public ItemsModelList(){
        itemsModels = new ArrayList<>();
    }

    public void addItem(ItemsModel itemsModel)
    {
        itemsModels.add(itemsModel);
        itemCount++;
    }

    public void removeItem(ItemsModel itemsModel)
    {
        itemsModels.remove(itemsModel);
        itemCount--;
    }

    public void removeAllItems()
    {
        // Empties the whole list in one call.
        itemsModels.removeAll(itemsModels);
        itemCount--;
    }

    public int getItemCount(){

        // The count is read from the list itself, not from itemCount.
        return itemsModels.size();
    }

    public ItemsModel getItem(int index){

        return itemsModels.get(index);
    }

}
