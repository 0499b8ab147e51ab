package sharp.jp.android.makersiteappli.models;

/**
 * Item of a category list.
 */
public class CategoryItem extends Item {

    /**
     * Null until setItemName is called.
     */
    private String mName;

    /**
     * To get the name of the item
     * @return String item name
     */
    public String getItemName() {
        return mName;
    }

    public void setItemName(String itemName) {
        mName = itemName;
    }
}
